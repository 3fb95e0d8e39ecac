package com.talvanor.utils;

/**
 * Where the shop's server is. BaseUrlServer prefixes every photo path, BaseUrl every API call, and
 * Token goes with every call in the APP-TOKEN header.
 */
public class Configs {
    public static final String BaseUrlServer = "http://127.0.0.1:8085/";
    public static final String BaseUrl = BaseUrlServer + "api/";
    public static final String Token = "tlv-7d41c2e9";
}
