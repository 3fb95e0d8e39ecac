/*
 * Shows the products of one store, picked from a strip of store image buttons, plus a badge with
 * the count of locally saved products. Creation fetches the stores in the background, makes the
 * first store's id the shared OrdersActivity.selected_item, builds the strip and then loads that
 * store's products. Clicking a store changes that selection and reloads. Each product load first
 * reads the saved products from DatabaseHandler and passes their ids to both Product.getProducts
 * and ProductAdapter. The footer handlers open another screen and finish this one.
 */
package com.talvanor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvanor.adapter.ProductAdapter;
import com.talvanor.model.Product;
import com.talvanor.model.Store;
import com.talvanor.sqlite.DatabaseHandler;
import com.talvanor.utils.Configs;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ListProductsActivity extends AppCompatActivity {

    ListView lvListe;
    public ArrayList<Product> listProducts = new ArrayList<>();
    TextView tvTitle;
    LinearLayout linStores;
    TextView txtNumber;
    DatabaseHandler db;
    /**
     * Saved products as last read from the database, refreshed at the start of every product load.
     */
    public List<Product> listStoredProductsObjects = new ArrayList<>();
    /**
     * Count of saved products, set in onCreate; being static, it is shared by every instance of
     * this activity.
     */
    public static int numberProducts;
    /**
     * Store buttons in the same order as listStores; null until setUpRightMenuStores has run with
     * a non-empty list.
     */
    ImageButton[] btnGreen;
    ArrayList<Store> listStores = new ArrayList<>();
    /**
     * Ids of saved products as strings, rebuilt in GetProductsTask.onPreExecute before the
     * background fetch reads it.
     */
    public List<String> productsStoredIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();//hide the action bar
        setContentView(R.layout.activity_list_products);
        linStores = (LinearLayout) findViewById(R.id.linStores);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        lvListe = (ListView) findViewById(R.id.lvListe);
        txtNumber=(TextView)findViewById(R.id.txtNumber);
        // listStores starts empty on each creation, so the stores are fetched first; the else
        // branch would build the menu and load products straight from a filled list.
        if (listStores.size() == 0) {
            new GetStoresTask().execute();
        } else {
            setUpRightMenuStores();
            new GetProductsTask().execute();
        }
        db = new DatabaseHandler(this);
        // Reads the saved products on the main thread; for example, 3 saved rows give a badge of
        // "3", and none hide the badge.
        numberProducts=db.getAllProducts().size();
        setTextNumber(numberProducts);
    }

    /**
     * Builds one image button and one separator per store, in list order. btnGreen[i] and
     * listStores.get(i) therefore describe the same store, and the click handler relies on
     * that index match.
     */
    private void setUpRightMenuStores() {
        if (!listStores.isEmpty()) {
            // Both arrays are sized to the store count; with 4 stores, 4 buttons and 4 separators
            // are appended alternately, 8 children in all.
            btnGreen = new ImageButton[listStores.size()];

            View line[] = new View[listStores.size()]; // one separator per store

            for (int i = 0; i < listStores.size(); i++) {
                btnGreen[i] = new ImageButton(this);
                btnGreen[i].setMaxHeight(80);
                btnGreen[i].setMaxWidth(80);
                line[i] = new View(this);
                // The URL is Configs.BaseUrlServer followed by the store's photo path; resize(80,
                // 0) scales to width 80 and keeps the aspect ratio.
                Picasso.with(this).load(Configs.BaseUrlServer + listStores.get(i).getPhoto()).
                        resize(80, 0).into(btnGreen[i]);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 250);
                params.weight = 1;
                params.gravity = Gravity.CENTER_HORIZONTAL;
                btnGreen[i].setLayoutParams(params);
                btnGreen[i].setOnClickListener(ClickListener);// Register the onClick listener
                // Highlights the store matching the current selection and shows its name as the
                // title.
                if (listStores.get(i).getId() == OrdersActivity.selected_item) {
                    btnGreen[i].setBackgroundColor(getResources().getColor(R.color.green));
                    tvTitle.setText(listStores.get(i).getName());
                } else {
                    btnGreen[i].setBackgroundColor(Color.TRANSPARENT);
                }
                // Tag and view id both hold the store id; the click handler reads the tag to set
                // the selection and compares ids to find the button to highlight.
                btnGreen[i].setTag(listStores.get(i).getId());
                btnGreen[i].setId(listStores.get(i).getId());
                linStores.addView(btnGreen[i]);

                // line
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params2.weight = 1;
                params2.gravity = Gravity.CENTER_HORIZONTAL;
                line[i].setBackgroundResource(R.drawable.line);
                line[i].setLayoutParams(params2);
                linStores.addView(line[i]);
            }
        }
    }


    //////////////// Stores //////////////
    class GetStoresTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Shown while the store list loads, cancelled in onPostExecute.
         */
        private ProgressDialog progressDialog1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog1 = new ProgressDialog(ListProductsActivity.this);
            progressDialog1.setMessage("الرجاء الانتظار ...");
            progressDialog1.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread and replaces listStores with the fetched list.
            listStores = Store.getStores();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog1.cancel();
            Log.e("listStores", listStores.size() + " ttt");
            // With no stores, no menu is built and no products are loaded; only the dialog closes.
            if (!listStores.isEmpty()) {
                // The first store becomes the selection, replacing any earlier value of
                // OrdersActivity.selected_item.
                OrdersActivity.selected_item=listStores.get(0).getId();
                setUpRightMenuStores();
                new GetProductsTask().execute();
            }
        }
    }

    private View.OnClickListener ClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The tag is the store id set in setUpRightMenuStores.
            Integer tag = (Integer) v.getTag();
            OrdersActivity.selected_item = tag;
            // Clears every highlight, then re-highlights the match; index i also picks the title
            // from listStores because the two lists share order.
            for (int i = 0; i < btnGreen.length; i++) {
                btnGreen[i].setBackgroundColor(Color.TRANSPARENT);
                if (btnGreen[i].getId() == OrdersActivity.selected_item) {
                    tvTitle.setText(listStores.get(i).getName());
                    btnGreen[i].setBackgroundColor(getResources().getColor(R.color.green));
                }
            }
            // Every click starts a fresh product load for the new selection.
            new GetProductsTask().execute();
            Log.e("selected_item", OrdersActivity.selected_item + "");
        }
    };

    //////////////// Products //////////////
    class GetProductsTask extends AsyncTask<Void, Integer, Void> {
        private ProgressDialog progressDialog1;
        List<String> listStoredProducts;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // ids products store in db
            db = new DatabaseHandler(ListProductsActivity.this);
            listStoredProductsObjects = db.getAllProducts();
            // Clearing first keeps ids from earlier loads from piling up as duplicates.
            productsStoredIds.clear();
            for (int i = 0; i < listStoredProductsObjects.size(); i++) {
                productsStoredIds.add(listStoredProductsObjects.get(i).getId() + "");
            }
            // A failure to show the dialog is ignored and the load goes on without it.
            try {
                progressDialog1 = new ProgressDialog(ListProductsActivity.this);
                progressDialog1.setMessage("الرجاء الانتظار ...");
                progressDialog1.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Fetches the products of the currently selected store, passing the saved ids along.
            listProducts = Product.getProducts(OrdersActivity.selected_item, productsStoredIds);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                progressDialog1.cancel();
            } catch (Exception e) {
            }
            // A new adapter on each load replaces the previous one, so the list shows only the
            // latest store.
            ProductAdapter adapter = new ProductAdapter(ListProductsActivity.this, listProducts, productsStoredIds);
            lvListe.setAdapter(adapter);
        }
    }


    /**
     * Each footer handler opens its screen and finishes this activity, so Back does not return
     * here.
     */
    public void onStepperClick(View v) {
        Intent i = new Intent(this, ViewPagerStyle1Activity.class);
        startActivity(i);
        finish();
    }
    public void onFaqClick(View v) {
        Intent i = new Intent(this, FqaActivity.class);
        startActivity(i);
        finish();
    }

    public void onCheckoutClick(View v) {
        Intent i = new Intent(this, CheckoutActivity.class);
        startActivity(i);
        finish();
    }

    public void onTalabatClick(View v) {
        Intent i = new Intent(this, OrdersActivity.class);
        startActivity(i);
        finish();
    }

    public void onAboutClick(View v) {
        Intent i = new Intent(this, AboutActivity.class);
        startActivity(i);
        finish();
    }
    public static final int PERMISSIONS_MULTIPLE_REQUEST = 123;

    /**
     * Shows a dialog with name, phone and code fields in a font loaded from assets; the close
     * button dismisses it.
     */
    public void onProductClick(View v) {
        final Dialog dialog = new Dialog(this, R.style.DialogCustomTheme);
        dialog.setContentView(R.layout.dialog_login);
        dialog.setTitle("Title...");
        ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btnClose);
        Button btnValidate = (Button) dialog.findViewById(R.id.btnValidate);
        EditText editName = (EditText) dialog.findViewById(R.id.editName);
        EditText editPhone = (EditText) dialog.findViewById(R.id.editPhone);
        EditText editCode = (EditText) dialog.findViewById(R.id.editCode);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/cocon_light.OTF");
        btnValidate.setTypeface(tf);
        editName.setTypeface(tf);
        editPhone.setTypeface(tf);
        editCode.setTypeface(tf);

        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * For example, 5 shows "5"; 0 or a negative number sets "0" and hides the badge while keeping
     * its layout space.
     */
    public void setTextNumber(int number) {
        if (number > 0) {
            txtNumber.setVisibility(View.VISIBLE);
            txtNumber.setText(number + "");
        } else {
            txtNumber.setText("0");
            txtNumber.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Returns the badge text, which is "0" after setTextNumber has hidden it.
     */
    public String getTextNumber() {
        return txtNumber.getText().toString();
    }

}
