/*
 * Holds one banner photo path. getBanners reads the server's "banners" array, and the "photo" key
 * of each element becomes one entry.
 */
package com.talvanor.model;

import org.json.JSONArray;

import java.util.ArrayList;

public class Banners {
    private String photo;

    public Banners(String photo) {
        this.photo = photo;
    }

    /**
     * The shop's banners; empty when the server cannot be reached or refuses.
     */
    public static ArrayList<Banners> getBanners() {
        ArrayList<Banners> list = new ArrayList<Banners>();
        try {
            JSONArray ja = new JSONArray(WebService.get("banners", null));
            for (int i = 0; i < ja.length(); i++) {
                list.add(new Banners(ja.getJSONObject(i).getString("photo")));
            }
        } catch (Exception e) {
            // Clearing also drops the banners parsed before the bad element, so the caller gets
            // all of them or none.
            list.clear();
        }
        return list;
    }

    public String getPhoto() {
        return photo;
    }
}
