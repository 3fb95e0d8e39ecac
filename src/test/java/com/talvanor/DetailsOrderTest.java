/*
 * Order details screen tests: openOrder stores an order for a fresh customer through
 * Order.storeOrders, reads it back from the server and sets OrdersActivity.orderSelectedID as the
 * list would. It then launches the screen and waits for both the header text and the map, which is
 * kept in map[0]. Tests then check the shown fields and camera, change the server's stored status
 * by reflection, or tap the map.
 */
package com.talvanor;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.talvanor.model.Order;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DetailsOrderTest extends AppTesting {

    private DetailsOrderActivity screen;
    /**
     * A one-element array so the getMapAsync lambda can store the map it receives.
     */
    private final GoogleMap[] map = new GoogleMap[1];

    /** Places an order for a new customer and opens it as the orders list does. */
    private JSONObject openOrder() throws Exception {
        String mobile = customer();
        Order.storeOrders(mobile, "2026-12-20 10:00:00", 3, 21.5, 39.25,
                new JSONArray("[{\"product_id\":1,\"quantity\":2},{\"product_id\":3,\"quantity\":1}]"));
        JSONObject order = serverOrders(mobile).getJSONObject(0);
        // The screen reads which order to show from this static field, so it must be set before
        // launch.
        OrdersActivity.orderSelectedID = order.getInt("id");
        screen = launch(DetailsOrderActivity.class);
        waitFor(() -> screen.textView1.getText().length() > 0);
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return order;
    }

    @Test
    public void showsTheOrder() throws Exception {
        JSONObject order = openOrder();
        assertEquals(order.getInt("id") + " - جديد", screen.textView1.getText().toString());
        assertEquals(order.getString("created_at").split(" ")[0], screen.editAssurede.getText().toString());
        assertEquals(2, screen.lvListe.getAdapter().getCount());
        assertEquals(2, screen.spinnerCountry.getSelectedItemPosition());
        // The camera is centred on the order's stored point, 21.5, 39.25.
        assertEquals(21.5, map[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals(39.25, map[0].getCameraPosition().target.longitude, 1e-9);
        assertEquals(View.VISIBLE, screen.btnSuivre.getVisibility());
        // 12.5 x 2 + 9 = 34; tax 1.7
        assertEquals("34 ريال ", screen.txtTotal.getText().toString());
        assertEquals("35.7 ريال ", screen.txtTotalWithImpot.getText().toString());
    }

    @Test
    public void theFollowButtonGoesOnceTheOrderIsDelivered() throws Exception {
        JSONObject order = openOrder();
        // Reflection reaches the test server's static order list, so the order can be marked
        // delivered (status 2) without a client call.
        Field orders = ShopServer.class.getDeclaredField("orders");
        orders.setAccessible(true);
        for (Object kept : (List<?>) orders.get(null)) {
            if (((JSONObject) kept).getInt("id") == order.getInt("id")) {
                ((JSONObject) kept).put("status", 2).put("status_name", "تم التوصيل");
            }
        }
        click(screen, "متابعة الطلب");
        // The follow button refetches the order. Once the status reads delivered, the button is
        // hidden.
        waitFor(() -> screen.btnSuivre.getVisibility() == View.GONE);
        assertEquals(order.getInt("id") + " - تم التوصيل", screen.textView1.getText().toString());
    }

    @Test
    public void aTapOnTheMarkerOpensTheOrdersPlaceInAMapsApp() throws Exception {
        openOrder();
        // A touch with zero offset taps the map centre, where the order's marker sits because the
        // camera targets it.
        touch(screen.getSupportFragmentManager().findFragmentById(R.id.map).getView(), 0, 0);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The maps query holds "lat,lon" followed by an empty label in parentheses.
        assertEquals("21.5,39.25()", intent.getData().getQueryParameter("q"));
    }
}
