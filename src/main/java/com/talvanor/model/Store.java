/*
 * A store of the shop with its id, name and photo path, read by getStores from the server's
 * "stores" array. Its id is the value Product.getProducts takes as storeId.
 */
package com.talvanor.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class Store {
    private int id;
    private String name;
    private String photo;

    public Store(int id, String name, String photo) {
        this.id = id;
        this.name = name;
        this.photo = photo;
    }

    /**
     * The stores of the shop; empty when the server cannot be reached or refuses.
     */
    public static ArrayList<Store> getStores() {
        ArrayList<Store> list = new ArrayList<Store>();
        try {
            // On an unreachable server the errors object is not an array, so this line throws and
            // the catch leaves the list empty.
            JSONArray ja = new JSONArray(WebService.get("stores", null));
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                list.add(new Store(jo.getInt("id"), jo.getString("name"), jo.getString("photo")));
            }
        } catch (Exception e) {
            list.clear();
        }
        return list;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }
}
