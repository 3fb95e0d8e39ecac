/*
 * Robolectric tests drive the checkout screen against the local cart database and the orders the
 * server records. Each test seeds cart rows through the shared db handler, then calls open(),
 * which launches the screen and waits until the list adapter, the district spinner adapter and the
 * map position all exist. The tests then act through clicks, number pickers or map drags. They
 * check the totals text, toasts, the stored cart and the server's copy of the order. totals() and
 * row() read the screen field, so they are only valid after open().
 */
package com.talvanor;

import android.view.View;
import android.view.ViewGroup;

import com.talvanor.sqlite.DatabaseHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CheckoutTest extends AppTesting {

    /**
     * Built on the Robolectric application rather than the activity, so the cart can be seeded
     * before any screen exists and read back after the screen has changed it.
     */
    private final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
    private CheckoutActivity screen;

    private CheckoutActivity open() throws Exception {
        screen = launch(CheckoutActivity.class);
        // All three parts arrive asynchronously. Reading the list or spinner before its adapter is
        // set would throw, and the drag test needs the starting map position.
        waitFor(() -> screen.lvListe.getAdapter() != null && screen.spinnerCountry.getAdapter() != null && screen.ltLng != null);
        return screen;
    }

    /**
     * Joining subtotal, tax and grand total with "|" lets one assertion check all three labels,
     * including the trailing space after each currency word.
     */
    private String totals() {
        return screen.txtTotal.getText() + "|" + screen.txtImpot.getText() + "|" + screen.txtTotalWithImpot.getText();
    }

    private View row(int position) {
        // Passing a null convertView makes the adapter build a fresh row with its own listeners,
        // so clicks work even though the list was never laid out.
        return screen.lvListe.getAdapter().getView(position, null, screen.lvListe);
    }

    @Test
    public void theCartChangesItsLinesAndTotals() throws Exception {
        db.insertProduct(1, "طماطم", "images/p1.png", 12.5, 15, 1, "");
        db.insertProduct(3, "موز", "images/p3.png", 7.25, 7.25, 2, "");
        open();
        assertEquals(2, screen.lvListe.getAdapter().getCount());
        // The fourth argument is the price used and the sixth is the quantity: 12.5 x 1 + 7.25 x 2
        // = 27. Tax at 5% is 1.35, for a total of 28.35.
        assertEquals("27 ريال |1.35 ريال |28.35 ريال ", totals());

        ViewGroup picker = (ViewGroup) row(1).findViewById(R.id.number_picker);
        // The picker's third child increments, taking the second line from 2 to 3. The change is
        // written to the database, and the totals become 12.5 + 21.75 = 34.25, tax 1.7125 shown as
        // 1.71, total 35.96.
        picker.getChildAt(2).performClick();
        assertEquals(3, db.getAllProducts().get(1).getQuantity());
        assertEquals("34.25 ريال |1.71 ريال |35.96 ريال ", totals());

        // On a cart row txtAdd removes the line. Only product 3 remains: 7.25 x 3 = 21.75, tax
        // 1.0875 shown as 1.09, total 22.84.
        row(0).findViewById(R.id.txtAdd).performClick();
        assertEquals(1, db.getAllProducts().size());
        assertEquals(3, db.getAllProducts().get(0).getId());
        assertEquals(1, screen.lvListe.getAdapter().getCount());
        assertEquals("21.75 ريال |1.09 ريال |22.84 ريال ", totals());
    }

    @Test
    public void anOrderReachesTheServerAndEmptiesTheCart() throws Exception {
        String mobile = customer();
        prefs().edit().putString("lat", "21.5").putString("lon", "39.25").commit();
        db.insertProduct(2, "برتقال", "images/p2.png", 7.25, 7.25, 2, "");
        open();
        // The district at position 1 is later matched against the id of the catalogue's second
        // district.
        screen.spinnerCountry.setSelection(1);
        // The map's content is dragged 100 dp to the left and 100 dp down, at zoom 10.5: the point
        // chosen lies 100 dp east and 100 dp north on the Mercator world of 256 * 2^10.5 dp.
        View map = screen.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // Converts 100 dp to pixels, because the touch helper works in screen pixels.
        float step = 100 * map.getResources().getDisplayMetrics().density;
        touch(map, -step, step);
        // The map starts on the lat and lon stored in the preferences. The wait ends once the drag
        // has moved the chosen point.
        waitFor(() -> screen.ltLng.longitude != 39.25);
        double world = 256 * Math.pow(2, 10.5);
        // Latitude is not linear on the map. 21.5 degrees is projected to a Mercator y value, 100
        // dp is added as 2 pi / world of the circumference, and the result is projected back.
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(21.5) / 2)) + 100 * 2 * Math.PI / world)) - Math.PI / 2);
        // Longitude moves linearly: 100 x 360 / (256 x 2^10.5), about 0.0971 degrees east of
        // 39.25.
        double lon = 39.25 + 100 * 360 / world;
        click(screen, "تأكيد الطلب");
        // The order goes to the server asynchronously, and the screen finishes only after a
        // successful reply.
        waitFor(screen::isFinishing);

        assertEquals(OrdersActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(db.getAllProducts().isEmpty());
        JSONArray orders = serverOrders(mobile);
        assertEquals(1, orders.length());
        JSONObject order = orders.getJSONObject(0);
        assertEquals(catalogue().getJSONArray("districts").getJSONObject(1).getInt("id"), order.getInt("district_id"));
        // The server stores the chosen date and HH:mm time with ":00" seconds appended.
        assertEquals(screen.deliverydate + " " + screen.deliveryTime + ":00", order.getString("delivery_date"));
        assertEquals(lat, order.getDouble("lat"), 1e-9);
        assertEquals(lon, order.getDouble("lon"), 1e-9);
        JSONObject line = order.getJSONArray("products").getJSONObject(0);
        assertEquals(2, line.getInt("id"));
        assertEquals(2, line.getInt("quantity"));
    }

    @Test
    public void theChecksComeInTheirOrder() throws Exception {
        open();
        // With an empty cart, the first check stops the order before anything else is looked at.
        click(screen, "تأكيد الطلب");
        assertEquals("الرجاء إضافة منتجات للسلة ", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        db.insertProduct(2, "برتقال", "images/p2.png", 7.25, 7.25, 1, "");
        open();
        // With a product but no customer in the preferences, confirming opens the orders screen
        // and finishes instead of sending.
        click(screen, "تأكيد الطلب");
        assertEquals(OrdersActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        customer();
        open();
        // With a customer, an empty district list is the next check and yields the "no results"
        // toast.
        screen.listCountries = new ArrayList<>();
        click(screen, "تأكيد الطلب");
        assertEquals("لا توجد نتائج", ShadowToast.getTextOfLatestToast());
        open();
        // A missing delivery point is checked after the district. Afterwards the cart must still
        // hold its one line.
        screen.ltLng = null;
        click(screen, "تأكيد الطلب");
        assertEquals("الرجاء تحديد موقع التوصيل", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(1, db.getAllProducts().size());
    }

    @Test
    public void atElevenAtNightTheDefaultDeliveryIsAnHourLaterOnTheNextDay() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        Instant now = Instant.now();
        // (47 - UTC hour) % 24 picks an offset that puts local time at 23:xx. At 05 UTC it gives
        // GMT+18, and at 23 UTC it gives GMT+00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:00", (47 - now.atZone(ZoneOffset.UTC).getHour()) % 24)));
        try {
            open();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Non-lenient parsing makes an out-of-range date or time fail instead of rolling over.
            format.setLenient(false);
            long delivery = format.parse(screen.deliverydate + " " + screen.deliveryTime).getTime();
            // One hour after 23:xx lands on the next day. The two-minute tolerance absorbs the
            // time between now and the screen's own clock reading.
            assertEquals(now.toEpochMilli() + 3600000d, delivery, 120000);
        } finally {
            // Restored in finally so that later tests run in the real default zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theServersRefusalIsShownAndTheCartKept() throws Exception {
        // A fresh number that, unlike customer(), was never registered, so the server refuses the
        // order.
        prefs().edit().putString("mobile", newMobile()).commit();
        db.insertProduct(2, "برتقال", "images/p2.png", 7.25, 7.25, 1, "");
        open();
        click(screen, "تأكيد الطلب");
        // The refusal arrives asynchronously as a toast, and the cart must survive it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("رقم الجوال غير مسجل", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(1, db.getAllProducts().size());
    }
}
