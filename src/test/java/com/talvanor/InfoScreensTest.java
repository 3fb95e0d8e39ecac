/*
 * Tests for the about, banners and FAQ screens and for the navigation buttons. Each data screen is
 * launched, waited on until its fetched content arrives, and compared with the catalogue() data.
 * The navigation test clicks labelled buttons through opens() and checks which activity each click
 * starts.
 */
package com.talvanor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.talvanor.adapter.ViewPagerAdapter;
import com.talvanor.fragment.LayoutOne;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InfoScreensTest extends AppTesting {

    @Test
    public void aboutShowsTheShopAndItsLinks() throws Exception {
        JSONObject about = catalogue().getJSONObject("about");
        AboutActivity screen = launch(AboutActivity.class);
        // The about data is fetched asynchronously, so the labels are empty until this field is
        // set.
        waitFor(() -> screen.about != null);
        assertEquals(about.getString("app_name"), screen.txtName.getText().toString());
        assertEquals(about.getString("toll_free"), screen.txttoll_free.getText().toString());
        // The description joins the work time and the payment method with one blank line.
        assertEquals(about.getString("work_time") + "\n\n" + about.getString("payment_method"), screen.txtDesc.getText().toString());

        screen.imgFAcebook.performClick();
        assertEquals(about.getString("facebook"), shadowOf(screen).getNextStartedActivity().getDataString());
        screen.imgSnapshat.performClick();
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://" + about.getString("snapshat") + ".com", link.getDataString());
    }

    @Test
    public void aboutLeftDuringItsFetchTakesItsDialogAlong() {
        // A paused executor keeps the AsyncTask from running, so the fetch is still pending when
        // the screen is torn down.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
        // The latest dialog is the progress dialog shown when the fetch starts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        controller.pause().stop().destroy();
        assertFalse(dialog.isShowing());
        // Destroying the screen must both dismiss that dialog and cancel the task.
        assertTrue(controller.get().getAboutTask.isCancelled());
    }

    @Test
    public void bannersShowReversedFromTheLastPageWithDots() throws Exception {
        JSONArray banners = catalogue().getJSONArray("banners");
        ViewPagerStyle1Activity screen = launch(ViewPagerStyle1Activity.class);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(banners.length(), pager.getAdapter().getCount());
        // The pager opens on its last page, and that page holds the first banner, so banners
        // appear in reverse order.
        assertEquals(banners.length() - 1, pager.getCurrentItem());
        LayoutOne page = (LayoutOne) ((ViewPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        assertEquals(banners.getJSONObject(0).getString("photo"), page.getArguments().getString("photo"));
        // The dots indicator has one child per banner page.
        assertEquals(banners.length(), ((DotsIndicator) screen.findViewById(R.id.dots_indicator)).getChildCount());
    }

    @Test
    public void faqListsEachQuestionWithItsAnswer() throws Exception {
        JSONArray faqs = catalogue().getJSONArray("faqs");
        FqaActivity screen = launch(FqaActivity.class);
        waitFor(() -> screen.lvListe.getAdapter() != null);
        assertEquals(faqs.length(), screen.lvListe.getAdapter().getCount());
        // Row 1 is checked rather than row 0 to catch an off-by-one between questions and answers.
        View row = screen.lvListe.getAdapter().getView(1, null, screen.lvListe);
        assertEquals(faqs.getJSONObject(1).getString("question"), ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(faqs.getJSONObject(1).getString("answer"), ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
    }

    /**
     * getNextStartedActivity consumes the started intent, so repeated calls on the same screen
     * each see only their own click.
     */
    private static void opens(Activity screen, String button, Class<?> next) {
        click(screen, button);
        assertEquals(next.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNavigationBarsOpenTheOtherScreens() throws Exception {
        ListProductsActivity products = launch(ListProductsActivity.class);
        // The products screen's bar reaches five screens. The remaining lines check one button on
        // each other screen.
        opens(products, "السلة", CheckoutActivity.class);
        opens(products, "طلباتي", OrdersActivity.class);
        opens(products, "العروض", ViewPagerStyle1Activity.class);
        opens(products, "من نحن", AboutActivity.class);
        opens(products, "الأسئلة", FqaActivity.class);
        opens(launch(CheckoutActivity.class), "المنتجات", ListProductsActivity.class);
        opens(launch(OrdersActivity.class), "السلة", CheckoutActivity.class);
        opens(launch(FqaActivity.class), "طلباتي", OrdersActivity.class);
        opens(launch(AboutActivity.class), "الأسئلة الشائعة", FqaActivity.class);
        opens(launch(ViewPagerStyle1Activity.class), "الأسئلة", FqaActivity.class);
        opens(launch(UpdateProfileActivity.class), "الأسئلة", FqaActivity.class);
    }
}
