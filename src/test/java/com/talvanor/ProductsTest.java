/*
 * Product list tests: open launches the screen and waits for its first adapter. choose clicks a
 * store button and waits for the adapter to be replaced. shownNames and catalogueNames turn the
 * screen and the catalogue into comparable name lists. Cart toggles are checked against the
 * database and the badge, including after switching stores.
 */
package com.talvanor;

import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.talvanor.sqlite.DatabaseHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProductsTest extends AppTesting {

    private ListProductsActivity screen;

    private ListProductsActivity open() throws Exception {
        screen = launch(ListProductsActivity.class);
        waitFor(() -> screen.lvListe.getAdapter() != null);
        return screen;
    }

    /** Chooses the store by its button, and waits for its products. */
    private void choose(int storeId) throws Exception {
        // Choosing a store installs a new adapter, so waiting for a different instance signals
        // that the new products have loaded.
        final ListAdapter before = screen.lvListe.getAdapter();
        screen.linStores.findViewById(storeId).performClick();
        waitFor(() -> screen.lvListe.getAdapter() != before);
    }

    private List<String> shownNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < screen.lvListe.getAdapter().getCount(); i++) {
            names.add(row(i, R.id.txtName).getText().toString());
        }
        return names;
    }

    private TextView row(int position, int id) {
        return (TextView) screen.lvListe.getAdapter().getView(position, null, screen.lvListe).findViewById(id);
    }

    /**
     * Expected names keep catalogue order, so the assertion also checks the screen's ordering.
     */
    private static List<String> catalogueNames(int storeId) throws Exception {
        List<String> names = new ArrayList<>();
        JSONArray products = catalogue().getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getInt("store_id") == storeId) {
                names.add(products.getJSONObject(i).getString("name"));
            }
        }
        return names;
    }

    @Test
    public void listsTheFirstStoreThenTheChosenOne() throws Exception {
        open();
        JSONArray stores = catalogue().getJSONArray("stores");
        JSONObject first = stores.getJSONObject(0);
        JSONObject second = stores.getJSONObject(1);
        assertEquals(first.getString("name"), screen.tvTitle.getText().toString());
        // With no choice made, the screen shows the first store's title and products.
        assertEquals(catalogueNames(first.getInt("id")), shownNames());

        choose(second.getInt("id"));
        assertEquals(second.getString("name"), screen.tvTitle.getText().toString());
        assertEquals(catalogueNames(second.getInt("id")), shownNames());
    }

    @Test
    public void theCartToggleAddsAndRemovesWithTheBadge() throws Exception {
        open();
        DatabaseHandler db = new DatabaseHandler(screen);
        // The cart badge is invisible while the cart is empty.
        assertEquals(View.INVISIBLE, screen.txtNumber.getVisibility());

        row(0, R.id.txtAdd).performClick();
        assertEquals(screen.listProducts.get(0).getId(), db.getAllProducts().get(0).getId());
        assertEquals(1, db.getAllProducts().get(0).getQuantity());
        assertEquals("1", screen.txtNumber.getText().toString());
        assertEquals(View.VISIBLE, screen.txtNumber.getVisibility());
        // The row's label flips to remove while its product is in the cart.
        assertEquals("حذف", row(0, R.id.txtAdd).getText().toString());

        row(0, R.id.txtAdd).performClick();
        assertTrue(db.getAllProducts().isEmpty());
        assertEquals(View.INVISIBLE, screen.txtNumber.getVisibility());
        assertEquals("أضف للسلة", row(0, R.id.txtAdd).getText().toString());
    }

    @Test
    public void aProductTakenOutStaysOutAfterSwitchingStores() throws Exception {
        open();
        // After opening, OrdersActivity.selected_item holds the id of the store being shown.
        int firstStore = OrdersActivity.selected_item;
        int otherStore = catalogue().getJSONArray("stores").getJSONObject(1).getInt("id");
        row(0, R.id.txtAdd).performClick();
        choose(otherStore);
        // Switching away and back rebuilds the rows, so the label must come from the cart state,
        // not the old row.
        choose(firstStore);
        assertEquals("حذف", row(0, R.id.txtAdd).getText().toString());
        row(0, R.id.txtAdd).performClick();
        // The removal must persist through a reload in the same way.
        choose(otherStore);
        choose(firstStore);
        assertEquals("أضف للسلة", row(0, R.id.txtAdd).getText().toString());
    }

    @Test
    public void theLoginDialogOpensAndCloses() throws Exception {
        open();
        click(screen, "دخول");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.editPhone).isShown());
        // The close button must dismiss the login dialog.
        dialog.findViewById(R.id.btnClose).performClick();
        assertFalse(dialog.isShowing());
    }
}
