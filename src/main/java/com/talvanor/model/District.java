/*
 * A delivery district with its id, city and name, read by getAllDistricts from the server's
 * "districts" array.
 */
package com.talvanor.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class District {
    private int id;
    private String city;
    private String name;

    public District(int id, String city, String name) {
        this.id = id;
        this.city = city;
        this.name = name;
    }

    /**
     * The delivery districts; empty when the server cannot be reached or refuses.
     */
    public static ArrayList<District> getAllDistricts() {
        ArrayList<District> list = new ArrayList<District>();
        try {
            // When the server is unreachable, the errors object that comes back is not an array,
            // so the JSONArray constructor throws and the list stays empty.
            JSONArray ja = new JSONArray(WebService.get("districts", null));
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                list.add(new District(jo.getInt("id"), jo.getString("city"), jo.getString("name")));
            }
        } catch (Exception e) {
            // The result is all or nothing: entries parsed before the failing one are dropped too.
            list.clear();
        }
        return list;
    }

    public int getId() {
        return id;
    }

    public String getCity() {
        return city;
    }

    public String getname() {
        return name;
    }
}
