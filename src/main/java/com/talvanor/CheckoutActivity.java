/*
 * Runs the checkout screen. It loads the cart from the local database, shows the totals with a 5%
 * tax, lets the user pick a delivery date, time, district and map point, and sends the order to
 * the server. Background work runs in AsyncTask subclasses, and their onPostExecute methods fill
 * the activity's shared fields (listProducts, listCountries, user) and update the views on the UI
 * thread. The "me" SharedPreferences file is the common store: it supplies the mobile number, the
 * profile, the last map center and the last chosen district, and it is written back as the user
 * changes them. onValidateClick relies on fields filled by the cart and district tasks and by the
 * map callback. A successful order clears the cart and opens the orders screen. A login dialog
 * chains a registration task and an SMS code verification task.
 */
package com.talvanor;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talvanor.adapter.CheckoutAdapter;
import com.talvanor.model.District;
import com.talvanor.model.Order;
import com.talvanor.model.Product;
import com.talvanor.model.User;
import com.talvanor.sqlite.DatabaseHandler;
import com.talvanor.utils.CircleTransform;
import com.talvanor.utils.Configs;
import com.talvanor.utils.WorkaroundMapFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Cart items. The list is empty until GetCartTask replaces it with the rows read from the
     * local database, and an empty list blocks onValidateClick.
     */
    public List<Product> listProducts = new ArrayList<Product>();
    ListView lvListe;

    Button btnValidate;
    TextView txtTotal;
    TextView txtImpot;
    TextView txtName;
    TextView txtNumber;
    TextView txtTotalWithImpot;
    ImageView imgProfile;
    ImageView imgCheck;
    ScrollView hsv;
    DatePickerDialog datePickerDialogDe;
    TimePickerDialog timePickerDialogDe;
    EditText editAssurede;
    EditText editTime;
    Spinner spinnerCountry;
    /**
     * Districts from the server, kept in the same order as the spinner entries, so the spinner
     * position indexes this list directly.
     */
    ArrayList<District> listCountries = new ArrayList<District>();
    private GoogleMap mMap;
    /**
     * Year, Month and Day hold the default delivery day. Month is stored one-based (Calendar month
     * + 1), so the date picker is given Month - 1.
     */
    int Year;
    int Month;
    int Day;
    DatabaseHandler db;
    Calendar calendar;
    Dialog dialog;
    /**
     * deliverydate is "yyyy-MM-dd" and deliveryTime is 24-hour "HH:mm". Both are set in onCreate
     * and replaced by the pickers, and onValidateClick joins them into the timestamp it sends.
     */
    String deliverydate = "";
    String deliveryTime = "";
    /**
     * Delivery location. It is null until onMapReady runs, and after that the camera listener
     * keeps it equal to the map center.
     */
    LatLng ltLng;
    /**
     * Read once in onCreate. StoreOrderTask sends this value as the customer's number, and an
     * empty value sends the user to the orders screen instead of placing the order.
     */
    String mobile;
    private boolean isVerifyShown;
    /**
     * Set by RegisterUserTask on registration and by ActivateUserTask, which leaves it null when
     * activation returns nothing.
     */
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_checkout);
        mobile = getSharedPreferences("me", MODE_PRIVATE).getString("mobile", "");

        spinnerCountry = (Spinner) findViewById(R.id.spinnerCountry);
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Remembers the chosen district so DownloadJSON can restore it the next time the
                // list loads. The setSelection call there also fires this listener.
                getSharedPreferences("me", MODE_PRIVATE).edit().putInt("citySelectedPosition", position).commit();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        hsv = (ScrollView) findViewById(R.id.hsv);
        txtTotal = (TextView) findViewById(R.id.txtTotal);
        txtImpot = (TextView) findViewById(R.id.txtImpot);

        imgProfile = (ImageView) findViewById(R.id.imgProfile);
        imgCheck = (ImageView) findViewById(R.id.imgCheck);

        txtName = (TextView) findViewById(R.id.txtName);
        txtTotalWithImpot = (TextView) findViewById(R.id.txtTotalWithImpot);
        txtNumber = (TextView) findViewById(R.id.txtNumber);
        // The profile views must be found before setUpProfile fills them.
        setUpProfile();
        dialog = new Dialog(this, R.style.DialogCustomTheme);

        Typeface tf =
                Typeface.createFromAsset(getAssets(), "fonts/helvetica_bold.ttf");

        btnValidate = (Button) findViewById(R.id.btnValidate);
        btnValidate.setTypeface(tf);

        lvListe = (ListView) findViewById(R.id.lvListe);
        db = new DatabaseHandler(this);

        // The cart loads on a background thread, and the list and totals are filled in its
        // onPostExecute.
        new GetCartTask().execute();

        calendar = Calendar.getInstance();
        // Default delivery is one hour from now, which at 23:00 falls on the next day
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        Year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so a value of 2 becomes Month 3 and is padded below to
        // "03".
        Month = calendar.get(Calendar.MONTH) + 1;
        Day = calendar.get(Calendar.DAY_OF_MONTH);

        editAssurede = (EditText) findViewById(R.id.editAssurede);
        editTime = (EditText) findViewById(R.id.editTime);
        String month_l = Month + "";
        // Single-digit parts get a leading zero so the date has a fixed width; for example, month
        // 3 and day 7 become "03" and "07".
        if (month_l.length() == 1) {
            month_l = "0" + month_l;
        }
        String day_l = Day + "";
        if (day_l.length() == 1) {
            day_l = "0" + day_l;
        }
        deliverydate = Year + "-" + month_l + "-" + day_l;
        editAssurede.setText(deliverydate);

        String Hour_l = calendar.get(Calendar.HOUR_OF_DAY) + "";
        if (Hour_l.length() == 1) {
            Hour_l = "0" + Hour_l;
        }
        String minute_l = calendar.get(Calendar.MINUTE) + "";
        if (minute_l.length() == 1) {
            minute_l = "0" + minute_l;
        }
        // 24-hour form: 9:05 gives "09:05", and onValidateClick appends ":00" for the seconds.
        deliveryTime = Hour_l + ":" + minute_l;

        // The text in the box is a separate 12-hour display of the same time, hour 0 shown as 12.
        // Only deliveryTime is sent.
        String am_pm = "";
        if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
            am_pm = " صباحا ";
        } else if (calendar.get(Calendar.AM_PM) == Calendar.PM) {
            am_pm = " مساء  ";
        }
        // Calendar.HOUR is 0 for both midnight and noon, so 0 is shown as 12, while 13:05 reads as
        // "1:05" with the afternoon suffix.
        String strHrsToShow = (calendar.get(Calendar.HOUR) == 0) ? "12" : Integer.toString(calendar.get(Calendar.HOUR));
        editTime.setText(strHrsToShow + ":" + minute_l + am_pm);

        // The district list loads alongside the cart, and each task shows its own progress dialog.
        new DownloadJSON().execute();

        WorkaroundMapFragment mapFragment = (WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // When the map fragment reports a touch, the scroll view is told not to intercept the
        // gesture, so dragging pans the map instead of scrolling the page.
        mapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                hsv.requestDisallowInterceptTouchEvent(true);
            }
        });

        // onMapReady runs once the map is available, and until then ltLng stays null.
        mapFragment.getMapAsync(this);

        editAssurede.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the default day computed in onCreate, not on the last date
                // picked.
                datePickerDialogDe = new DatePickerDialog(CheckoutActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based
                                String month_l = (monthOfYear + 1) + "";
                                if (month_l.length() == 1) {
                                    month_l = "0" + month_l;
                                }
                                String day_l = dayOfMonth + "";
                                if (day_l.length() == 1) {
                                    day_l = "0" + day_l;
                                }
                                deliverydate = year + "-" + month_l + "-" + day_l;
                                editAssurede.setText(deliverydate);
                            }
                        },
                        Year,
                        Month - 1,
                        Day
                );

                datePickerDialogDe.show();
            }
        });


        editTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time picker starts at the current clock time, not at the default one hour
                // ahead, and false selects its 12-hour mode.
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                timePickerDialogDe = new TimePickerDialog(CheckoutActivity.this,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                String Hour_l = selectedHour + "";
                                if (Hour_l.length() == 1) {
                                    Hour_l = "0" + Hour_l;
                                }
                                String minute_l = selectedMinute + "";
                                if (minute_l.length() == 1) {
                                    minute_l = "0" + minute_l;
                                }
                                deliveryTime = Hour_l + ":" + minute_l;

                                // A calendar holding the picked hour and minute gives the AM/PM
                                // flag and the 12-hour value for the display text, as in onCreate.
                                // deliveryTime above stays in 24-hour form.
                                Calendar datetime = Calendar.getInstance();
                                datetime.set(Calendar.HOUR_OF_DAY, selectedHour);
                                datetime.set(Calendar.MINUTE, selectedMinute);
                                String am_pm = "";
                                if (datetime.get(Calendar.AM_PM) == Calendar.AM)
                                    am_pm = " صباحا ";
                                else if (datetime.get(Calendar.AM_PM) == Calendar.PM)
                                    am_pm = " مساء  ";
                                String strHrsToShow = (datetime.get(Calendar.HOUR) == 0) ? "12" : Integer.toString(datetime.get(Calendar.HOUR));

                                editTime.setText(strHrsToShow + ":" + minute_l + am_pm);
                                Log.e("am_pm", am_pm);
                            }
                        }, hour, minute, false);
                timePickerDialogDe.show();
            }
        });

    }

    /**
     * Fills the header from the "me" preferences: the photo and name, the saved mobile, and a
     * status icon.
     */
    private void setUpProfile() {
        String photo = getSharedPreferences("me", MODE_PRIVATE).getString("photo", "");
        String name = getSharedPreferences("me", MODE_PRIVATE).getString("name", "");
        // No photo is requested when the saved path is empty. Otherwise the path is appended to
        // the server base URL and loaded as a circle at 250 by 250 pixels, with the frame drawable
        // shown while loading and on error.
        if (photo.length() > 0) {
            Glide.with(this).load(Configs.BaseUrlServer + photo)
                    .transform(new CircleTransform(this))
                    .placeholder(R.drawable.cadre_photo)
                    .override(250,
                            250)
                    .error(R.drawable.cadre_photo)
                    .into(imgProfile);
        }
        int status = getSharedPreferences("me", MODE_PRIVATE).getInt("status", 0);
        // Status 0, which is also the default when none is saved, shows the red icon, and any
        // other value shows the green one.
        if (status == 0) {
            imgCheck.setImageResource(R.drawable.check_red);
        } else {
            imgCheck.setImageResource(R.drawable.icon_green);
        }
        txtName.setText(name);
        txtNumber.setText(mobile);
    }

    /**
     * Each navigation handler opens its screen and finishes this activity, so checkout is not left
     * on the back stack. This handler, onListClick and onChekoutClick all open the product list.
     */
    public void onProductsClick(View v) {
        Intent i = new Intent(this, ListProductsActivity.class);
        startActivity(i);
        finish();
    }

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

    public void onAboutClick(View v) {
        Intent i = new Intent(this, AboutActivity.class);
        startActivity(i);
        finish();
    }

    public void onTalabatClick(View v) {
        Intent i = new Intent(this, OrdersActivity.class);
        startActivity(i);
        finish();
    }

    public void onListClick(View v) {
        Intent i = new Intent(this, ListProductsActivity.class);
        startActivity(i);
        finish();
    }

    public void onChekoutClick(View v) {
        Intent i = new Intent(this, ListProductsActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Sizes a ListView to the full height of its rows so it can sit inside the ScrollView without
     * scrolling on its own. Each row is built through the adapter and measured, and the heights
     * plus one divider between each pair of rows are summed. For three rows of 100 px and a 2 px
     * divider, the height becomes 300 + 2 * 2 = 304 px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // The width spec uses the list's current width with UNSPECIFIED mode, so rows are measured
        // without a width limit.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as the convert view, so the adapter may reuse
            // one view for every measurement.
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * The checks run in this order, and the first one that fails shows its message and stops. Only
     * when all of them pass is the order built and sent.
     */
    public void onValidateClick(View v) {
        if (listProducts.size() == 0) {
            Toast.makeText(this, "الرجاء إضافة منتجات للسلة ", Toast.LENGTH_LONG).show();
        } else if (mobile.equals("")) {
            Intent i = new Intent(this, OrdersActivity.class);
            startActivity(i);
            finish();
        } else if (deliverydate.equals("")) {
            Toast.makeText(this, "الرجاء إختيار تاريخ التوصيل", Toast.LENGTH_LONG).show();
        } else if (deliveryTime.equals("")) {
            Toast.makeText(this, "الرجاء إختيار وقت التوصيل", Toast.LENGTH_LONG).show();
        } else if (listCountries.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.noresult), Toast.LENGTH_LONG).show();
        } else if (ltLng == null) {
            Toast.makeText(this, "الرجاء تحديد موقع التوصيل", Toast.LENGTH_LONG).show();
        } else {
            JSONArray jaProducts = new JSONArray();
            // Each cart line becomes {"product_id": id, "quantity": n}, and a line whose put fails
            // is left out.
            for (int i = 0; i < listProducts.size(); i++) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("product_id", listProducts.get(i).getId());
                    jo.put("quantity", listProducts.get(i).getQuantity());
                    jaProducts.put(jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The spinner entries were built in listCountries order, so the selected position
            // picks the matching district.
            int district_id = listCountries.get(spinnerCountry.getSelectedItemPosition()).getId();
            double lat = ltLng.latitude;
            double longetude = ltLng.longitude;

            // The date and time are joined into one timestamp, such as the date part followed by "
            // 09:05:00".
            new StoreOrderTask(deliverydate + " " + deliveryTime + ":00", district_id, lat, longetude, jaProducts).execute();
        }
    }

    /**
     * Shows the login dialog in one of two modes. With isVerifyShown true, the saved name and
     * mobile are shown locked and the code field appears, so the button activates the account.
     * Otherwise the name and phone are editable and the button registers them. The single Dialog
     * created in onCreate is reused and gets a fresh layout each time.
     */
    public void onRegisterClick(Boolean isVerifyShown) {

        dialog.setContentView(R.layout.dialog_login);
        ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btnClose);
        Button btnValidate = (Button) dialog.findViewById(R.id.btnValidate);
        final EditText editName = (EditText) dialog.findViewById(R.id.editName);
        final EditText editPhone = (EditText) dialog.findViewById(R.id.editPhone);
        final EditText editCode = (EditText) dialog.findViewById(R.id.editCode);

        if (isVerifyShown) {
            String mobile = getSharedPreferences("me", MODE_PRIVATE).getString("mobile", "");
            String name = getSharedPreferences("me", MODE_PRIVATE).getString("name", "");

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

        Typeface tf =
                Typeface.createFromAsset(getAssets(), "fonts/cocon_light.OTF");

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
        // Captured when the dialog is built, so verification uses the mobile saved before this
        // call.
        final String finalMobile = getSharedPreferences("me", MODE_PRIVATE).getString("mobile", "");
        btnValidate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isVerifyShown) {
                    new ActivateUserTask(finalMobile, editCode.getText().toString().trim()).execute();
                } else {
                    // Both fields must be non-empty, and only the name is trimmed before sending.
                    if (!editPhone.getText().toString().equals("") &&
                            !editName.getText().toString().equals("")) {

                        new RegisterUserTask(editPhone.getText().toString(), editName.getText().toString().trim(), editCode, btnValidate, editName, editPhone).execute();
                    } else {
                        Toast.makeText(CheckoutActivity.this, "الرجاء تعمير الفراغات", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Centers the map on the last saved point, or on the built-in coordinates when none is saved,
     * and wires the listeners. The camera listener is the one that moves the delivery location.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        MarkerOptions markerOptions = new MarkerOptions();
        // Coordinates are saved as strings and parsed back to doubles here.
        String lat = getSharedPreferences("me", MODE_PRIVATE).getString("lat", "21.4857723");
        String lon = getSharedPreferences("me", MODE_PRIVATE).getString("lon", "39.9379733");
        ltLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
        markerOptions.position(ltLng);
        markerOptions.draggable(true);
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(ltLng));
        // The camera jumps to the point at once, then zooms to level 10.5 over 2000 ms.
        mMap.animateCamera(CameraUpdateFactory.zoomTo(10.5f), 2000, null);
        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

            @Override
            public void onMapLongClick(LatLng arg0) {
            }
        });
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning false lets the map run its default marker-click behaviour.
                return false;
            }
        });

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
            }
        });
        // The delivery location follows the center of the map
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Saving the center on each change makes the next visit open where the map was
                // left.
                getSharedPreferences("me", MODE_PRIVATE).edit().putString("lat", cameraPosition.target.latitude + "").commit();
                getSharedPreferences("me", MODE_PRIVATE).edit().putString("lon", cameraPosition.target.longitude + "").commit();
                ltLng = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
            }
        });

        // The marker turns green while it is dragged and blue when it is released.
        mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {

            }

            @Override
            public void onMarkerDrag(Marker marker) {
                marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
            }
        });
    }

    /**
     * Sums buy price times quantity over the cart and shows the subtotal, a 5% tax and their sum.
     * For example, 2 × 10.5 plus 1 × 4 gives 25, a tax of 1.25 and a total of 26.25. The "##.##"
     * pattern rounds to two decimals and drops trailing zeros, so 25 shows as "25".
     */
    public void setTotalTexts() {
        double total = 0;
        for (int i = 0; i < listProducts.size(); i++) {
            double buy_price = listProducts.get(i).getBuy_price();
            total += buy_price * listProducts.get(i).getQuantity();
        }
        txtTotal.setText(new DecimalFormat("##.##").format(total) + " ريال ");
        txtImpot.setText(new DecimalFormat("##.##").format(total * (5 / 100.0)) + " ريال ");
        txtTotalWithImpot.setText(new DecimalFormat("##.##").format(total + (total * (5 / 100.0))) + " ريال ");
    }

    /**
     * Loads the districts on a background thread behind a progress dialog, then fills the spinner
     * and restores the saved choice.
     */
    private class DownloadJSON extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog1 = new ProgressDialog(CheckoutActivity.this);
            progressDialog1.setMessage("الرجاء الانتظار ...");
            progressDialog1.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Any exception leaves listCountries at its previous value, which on first load is
                // the empty list, and onPostExecute then reports no results.
                listCountries = District.getAllDistricts();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            progressDialog1.dismiss();
            if (!listCountries.isEmpty()) {
                String arraySpinner[] = new String[listCountries.size()];
                for (int i = 0; i < listCountries.size(); i++) {
                    // Each entry shows the city and the district name, separated by two spaces.
                    arraySpinner[i] = listCountries.get(i).getCity() + "  " + listCountries.get(i).getname();
                }
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(CheckoutActivity.this, R.layout.spinner_txt2,
                        arraySpinner);
                spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_txt2);
                spinnerCountry.setAdapter(spinnerArrayAdapter);
            } else {
                Toast.makeText(CheckoutActivity.this, getResources().getString(R.string.noresult), Toast.LENGTH_LONG).show();
            }
            // Restores the last chosen position, or 0 when none is saved. This step runs even when
            // the list is empty.
            int citySelectedPosition = getSharedPreferences("me", MODE_PRIVATE).getInt("citySelectedPosition", 0);
            spinnerCountry.setSelection(citySelectedPosition);
        }
    }

    /**
     * Reads the cart from the local database off the UI thread, then binds it, sizes the list and
     * computes the totals.
     */
    class GetCartTask extends AsyncTask<Void, Integer, Void> {
        private ProgressDialog progressDialog1;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog1 = new ProgressDialog(CheckoutActivity.this);
            progressDialog1.setMessage("الرجاء الانتظار ...");
            progressDialog1.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            listProducts = db.getAllProducts();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog1.cancel();
            CheckoutAdapter adapter = new CheckoutAdapter(CheckoutActivity.this, listProducts, lvListe);
            lvListe.setAdapter(adapter);
            // The height is set after the adapter is attached, because the sizing reads the rows
            // through the adapter.
            setListViewHeightBasedOnChildren(lvListe);
            setTotalTexts();
        }

    }

    /**
     * Registers a name and mobile with the server and, on success, turns the open dialog into the
     * code-verification step. The dialog views are passed in so onPostExecute can change them.
     */
    class RegisterUserTask extends AsyncTask<Void, Integer, Void> {
        private ProgressDialog progressDialog1;
        String resultWS;
        String mobile;
        String name;
        EditText editCode;
        Button btnValidate;
        EditText editName;
        EditText editPhone;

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
            progressDialog1 = new ProgressDialog(CheckoutActivity.this);
            progressDialog1.setMessage("الرجاء الانتظار ...");
            progressDialog1.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            resultWS = User.registerUser(mobile, name);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog1.cancel();
            // The reply counts as an error whenever it contains "errors", and the first entry's
            // "message" is shown.
            if (resultWS.contains("errors")) {
                try {
                    String errorText = new JSONObject(resultWS).getJSONArray("errors").getJSONObject(0).getString("message");
                    Toast.makeText(CheckoutActivity.this, errorText, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    JSONObject jArray = new JSONObject(resultWS);
                    // A successful reply must carry id, name, mobile and sms_code; otherwise the
                    // JSONException is logged and the dialog stays as it was.
                    user = new User(jArray.getInt("id"), jArray.getString("name"), jArray.getString("mobile"), jArray.getString("sms_code"));
                    if (user != null) {
                        btnValidate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onRegisterClick(true);
                            }
                        });
                        // Saved so that later dialogs and screens read the new name and mobile.
                        getSharedPreferences("me", MODE_PRIVATE).edit().putString("name", editName.getText().toString().trim()).commit();
                        getSharedPreferences("me", MODE_PRIVATE).edit().putString("mobile", editPhone.getText().toString().trim()).commit();
                        btnValidate.setText(" تحقق الآن");
                        Log.e("result", user.getName());
                        editCode.setVisibility(View.VISIBLE);
                        editName.setEnabled(false);
                        editPhone.setEnabled(false);
                        // This listener replaces the one set above, so a tap sends the typed code
                        // together with the phone text this task was given.
                        btnValidate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new ActivateUserTask(mobile, editCode.getText().toString().trim()).execute();
                            }
                        });
                    }
                } catch (JSONException e) {
                    Log.e("log_tag", "Error parsing data " + e.toString());
                }
            }
        }

    }

    /**
     * Sends the mobile and the SMS code to the server and stores User.activateUser's result in the
     * shared user field.
     */
    class ActivateUserTask extends AsyncTask<Void, Integer, Void> {
        private ProgressDialog progressDialog1;
        String mobile;
        String code;

        public ActivateUserTask(String mobile, String code) {
            this.mobile = mobile;
            this.code = code;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog1 = new ProgressDialog(CheckoutActivity.this);
            progressDialog1.setMessage("الرجاء الانتظار ...");
            progressDialog1.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            user = User.activateUser(mobile, code);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog1.cancel();
            // A non-null user means activation succeeded and the dialog closes. Otherwise the
            // dialog stays open so the code can be typed again.
            if (user != null) {
                Log.e("result", user.getName());
                dialog.dismiss();
                Toast.makeText(CheckoutActivity.this, "تم تفعيل حسابك بنجاح", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(CheckoutActivity.this, "الرجاء التثبت من الكود", Toast.LENGTH_LONG).show();
            }
        }

    }


    /**
     * Sends the order with the joined timestamp, district, coordinates and product array given
     * here.
     */
    class StoreOrderTask extends AsyncTask<Void, Integer, Void> {
        private ProgressDialog progressDialog1;
        String resultWS;
        String deliverydate;
        int district_id;
        double lat;
        double longetude;
        JSONArray jaProducts;


        public StoreOrderTask(String deliverydate, int district_id, double lat, double longetude, JSONArray jaProducts) {
            this.deliverydate = deliverydate;
            this.district_id = district_id;
            this.lat = lat;
            this.longetude = longetude;
            this.jaProducts = jaProducts;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog1 = new ProgressDialog(CheckoutActivity.this);
            progressDialog1.setMessage("الرجاء الانتظار ...");
            progressDialog1.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // mobile here is the activity field read in onCreate, because this task has no field
            // of that name.
            resultWS = Order.storeOrders(mobile, deliverydate, district_id, lat, longetude, jaProducts);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog1.cancel();
            // Same error handling as RegisterUserTask: any reply containing "errors" shows its
            // first message and leaves the cart untouched.
            if (resultWS.contains("errors")) {
                try {
                    String errorText = new JSONObject(resultWS).getJSONArray("errors").getJSONObject(0).getString("message");
                    Toast.makeText(CheckoutActivity.this, errorText, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // On success the saved district resets to the first entry, the local cart is
                // cleared, and the user lands on the orders list with checkout finished.
                getSharedPreferences("me", MODE_PRIVATE).edit().putInt("citySelectedPosition", 0).commit();
                db.clearDatabase();
                Toast.makeText(CheckoutActivity.this, "تم تسجيل الطلب بنجاح", Toast.LENGTH_LONG).show();
                Intent i = new Intent(CheckoutActivity.this, OrdersActivity.class);
                startActivity(i);
                finish();
            }
        }
    }
}
