/*
 * Tests for the orders screen's registration dialog and order list. openRegistration launches the
 * screen with no account and opens the dialog. send fills in the name and number, and register
 * waits until the server's success has written the number to the preferences. sendCode reuses the
 * same validate button for the SMS code once the dialog has switched to verification.
 * ShopServer.sentCode exposes the code the server issued, so tests can enter the right or a wrong
 * one.
 */
package com.talvanor;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvanor.model.Order;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrdersTest extends AppTesting {

    private OrdersActivity screen;
    private Dialog dialog;

    /** Opens the orders screen without an account, and its registration dialog. */
    private void openRegistration() {
        screen = launch(OrdersActivity.class);
        screen.btnRegister.performClick();
        // The dialog is not kept by the screen, so it is taken from the latest shown dialog.
        dialog = ShadowDialog.getLatestDialog();
    }

    private void send(String name, String mobile) {
        ((EditText) dialog.findViewById(R.id.editName)).setText(name);
        ((EditText) dialog.findViewById(R.id.editPhone)).setText(mobile);
        // The same validate button registers first and verifies later, depending on the dialog's
        // state.
        dialog.findViewById(R.id.btnValidate).performClick();
    }

    private String register() throws Exception {
        String mobile = newMobile();
        openRegistration();
        send("سارة", mobile);
        // The number reaches the preferences only after the server accepts it, which makes it a
        // completion signal.
        waitFor(() -> mobile.equals(prefs().getString("mobile", "")));
        return mobile;
    }

    private void sendCode(String code) throws Exception {
        ((EditText) dialog.findViewById(R.id.editCode)).setText(code);
        // Clearing old toasts makes the wait below end only on the reply to this click.
        ShadowToast.reset();
        dialog.findViewById(R.id.btnValidate).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void registrationAsksForTheSmsCode() throws Exception {
        String mobile = register();
        assertEquals(4, ShopServer.sentCode(mobile).length());
        assertEquals("سارة", prefs().getString("name", ""));
        // Status 0 means registered but not yet activated. The default of -1 shows whether the key
        // was written at all.
        assertEquals(0, prefs().getInt("status", -1));
        assertEquals(View.VISIBLE, screen.btnVerify.getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.editCode).getVisibility());
        assertEquals(" تحقق الآن", ((TextView) dialog.findViewById(R.id.btnValidate)).getText().toString());
    }

    @Test
    public void theServersCodeActivatesTheAccount() throws Exception {
        String mobile = register();
        sendCode(ShopServer.sentCode(mobile));
        assertEquals("تم تفعيل حسابك بنجاح", ShadowToast.getTextOfLatestToast());
        assertEquals(1, prefs().getInt("status", 0));
        assertTrue(prefs().getBoolean("isActivated", false));
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, screen.btnVerify.getVisibility());
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        String mobile = register();
        String code = ShopServer.sentCode(mobile);
        // Always sends a code that differs from the issued one: 2222 if the issued code is 1111,
        // otherwise 1111.
        sendCode(code.equals("1111") ? "2222" : "1111");
        assertEquals("كود التفعيل غير صحيح.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs().getInt("status", -1));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void registrationNeedsTenDigitsAndBothFields() throws Exception {
        openRegistration();
        // Nine digits fail the length check.
        send("سارة", "051234567");
        assertEquals("رقم الجوال يجب ان يكون 10 خانات على الاقل", ShadowToast.getTextOfLatestToast());
        // An empty name with a valid number fails the filled-fields check. Neither attempt stores
        // a number.
        send("", newMobile());
        assertEquals("الرجاء تعمير الفراغات", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString("mobile", ""));
    }

    @Test
    public void theServersErrorMessageIsShown() throws Exception {
        String mobile = customer();
        // Clearing the preferences makes the app see no account, while the server still holds the
        // number as registered and active.
        prefs().edit().clear().commit();
        openRegistration();
        send("سارة", mobile);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("رقم الجوال مسجل ومفعل مسبقا", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString("mobile", ""));
    }

    @Test
    public void listsTheOrdersAndOpensOne() throws Exception {
        String mobile = customer();
        String products = "[{\"product_id\":1,\"quantity\":1}]";
        Order.storeOrders(mobile, "2026-12-20 10:00:00", 1, 21.5, 39.2, new JSONArray(products));
        Order.storeOrders(mobile, "2026-12-21 10:00:00", 2, 21.5, 39.2, new JSONArray(products));
        // The server lists the newest order first, and the screen shows it in row 0.
        int newest = serverOrders(mobile).getJSONObject(0).getInt("id");
        screen = launch(OrdersActivity.class);
        waitFor(() -> screen.lvListe.getAdapter() != null);
        assertEquals(2, screen.lvListe.getAdapter().getCount());
        View row = screen.lvListe.getAdapter().getView(0, null, screen.lvListe);
        assertEquals("طلب رقم " + newest + " - جديد", ((TextView) row.findViewById(R.id.txtName)).getText().toString());

        // An item click stores the order's id in the static field that the details screen reads,
        // then opens that screen.
        screen.lvListe.performItemClick(row, 0, 0);
        assertEquals(newest, OrdersActivity.orderSelectedID);
        assertEquals(DetailsOrderActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
