/*
 * A cart kept in SQLite through SQLiteOpenHelper. Each method opens the database, does one insert,
 * query, update or delete keyed by the product id, and closes the database before returning.
 * getAllProducts turns the rows back into Product objects through the public constructor, so
 * discount and the stored flag are not kept.
 */
package com.talvanor.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvanor.model.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart: one row per product, with the quantity ordered. The screens make a handler wherever
 * they need one, so each call closes the database it opened.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "cart.db";
    private static final String TABLE_CART = "cart";

    public DatabaseHandler(Context context) {
        // Raising this version number makes onUpgrade run on the next open.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key, so each product has at most one row. The column order here
        // matches the order getAllProducts reads back.
        db.execSQL("CREATE TABLE " + TABLE_CART + " (id INTEGER PRIMARY KEY, name TEXT, photo TEXT, "
                + "buy_price REAL, sell_price REAL, quantity INTEGER, short_description TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade throws away every cart line instead of carrying them over.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CART);
        onCreate(db);
    }

    public void insertProduct(int id, String name, String photo, double buy_price, double sell_price, int quantity, String short_description) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("photo", photo);
        values.put("buy_price", buy_price);
        values.put("sell_price", sell_price);
        values.put("quantity", quantity);
        values.put("short_description", short_description);
        SQLiteDatabase db = getWritableDatabase();
        // A second insert for an id already in the cart breaks the primary key. insert then
        // returns -1, and the existing row keeps its quantity.
        db.insert(TABLE_CART, null, values);
        db.close();
    }

    /**
     * The cart's lines, in the order they were added.
     */
    public List<Product> getAllProducts() {
        List<Product> list = new ArrayList<Product>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_CART, new String[]{"id", "name", "photo", "buy_price",
                "sell_price", "quantity", "short_description"}, null, null, null, null, "rowid");
        while (cursor.moveToNext()) {
            // The indexes follow the column list passed to query, from 0 for id to 6 for
            // short_description.
            list.add(new Product(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getDouble(3),
                    cursor.getDouble(4), cursor.getInt(5), cursor.getString(6)));
        }
        cursor.close();
        db.close();
        return list;
    }

    public void updateQuantity(int id, int quantity) {
        ContentValues values = new ContentValues();
        values.put("quantity", quantity);
        SQLiteDatabase db = getWritableDatabase();
        // This matches at most one row because id is the primary key. An id that is not in the
        // cart changes nothing.
        db.update(TABLE_CART, values, "id = ?", new String[]{id + ""});
        db.close();
    }

    public void deleteProduct(int id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_CART, "id = ?", new String[]{id + ""});
        db.close();
    }

    public void clearDatabase() {
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause deletes every row but keeps the table.
        db.delete(TABLE_CART, null, null);
        db.close();
    }
}
