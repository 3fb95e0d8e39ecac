/*
 * Holds the shop's contact and social details, read from the server's "about" answer. getAbout
 * builds an instance from one JSON object. Most fields are set only there, while the four social
 * links also have setters.
 */
package com.talvanor.model;

import org.json.JSONObject;

public class About {
    private String app_name;
    private String address;
    private String email;
    private String phone;
    private String mobile;
    private String toll_free;
    private String fax;
    private String website;
    private String work_time;
    private String payment_method;
    private String facebook;
    private String snapshat;
    private String twitter;
    private String instagram;

    /**
     * The shop's details; null when the server cannot be reached or refuses.
     */
    public static About getAbout() {
        try {
            // No mobile header is sent, so this call carries nothing about the customer. When the
            // server cannot be reached, WebService returns an object holding only "errors".
            // getString then fails on the first key it asks for, and the catch turns that into
            // null.
            JSONObject jo = new JSONObject(WebService.get("about", null));
            About about = new About();
            // Every key is required. One absent key makes the whole result null rather than a
            // partly filled object.
            about.app_name = jo.getString("app_name");
            about.address = jo.getString("address");
            about.email = jo.getString("email");
            about.phone = jo.getString("phone");
            about.mobile = jo.getString("mobile");
            about.toll_free = jo.getString("toll_free");
            about.fax = jo.getString("fax");
            about.website = jo.getString("website");
            about.work_time = jo.getString("work_time");
            about.payment_method = jo.getString("payment_method");
            about.facebook = jo.getString("facebook");
            about.snapshat = jo.getString("snapshat");
            about.twitter = jo.getString("twitter");
            about.instagram = jo.getString("instagram");
            return about;
        } catch (Exception e) {
            return null;
        }
    }

    public String getApp_name() {
        return app_name;
    }

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getMobile() {
        return mobile;
    }

    public String getToll_free() {
        return toll_free;
    }

    public String getFax() {
        return fax;
    }

    public String getWebsite() {
        return website;
    }

    public String getWork_time() {
        return work_time;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getSnapshat() {
        return snapshat;
    }

    public void setSnapshat(String snapshat) {
        this.snapshat = snapshat;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getInstagram() {
        return instagram;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }
}
