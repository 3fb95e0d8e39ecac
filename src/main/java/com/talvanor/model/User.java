/*
 * A customer of the shop. Registration takes two calls in order: registerUser sends the name and
 * mobile as a PUT form, and activateUser then posts the mobile with the code the customer
 * received. On success, activateUser builds a User with the full profile. Neither call sends the
 * mobile header.
 */
package com.talvanor.model;

import com.talvanor.utils.Configs;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.json.JSONObject;

public class User {
    private int id;
    private String name;
    private String mobile;
    private String sms_code;
    private int sex;
    private String phone;
    private String fax;
    private String email;
    private int district_id;
    private String address;
    private int status;

    public User(int id, String name, String mobile, String sms_code) {
        this.id = id;
        this.name = name;
        this.mobile = mobile;
        this.sms_code = sms_code;
    }

    /**
     * Registers the customer; gives the server's answer, the customer with its SMS code or its
     * errors, also when the server cannot be reached.
     */
    public static String registerUser(String mobile, String name) {
        return WebService.send(new HttpPut(Configs.BaseUrl + "customers"), null, "name", name, "mobile", mobile);
    }

    /**
     * Activates the customer with the SMS code; null when the server refuses the code.
     */
    public static User activateUser(String mobile, String code) {
        try {
            // A refused code, like an unreachable server, gives an answer without "id", so getInt
            // throws and null is returned.
            JSONObject jo = new JSONObject(WebService.send(new HttpPost(Configs.BaseUrl + "customers/activate"), null,
                    "mobile", mobile, "code", code));
            // The answer is read as a profile, so sms_code is left as an empty string.
            User user = new User(jo.getInt("id"), jo.getString("name"), jo.getString("mobile"), "");
            // Every profile key is required. One absent key makes the whole activation return
            // null.
            user.sex = jo.getInt("sex");
            user.phone = jo.getString("phone");
            user.fax = jo.getString("fax");
            user.email = jo.getString("email");
            user.district_id = jo.getInt("district_id");
            user.address = jo.getString("address");
            user.status = jo.getInt("status");
            return user;
        } catch (Exception e) {
            return null;
        }
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public int getSex() {
        return sex;
    }

    public String getPhone() {
        return phone;
    }

    public String getFax() {
        return fax;
    }

    public String getEmail() {
        return email;
    }

    public int getDistrict_id() {
        return district_id;
    }

    public String getAddress() {
        return address;
    }

    public int getStatus() {
        return status;
    }
}
