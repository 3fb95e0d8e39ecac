/*
 * A product of a store, or a line of the cart. The public constructor serves the cart database and
 * the JSON constructor serves the server's answers. getProducts sets the stored flag by checking
 * each product's id against the cart ids passed in. Quantity is the count to order.
 */
package com.talvanor.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Product {
    private int id;
    private String name;
    private String photo;
    private double buy_price;
    private double sell_price;
    private double discount;
    private String short_description;
    private int quantity;
    private boolean stored;

    public Product(int id, String name, String photo, double buy_price, double sell_price, int quantity, String short_description) {
        this.id = id;
        this.name = name;
        this.photo = photo;
        this.buy_price = buy_price;
        this.sell_price = sell_price;
        this.quantity = quantity;
        this.short_description = short_description;
    }

    /**
     * quantity and short_description are optional: a missing quantity becomes 1 and a missing
     * description becomes an empty string. Discount is set after this() because the public
     * constructor takes no discount, so products built from cart rows always have 0.
     */
    Product(JSONObject jo) throws JSONException {
        this(jo.getInt("id"), jo.getString("name"), jo.getString("photo"), jo.getDouble("buy_price"),
                jo.getDouble("sell_price"), jo.optInt("quantity", 1), jo.optString("short_description"));
        discount = jo.optDouble("discount", 0);
    }

    /**
     * The products of one store. A product whose id, as text, is in storedIds is marked stored
     * (it is in the cart). Empty when the server cannot be reached or refuses.
     */
    public static ArrayList<Product> getProducts(int storeId, List<String> storedIds) {
        ArrayList<Product> list = new ArrayList<Product>();
        try {
            JSONArray ja = new JSONArray(WebService.get("products?store_id=" + storeId, null));
            for (int i = 0; i < ja.length(); i++) {
                Product product = new Product(ja.getJSONObject(i));
                // Ids are compared as text, so storedIds must hold plain decimal ids: product 7
                // matches "7" but not "07".
                product.setStored(storedIds.contains(product.getId() + ""));
                list.add(product);
            }
        } catch (Exception e) {
            // Any failure, including a null storedIds, empties the whole list.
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

    public double getBuy_price() {
        return buy_price;
    }

    public double getSell_price() {
        return sell_price;
    }

    public double getDiscount() {
        return discount;
    }

    public String getShort_description() {
        return short_description;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean getStored() {
        return stored;
    }

    public void setStored(boolean stored) {
        this.stored = stored;
    }
}
