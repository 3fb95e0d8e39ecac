/*
 * A customer's order as the server returns it, with its status, date, district, position and
 * products. The JSON constructor reads every field and builds one Product per element of
 * "products". getOrders and getOrderByID send the customer's mobile in the mobile header, and
 * storeOrders posts a new order as a form.
 */
package com.talvanor.model;

import com.talvanor.utils.Configs;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Order {
    private int id;
    private int status;
    private String status_name;
    private String created_at;
    private int district_id;
    private double lat;
    private double lon;
    private ArrayList<Product> listProducts = new ArrayList<Product>();

    /**
     * Throws on any missing key, so a malformed order never comes out half built. Both readers
     * below catch the exception.
     */
    Order(JSONObject jo) throws JSONException {
        id = jo.getInt("id");
        status = jo.getInt("status");
        status_name = jo.getString("status_name");
        created_at = jo.getString("created_at");
        district_id = jo.getInt("district_id");
        lat = jo.getDouble("lat");
        lon = jo.getDouble("lon");
        JSONArray products = jo.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            // These products use the JSON constructor, so a missing quantity becomes 1 and a
            // missing discount becomes 0.
            listProducts.add(new Product(products.getJSONObject(i)));
        }
    }

    /**
     * The customer's orders, newest first; empty when there are none or the server cannot be
     * reached or refuses.
     */
    public static ArrayList<Order> getOrders(String mobile) {
        ArrayList<Order> list = new ArrayList<Order>();
        try {
            JSONArray ja = new JSONArray(WebService.get("orders", mobile));
            for (int i = 0; i < ja.length(); i++) {
                list.add(new Order(ja.getJSONObject(i)));
            }
        } catch (Exception e) {
            list.clear();
        }
        return list;
    }

    /**
     * One of the customer's orders, or null.
     */
    public static Order getOrderByID(String mobile, int id) {
        try {
            // An unreachable server yields the errors object, which has no "id", so the
            // constructor throws and null comes back.
            return new Order(new JSONObject(WebService.get("orders/" + id, mobile)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Places an order of the products [{"product_id","quantity"}]; gives the server's answer, the
     * new order or its errors, also when the server cannot be reached.
     */
    public static String storeOrders(String mobile, String deliverydate, int district_id, double lat, double lon, JSONArray products) {
        // Numbers are sent as text, so district 3 and lat 24.7 go as "3" and "24.7". The products
        // array goes as its JSON text in one form field.
        return WebService.send(new HttpPost(Configs.BaseUrl + "orders"), mobile,
                "delivery_date", deliverydate, "district_id", district_id + "", "lat", lat + "", "lon", lon + "",
                "products", products.toString());
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getStatus_name() {
        return status_name;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getDistrict_id() {
        return district_id;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public ArrayList<Product> getListProducts() {
        return listProducts;
    }
}
