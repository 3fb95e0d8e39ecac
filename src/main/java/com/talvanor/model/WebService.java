package com.talvanor.model;

import android.util.Log;

import com.talvanor.utils.Configs;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The calls of the models to the shop's server. Each answer is the body text, whatever its
 * status; an errors body, as the server's own, when the server cannot be reached.
 */
class WebService {

    static String get(String path, String mobile) {
        return execute(new HttpGet(Configs.BaseUrl + path), mobile);
    }

    /**
     * Sends the fields, given as name, value, name, value..., as a form.
     */
    static String send(HttpEntityEnclosingRequestBase request, String mobile, String... fields) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (int i = 0; i < fields.length; i += 2) {
            params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
        }
        try {
            request.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
        } catch (Exception e) {
            return "";
        }
        return execute(request, mobile);
    }

    private static String execute(HttpRequestBase request, String mobile) {
        request.setHeader("APP-TOKEN", Configs.Token);
        if (mobile != null) {
            request.setHeader("mobile", mobile);
        }
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(request);
            return EntityUtils.toString(response.getEntity(), "utf-8");
        } catch (Exception e) {
            Log.e("WebService", request.getURI() + " " + e);
            return "{\"errors\":[{\"message\":\"الرجاء التثبت من الانترنت\"}]}";
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
