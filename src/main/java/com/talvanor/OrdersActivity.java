/*
 * Shows the stored user's orders and drives sign-up and SMS-code activation from one screen.
 * onCreate reads the "me" shared preferences and uses the stored mobile and status to pick one of
 * three layouts. The reused dialog first runs RegisterUserTask, which saves the new account with
 * status 0 and switches the dialog to code entry. ActivateUserTask then saves the full profile and
 * loads orders through GetOrdersTask. A tapped row hands its order id to DetailsOrderActivity
 * through a static field, because the intent carries no extras.
 */
package com.talvanor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.talvanor.adapter.OrderAdapter;
import com.talvanor.model.Order;
import com.talvanor.model.User;
import com.talvanor.utils.CircleTransform;
import com.talvanor.utils.Configs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersActivity extends AppCompatActivity {

    Dialog dialog;
    ImageButton imgUpdate;
    ImageView imgProfile,imgCheck;
    LinearLayout linStores;
    TextView txtNotFound,txtNumber,txtName,txtAdress;

    ArrayList<Order> listOrders = new ArrayList<>();
    ListView lvListe;

    String mobile,adrress,name;
    User user;

    /**
     * Public and static, so other screens can read the last picked item without an intent extra;
     * ClickListener sets it from the clicked view's tag.
     */
    public static int selected_item = 0;
    /**
     * Holds the id of the tapped order. DetailsOrderActivity gets no extra in its intent, so this
     * field is the only channel for that id.
     */
    public static int orderSelectedID = 0;
    Button btnRegister,btnVerify;

    Boolean isActivated;

    /**
     * Before leaving for the product list, this stores the clicked view's tag in selected_item.
     * finish() then drops this screen from the back stack.
     */
    private View.OnClickListener ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag must be an Integer. A tag of another type throws ClassCastException, and a
            // null tag fails on unboxing.
            selected_item = (Integer) v.getTag();
            Log.e("selected_item", "" + selected_item);
            Intent i = new Intent(OrdersActivity.this, ListProductsActivity.class);
            startActivity(i);
            finish();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       getSupportActionBar().hide();
        setContentView(R.layout.activity_talabat);
        // Built once and reused: each onRegisterClick call replaces its content, so only the
        // latest form and listeners are live.
        dialog = new Dialog(this,R.style.DialogCustomTheme);



        lvListe = (ListView)findViewById(R.id.lvListe);
        lvListe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                         public void onItemClick(AdapterView<?> parent, View view,
                                                                                 int position, long id) {
                                                             // The position indexes listOrders, the same list
                                                             // that GetOrdersTask handed to the adapter, so the
                                                             // row and the order line up.
                                                             orderSelectedID = listOrders.get(position).getId();
                                                             Intent i = new Intent(OrdersActivity.this,DetailsOrderActivity.class);
                                                             startActivity(i);


                                                         }
                                                     });

        imgProfile =(ImageView)findViewById(R.id.imgProfile);


        linStores= (LinearLayout)findViewById(R.id.linStores);
        txtNotFound = (TextView)findViewById(R.id.txtNotFound);
        txtName = (TextView) findViewById(R.id.txtName);
        txtAdress = (TextView) findViewById(R.id.txtAdress);
        txtNumber = (TextView) findViewById(R.id.txtNumber);

        imgUpdate = (ImageButton) findViewById(R.id.imgUpdate);
        btnVerify = (Button)findViewById(R.id.btnVerify);
        imgCheck = (ImageView)findViewById(R.id.imgCheck);
        btnRegister = (Button)findViewById(R.id.btnRegister);

        Typeface tf=Typeface.createFromAsset(getAssets(),"fonts/cocon_bold.OTF");
        btnRegister.setTypeface(tf);
        btnVerify.setTypeface(tf);

        // Empty string is the "not registered" default and status 0 the "not verified" default.
        // The branches below rely on both.
        mobile = getSharedPreferences("me", MODE_PRIVATE).getString("mobile", "");
        name = getSharedPreferences("me", MODE_PRIVATE).getString("name", "");
        isActivated = getSharedPreferences("me", MODE_PRIVATE).getBoolean("isActivated", false);
        int status = getSharedPreferences("me", MODE_PRIVATE).getInt("status", 0);
        Log.e("statusstatus",status+" rrrr");

        // Three layouts. A stored mobile with a nonzero status means verified: show the profile
        // and orders with a green check. No mobile means only the register button shows. A stored
        // mobile with status 0 means registered but unverified: show the red check and the verify
        // button.
        if((!mobile.equals(""))&&(status!=0)) {
            updateToRegistredMode();
            searchOrders();
            imgCheck.setImageResource(R.drawable.icon_green);
            btnVerify.setVisibility(View.GONE);
        }
        else if(mobile.equals("")){
            btnRegister.setVisibility(View.VISIBLE);
            lvListe.setVisibility(View.GONE);
            btnRegister.setText("تسجيل حساب");
            imgUpdate.setVisibility(View.GONE);
            btnVerify.setVisibility(View.GONE);
            imgCheck.setVisibility(View.GONE);
        }
        else if(status == 0) {
            btnRegister.setText(" تحقق الآن");
            imgUpdate.setVisibility(View.VISIBLE);
            btnVerify.setVisibility(View.VISIBLE);
            lvListe.setVisibility(View.VISIBLE);
            imgCheck.setImageResource(R.drawable.check_red);
            updateToRegistredMode();
        }

    }

    /**
     * GetOrdersTask reads the activity's mobile field when it runs, so that field must already
     * hold the stored number.
     */
    void searchOrders(){
        btnRegister.setVisibility(View.GONE);
        lvListe.setVisibility(View.VISIBLE);
        new GetOrdersTask().execute();
    }



    /**
     * Each navigation handler starts its target and then finishes, so Back from the target does
     * not return here.
     */
    public void onStepperClick(View v) {
        Intent i = new Intent(this,ViewPagerStyle1Activity.class);
        startActivity(i);

        finish();
    }
    public void onFaqClick(View v) {
        Intent i = new Intent(this,FqaActivity.class);
        startActivity(i);

        finish();
    }
    public void onAboutClick(View v) {
        Intent i = new Intent(this,AboutActivity.class);
        startActivity(i);

        finish();
    }
    /**
     * Does nothing: the click leaves this screen as it is.
     */
    public void onListClick(View v) {


    }
    public void onProductsClick(View v) {
        Intent i = new Intent(this,ListProductsActivity.class);
        startActivity(i);

        finish();
    }
    public void onCheckoutClick(View v) {
        Intent i = new Intent(this,CheckoutActivity.class);
        startActivity(i);

        finish();
    }

    /**
     * Picks the dialog mode from the mobile field: empty gives the sign-up form, and a stored
     * number gives the code-entry form. updateToRegistredMode refreshes that field after sign-up.
     */
    public void onRegisterClick(View v){
        if(mobile.equals("")) onRegisterClick(false);
        else onRegisterClick(true);

    }

    /**
     * Does not finish, so Back returns here, and onStart then reloads the name and photo the
     * update may have changed.
     */
    public void onUpdateClick(View v){

        Intent i = new Intent(this,UpdateProfileActivity.class);
        startActivity(i);



    }

    /**
     * Rebuilds the dialog from its layout on every call. Fields, visibility and listeners from an
     * earlier call are discarded with the old views.
     */
    public void onRegisterClick(final Boolean isVerifyShown) {

        dialog.setContentView(R.layout.dialog_login);
        final ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btnClose);
        final Button btnValidate = (Button) dialog.findViewById(R.id.btnValidate);
        final EditText editName = (EditText) dialog.findViewById(R.id.editName);
        final EditText editPhone = (EditText) dialog.findViewById(R.id.editPhone);
        final EditText editCode = (EditText) dialog.findViewById(R.id.editCode);
        if (isVerifyShown) {
            // Reread because RegisterUserTask writes these preferences after onCreate has loaded
            // the fields.
            mobile = getSharedPreferences("me", MODE_PRIVATE).getString("mobile", "");
            name = getSharedPreferences("me", MODE_PRIVATE).getString("name", "");
            editName.setText(name);
            editPhone.setText(mobile);
            editName.setEnabled(false);
            editPhone.setEnabled(false);
            editCode.setVisibility(View.VISIBLE);

        } else {
            editName.setEnabled(true);
            editPhone.setEnabled(true);
            editCode.setVisibility(View.GONE);
        }

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/cocon_light.OTF");
        btnValidate.setTypeface(tf);
        editName.setTypeface(tf);
        editPhone.setTypeface(tf);
        editCode.setTypeface(tf);



        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The length test runs first for both modes and counts characters, not digits.
        // "0512345678" (10 characters) passes, while "051234567" (9) gets the length toast.
        btnValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //phone number must have at least 10 digits
                if (editPhone.getText().toString().length() > 9) {
                    //activate account
                    if (isVerifyShown) {
                        // Sends the activity's mobile field, not the phone box. In this mode the
                        // box is disabled and filled from the same preference.
                        new ActivateUserTask(mobile, editCode.getText().toString().trim()).execute();
                    }
                    // register
                    else {
                        //register
                        if (!editPhone.getText().toString().equals("") && !editName.getText().toString().equals("")) {
                            // The dialog's views are passed in so the task can turn this same
                            // dialog into the code-entry form after a successful sign-up.
                            new RegisterUserTask(editPhone.getText().toString(), editName.getText().toString().trim(), editCode, btnValidate, editName, editPhone).execute();

                        } else
                            Toast.makeText(OrdersActivity.this, "الرجاء تعمير الفراغات", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(OrdersActivity.this, "رقم الجوال يجب ان يكون 10 خانات على الاقل", Toast.LENGTH_LONG).show();

                }
            }
        });

        dialog.show();
    }


    /**
     * Shows the profile header from the preferences and then starts an order fetch through
     * searchOrders. Every caller therefore triggers a GetOrdersTask.
     */
    private void updateToRegistredMode() {
        imgUpdate.setVisibility(View.VISIBLE);
        txtName.setVisibility(View.VISIBLE);
        txtAdress.setVisibility(View.VISIBLE);
        txtNumber.setVisibility(View.VISIBLE);
        mobile = getSharedPreferences("me", MODE_PRIVATE).getString("mobile", "");
        name = getSharedPreferences("me", MODE_PRIVATE).getString("name", "");
        adrress = getSharedPreferences("me", MODE_PRIVATE).getString("address", "");
        txtName.setText(name);
        txtNumber.setText(mobile);
        // Removes the literal text "null" wherever it appears in the stored address; a stored
        // "null" becomes "". The address view is then hidden anyway.
        txtAdress.setText(adrress.replace("null", ""));
        txtAdress.setVisibility(View.GONE);
        btnRegister.setVisibility(View.GONE);
        searchOrders();
    }




    /**
     * Runs on first show and on every return, for example from UpdateProfileActivity, so the
     * header name and photo track the preferences. An empty photo path keeps the current image. A
     * non-empty path is appended to Configs.BaseUrlServer and drawn as a 250×250 circle, with the
     * frame drawable used while loading and on error.
     */
    @Override
    protected void onStart() {
        super.onStart();

        String photo = getSharedPreferences("me", MODE_PRIVATE).getString("photo", "");
        String name = getSharedPreferences("me", MODE_PRIVATE).getString("name", "");
        txtName.setText(name);


        if(photo.length() > 0) {
            Glide.with(OrdersActivity.this)
                    .load(Configs.BaseUrlServer + photo)
                    .transform(new CircleTransform(OrdersActivity.this))
                    .placeholder(R.drawable.cadre_photo)
                    .override(250, 250)
                    .error(R.drawable.cadre_photo)
                    .into(imgProfile);
        }

    }
    /**
     * Sends the typed phone and name through User.registerUser on a worker thread. On the UI
     * thread it either shows the server's error message or records the account and moves the
     * dialog into verification.
     */
    class RegisterUserTask extends AsyncTask<Void, Integer, Void> {
        String resultWS;

        private ProgressDialog progressDialog1;
        String mobile, name;
        EditText editCode;
        Button btnValidate;
        EditText editName,editPhone;

        public RegisterUserTask(String mobile, String name, EditText editCode, Button btnValidate, EditText editName, EditText editPhone) {
            this.mobile = mobile;
            this.name = name;
            this.editCode = editCode;
            this.btnValidate = btnValidate;
            this.editName = editName;
            this.editPhone = editPhone;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog1 = new ProgressDialog(OrdersActivity.this);
            progressDialog1.setMessage("الرجاء الانتظار ...");
            progressDialog1.show();

        }


        @Override
        protected Void doInBackground(Void... arg0) {
            // Runs off the main thread; the raw response is kept in resultWS for onPostExecute.
            resultWS = User.registerUser(mobile, name);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            progressDialog1.cancel();


            //--- if have error
            if (resultWS.contains("errors")) {
                try {
                    JSONObject jsonRootObject = new JSONObject(resultWS);
                    JSONArray jsonArray = jsonRootObject.getJSONArray("errors");
                    JSONObject jObject = jsonArray.getJSONObject(0);
                    String errorText = jObject.getString("message");
                    Toast.makeText(OrdersActivity.this, errorText, Toast.LENGTH_LONG).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //--- if have not error

            else {
                try {
                    JSONObject jArray = new JSONObject(resultWS);
                    // The success body must carry id, name, mobile and sms_code. If one is
                    // missing, the JSONException is logged and no preference or view changes.
                    user = new User(jArray.getInt("id"), jArray.getString("name"), jArray.getString("mobile"), jArray.getString("sms_code"));
                    if (user != null) {

                        btnValidate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onRegisterClick(true);
                            }
                        });

                        btnVerify.setVisibility(View.VISIBLE);
                        // Each commit() writes synchronously. Status 0 marks the account as
                        // unverified, so the next launch takes onCreate's verify branch.
                        getSharedPreferences("me", MODE_PRIVATE).edit().putString("name", editName.getText().toString().trim()).commit();
                        getSharedPreferences("me", MODE_PRIVATE).edit().putString("mobile", editPhone.getText().toString().trim()).commit();
                        getSharedPreferences("me", MODE_PRIVATE).edit().putInt("id", jArray.getInt("id")).commit();
                        getSharedPreferences("me", MODE_PRIVATE).edit().putInt("status", 0).commit();

                        btnValidate.setText(" تحقق الآن");
                        imgCheck.setImageResource(R.drawable.check_red);
                        imgCheck.setVisibility(View.VISIBLE);
                        // Must follow the commits above, because it rereads these preferences; it
                        // also starts an order fetch.
                        updateToRegistredMode();

                        Log.e("result", user.getName());

                        editCode.setVisibility(View.VISIBLE);
                        editName.setEnabled(false);
                        editPhone.setEnabled(false);
                        btnValidate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sends this task's mobile, the phone as typed in the dialog,
                                // together with the trimmed code.
                                new ActivateUserTask(mobile, editCode.getText().toString().trim()).execute();
                            }
                        });
                        imgCheck.setImageResource(R.drawable.check_red);
                        imgCheck.setVisibility(View.VISIBLE);

                    }

                } catch (JSONException e) {
                    Log.e("log_tag", "Error parsing data " + e.toString());
                }
            }
        }
    }
    /**
     * User.activateUser returns a user on success and null otherwise. The result goes into the
     * activity's user field, which onPostExecute reads.
     */
    class ActivateUserTask extends AsyncTask<Void, Integer, Void> {

        private ProgressDialog progressDialog1;
        String mobile,code;

        public ActivateUserTask(String mobile, String code) {
            this.mobile = mobile;
            this.code = code;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog1 = new ProgressDialog(OrdersActivity.this);
            progressDialog1.setMessage("الرجاء الانتظار ...");
            progressDialog1.show();

        }


        @Override
        protected Void doInBackground(Void... arg0) {
            user = User.activateUser(mobile,code);


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            progressDialog1.cancel();
            Log.e("here", "1");
            // A null result is reported as a wrong code, and the dialog stays open so the user can
            // try again.
            if(user == null) {
                Log.e("here", "2");
                Toast.makeText(OrdersActivity.this, "كود التفعيل غير صحيح.", Toast.LENGTH_LONG).show();
            }
            else {
                Log.e("here", "3");
                Log.e("result", user.getName());
                btnVerify.setVisibility(View.GONE);
                // Stores the server's profile. The server's status replaces the 0 written at
                // sign-up, so any nonzero value makes the next onCreate show the verified layout.
                getSharedPreferences("me", MODE_PRIVATE).edit().putBoolean("isActivated",true).commit();
                getSharedPreferences("me", MODE_PRIVATE).edit().putString("name", user.getName()).commit();
                getSharedPreferences("me", MODE_PRIVATE).edit().putString("mobile", user.getMobile()).commit();
                getSharedPreferences("me", MODE_PRIVATE).edit().putInt("sex", user.getSex()).commit();
                getSharedPreferences("me", MODE_PRIVATE).edit().putString("phone", user.getPhone()).commit();
                getSharedPreferences("me", MODE_PRIVATE).edit().putString("fax", user.getFax()).commit();
                getSharedPreferences("me", MODE_PRIVATE).edit().putString("email", user.getEmail()).commit();
                getSharedPreferences("me", MODE_PRIVATE).edit().putInt("district", user.getDistrict_id()).commit();
                getSharedPreferences("me", MODE_PRIVATE).edit().putString("address", user.getAddress()).commit();
                getSharedPreferences("me", MODE_PRIVATE).edit().putInt("status", user.getStatus()).commit();

                dialog.dismiss();
                imgCheck.setImageResource(R.drawable.icon_green);
                imgCheck.setVisibility(View.VISIBLE);

                Toast.makeText(OrdersActivity.this, "تم تفعيل حسابك بنجاح" , Toast.LENGTH_LONG).show();
                // Activation succeeded, so orders for the stored mobile are loaded now.
                searchOrders();
            }

        }
    }
    /**
     * Fetches orders for the activity's mobile field behind a progress dialog and shows them, or
     * the not-found text when there are none.
     */
    class GetOrdersTask extends AsyncTask<Void, Integer, Void> {

        private ProgressDialog progressDialog1;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog1 = new ProgressDialog(OrdersActivity.this);
            progressDialog1.setMessage("الرجاء الانتظار ...");
            progressDialog1.show();

        }


        @Override
        protected Void doInBackground(Void... arg0) {
            // Replaces the listOrders reference on the worker thread. The item-click listener
            // reads the new list once the adapter is set.
            listOrders = Order.getOrders(mobile);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            progressDialog1.cancel();
            Log.e("listOrders", listOrders.size() + " ttt");
            // A non-empty result gets a new adapter over the fresh list; an empty one only reveals
            // txtNotFound.
            if (!listOrders.isEmpty()) {
                txtNotFound.setVisibility(View.GONE);
                OrderAdapter adapter = new OrderAdapter(OrdersActivity.this, listOrders);
                lvListe.setAdapter(adapter);
            } else {
                txtNotFound.setVisibility(View.VISIBLE);
            }
        }
    }

}
