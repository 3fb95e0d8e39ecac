/*
 * Shows one order chosen on the orders screen for the mobile number stored in the "me"
 * preferences. Loading is chained: onCreate starts DownloadJSON, which fills the district spinner,
 * and its onPostExecute then starts GetOrderTask. That task loads the order and fills the product
 * list, the header, the date and time fields, the district selection, the map marker, the follow
 * button and the totals. The two tasks share listCountries, order and listProducts. onMapReady
 * keeps the map and makes a marker tap open its position in Google Maps.
 */
package com.talvanor;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talvanor.adapter.OrderDetailsAdapter;
import com.talvanor.model.District;
import com.talvanor.model.Order;
import com.talvanor.model.Product;
import com.talvanor.model.User;
import com.talvanor.utils.CircleTransform;
import com.talvanor.utils.Configs;
import com.talvanor.utils.WorkaroundMapFragment;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DetailsOrderActivity extends
		AppCompatActivity implements OnMapReadyCallback {

	TextView txtTotal;
	TextView textView1;
	TextView txtImpot;
	TextView txtTotalWithImpot;
	ImageView imgProfile;
	ImageView imgCheck;
	TextView txtName;
	TextView txtNumber;
	/**
	 * Read from the "me" preferences with an empty default. It is used both as the order lookup
	 * key and as the number shown in the header.
	 */
	String mobile;
	User user;
	
	Dialog dialog;
	/**
	 * Replaced with the loaded order's products; setTotalTexts sums this list.
	 */
	public ArrayList<Product> listProducts = new ArrayList<Product>();
	Button btnSuivre;
	
	
	Spinner spinnerCountry;
	/**
	 * Filled by DownloadJSON. It stays empty if that fetch throws, and GetOrderTask then leaves
	 * the spinner at position 0.
	 */
	ArrayList<District> listCountries = new ArrayList<District>();
	String deliverydate = "";
	String deliveryTime = "";

	LatLng ltLng;
	
	private GoogleMap mMap;
	
	/**
	 * Null until GetOrderTask returns. A null result leaves the screen unfilled, apart from
	 * closing the dialog.
	 */
	Order order = null;
	
    int Year;
    int Month;
    int Day;
    
    ListView lvListe;
    EditText editAssurede;
    EditText editTime;
    
    Calendar calendar;
    DatePickerDialog datePickerDialogDe;
    TimePickerDialog timePickerDialogDe;
    
    ScrollView hsv;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
		setContentView(R.layout.activity_details_order);
		
		// Must be read before setUpProfile, which shows it in txtNumber.
		mobile = getSharedPreferences("me", MODE_PRIVATE).getString("mobile", "");

		spinnerCountry = (Spinner)findViewById(R.id.spinnerCountry);

		hsv = (ScrollView) findViewById(R.id.hsv);
		
		btnSuivre = (Button) findViewById(R.id.btnSuivre);

		txtTotal = (TextView) findViewById(R.id.txtTotal);
		textView1 = (TextView) findViewById(R.id.textView1);
		// Cleared here and later set to "id - status name" once the order arrives.
		textView1.setText("");
		txtImpot = (TextView) findViewById(R.id.txtImpot);

        imgProfile = (ImageView) findViewById(R.id.imgProfile);
        imgCheck = (ImageView) findViewById(R.id.imgCheck);
        txtName = (TextView) findViewById(R.id.txtName);
        txtTotalWithImpot = (TextView) findViewById(R.id.txtTotalWithImpot);
		txtNumber = (TextView) findViewById(R.id.txtNumber);

		setUpProfile();


		dialog = new Dialog(this, R.style.DialogCustomTheme);

		 Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/helvetica_bold.ttf");
		 btnSuivre.setTypeface(tf);
		 
		lvListe = (ListView)findViewById(R.id.lvListe);

        calendar = Calendar.getInstance();
        Year = calendar.get(Calendar.YEAR);
        Month = calendar.get(Calendar.MONTH);
        Day = calendar.get(Calendar.DAY_OF_MONTH);
        
        
        editAssurede = (EditText)findViewById(R.id.editAssurede);
        editTime = (EditText)findViewById(R.id.editTime);


		// Districts load first, and their onPostExecute starts GetOrderTask. The order is
		// therefore fetched only once the spinner has entries to select from.
		new DownloadJSON().execute();

		WorkaroundMapFragment mapFragment = ((WorkaroundMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map));
		// Keep the scroll view from stealing touch events while the map is dragged
		mapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
			@Override
			public void onTouch() {
				hsv.requestDisallowInterceptTouchEvent(true);


			}
		});

		// mMap is set only in onMapReady. GetOrderTask.onPostExecute asks for the map again
		// to draw the order's point.
		mapFragment.getMapAsync(this);
		
		
		// The date and time fields only display the order's creation moment and cannot be edited.
		editAssurede.setEnabled(false);
		editTime.setEnabled(false);


	}

	private void setUpProfile(){
		// The photo value is a server-relative path. An empty value skips loading, so the layout's
		// own image stays.
		String photo = getSharedPreferences("me", MODE_PRIVATE).getString("photo", "");
		String name= getSharedPreferences("me", MODE_PRIVATE).getString("name","");

		if (photo.length() >0){
			// Loads the photo as a 250x250 circle. The frame drawable serves as both the
			// placeholder and the fallback on error.
			Glide.with(this).load(Configs.BaseUrlServer +photo)
					.transform(new CircleTransform(this))

					.placeholder(R.drawable.cadre_photo)
					.override(250, 250)
					.error(R.drawable.cadre_photo)
					.into(imgProfile);
		}
		int status = getSharedPreferences("me", MODE_PRIVATE).getInt("status", 0);
		// A status of 0 shows the red check; any other value shows the green icon.
		if (status  == 0) {
			imgCheck.setImageResource(R.drawable.check_red);
		} else {
			imgCheck.setImageResource(R.drawable.icon_green);
		}

		txtName.setText(name);

		txtNumber.setText(mobile);
	}
	
	/**
	 * Like the other navigation methods here, it opens the target screen and finishes this one.
	 * onListClick and onChekoutClick open the same product list.
	 */
	public void onProductsClick(View v) {
		Intent i = new Intent(DetailsOrderActivity.this,
				ListProductsActivity.class);
		startActivity(i);
		finish();
	}
	
	public void onStepperClick(View v) {
		Intent i = new Intent(DetailsOrderActivity.this,
				ViewPagerStyle1Activity.class);
		startActivity(i);
		finish();
	}
	
	public void onFaqClick(View v) {
		Intent i = new Intent(DetailsOrderActivity.this,
				FqaActivity.class);
		startActivity(i);
		finish();
	}
	public void onAboutClick(View v) {
		Intent i = new Intent(DetailsOrderActivity.this,
				AboutActivity.class);
		startActivity(i);
		finish();
	}
	public void onTalabatClick(View v) {
		Intent i = new Intent(DetailsOrderActivity.this,
				OrdersActivity.class);
		startActivity(i);
		finish();
	}

	public void onListClick(View v) {
		Intent i = new Intent(DetailsOrderActivity.this,
				ListProductsActivity.class);
		startActivity(i);
		finish();
	}
	public void onChekoutClick(View v) {
		Intent i = new Intent(DetailsOrderActivity.this,
				ListProductsActivity.class);
		startActivity(i);
		finish();
	}


	/**
	 * Sizes the list to the full height of all its rows, so every row shows at once and the list
	 * does not need to scroll itself. One row view is recycled through each getView call and
	 * measured in turn. The dividers between rows are added on top: three 100px rows with a 2px
	 * divider give 300 + 2*2 = 304.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
	    ListAdapter listAdapter = listView.getAdapter();
	    if (listAdapter == null) {
	        // pre-condition
	        return;
	    }

	    int totalHeight = 0;
	    int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
	    View view = null;
	    for (int i = 0; i < listAdapter.getCount(); i++) {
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
	
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Set the map type to normal.
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.getUiSettings().setScrollGesturesEnabled(true);

        // Open the marker position in Google Maps
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				LatLng objLoc = marker.getPosition();
			    // The marker's coordinates become the query of a maps URL, which is opened with
			    // ACTION_VIEW.
			    String urlAddress = "http://maps.google.com/maps?q="+objLoc.latitude+","+objLoc.longitude+"()&iwloc=A&hl=es";
			    Intent intent = new
			    		Intent(Intent.ACTION_VIEW, Uri.parse(urlAddress));
			    startActivity(intent);
				// Returning false lets the map's default marker behaviour, centring and info
				// window, run as well.
				return false;
			}
        	
        });
    }



	/**
	 * The subtotal is the sum of buy_price times quantity. A 5% tax is added on top, and each
	 * figure is followed by the currency label. DecimalFormat "##.##" keeps at most two decimals
	 * and drops trailing zeros, so a subtotal of 30 shows "30", the tax "1.5" and the total
	 * "31.5".
	 */
	public void setTotalTexts(){
		double total = 0; 
		for (int i = 0; i < listProducts.size(); i++) {
			
			total+=(listProducts.get(i).getBuy_price()*listProducts.get(i).getQuantity());
		}
		txtTotal.setText(new DecimalFormat("##.##").format(total)+" ريال ");
		txtImpot.setText(new DecimalFormat("##.##").format(total*0.05)+" ريال ");
		txtTotalWithImpot.setText(new DecimalFormat("##.##").format(total*0.05 + total)+" ريال ");
	}




	/**
	 * Runs the order fetch again and refreshes every field from the new result.
	 */
	public void onMoutabaClick(View v) {
		new GetOrderTask().execute();
	}

	/**
	 * This class will handle the call to the remote server to get the cities to be shown in the spinner
	 */
	private class DownloadJSON extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog1;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog1 = new ProgressDialog(DetailsOrderActivity.this);
			progressDialog1.setMessage("الرجاء الانتظار ...");
			progressDialog1.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {
				// Any exception is ignored and listCountries keeps its previous value, which on
				// the first run is the empty initial list.
				listCountries = District.getAllDistricts();

			} catch (Exception e) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			progressDialog1.dismiss();

			if (!listCountries.isEmpty()) {
				String[] cities = new String[listCountries.size()];
				for (int i = 0; i < listCountries.size(); i++) {
					// Each spinner label is the city and the district name joined by two spaces,
					// kept in the same order as listCountries so positions match.
					cities[i] = listCountries.get(i).getCity() + "  " + listCountries.get(i).getname();
				}
				ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
						DetailsOrderActivity.this, R.layout.spinner_txt2, cities);
				spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_txt2);

				spinnerCountry.setAdapter(spinnerArrayAdapter);

			} else {
				Toast.makeText(DetailsOrderActivity.this, getResources().getString(R.string.noresult), Toast.LENGTH_LONG).show();
			}
			// Starts even when no districts loaded, so the order still shows. Only the district
			// selection then falls back to position 0.
			new GetOrderTask().execute();
		}
	}

	/**
	 * This class will handle the call to the remote server to get the details of a single order, selected by its ID and the user's mobile number
	 */
	class GetOrderTask extends AsyncTask<Void, Integer, Void> {
		private ProgressDialog progressDialog1;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog1 = new ProgressDialog(DetailsOrderActivity.this);
			progressDialog1.setMessage("الرجاء الانتظار ...");
			progressDialog1.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Depends on OrdersActivity.orderSelectedID having been set before this screen opened.
			order = Order.getOrderByID(mobile, OrdersActivity.orderSelectedID);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog1.cancel();

			if (order != null) {

				OrderDetailsAdapter adapter = new OrderDetailsAdapter(DetailsOrderActivity.this,
						order.getListProducts(), lvListe,false);
				lvListe.setAdapter(adapter);
				setListViewHeightBasedOnChildren(lvListe);
				// Stored for setTotalTexts, which runs at the end of this method.
				listProducts = order.getListProducts();

				textView1.setText(order.getId()+" - "+order.getStatus_name());
				// created_at is split on its space, so a "yyyy-MM-dd HH:mm:ss" value gives its
				// date part here and its time part in index 1.
				editAssurede.setText(order.getCreated_at().split(" ")[0]);
				String time =order.getCreated_at().split(" ")[1];
				SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date date = dateFormatter.parse(order.getCreated_at());
					// A time of 14:05:00 formats as "2:05 PM " with h:mm a. The replacements below
					// take effect only where the locale writes its markers as "a.m" or "p.m".
					SimpleDateFormat timeFormatter = new SimpleDateFormat("h:mm a ");
					String displayValue = timeFormatter.format(date);

					editTime.setText(displayValue.replace("p.m","مساء").replace("a.m","صباحا"));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				int position = 0;
				// Scans every district and keeps the last one whose id equals the order's
				// district_id: ids 4, 7, 9 with district_id 7 give position 1. With no match,
				// position stays 0, the first entry.
				for (int j = 0; j < listCountries.size(); j++) {
					Log.e("position1",order.getDistrict_id()+" "+listCountries.get(j).getId());
					if (listCountries.get(j).getId()  == order.getDistrict_id()) {
						Log.e("position1",position+"");
						position = j;
					}
				}
				Log.e("position2",position+"");
				spinnerCountry.setSelection(position);
				// Disabled because the district is shown for reference, not chosen here.
				spinnerCountry.setEnabled(false);



				double Latitude = order.getLat();
				double Longitude = order.getLon();
				final MarkerOptions markerOptions=new MarkerOptions();
				final LatLng latLng = new LatLng(Latitude, Longitude);
				markerOptions.position(latLng);
				markerOptions.draggable(true);
				markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
				// The map may still be loading, so the point is drawn once it is ready.
				((WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
					@Override
					public void onMapReady(GoogleMap googleMap) {
						googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
						// The camera jumps to the point first, then animates to zoom 10.5 over
						// 2000 ms.
						googleMap.animateCamera(CameraUpdateFactory.zoomTo(10.5f), 2000, null);
						googleMap.addMarker(markerOptions);
					}
				});

				// The follow button is shown only for status 0 or 1 and hidden for every other
				// status.
				if (order.getStatus() == 0 || order.getStatus() == 1){
					btnSuivre.setVisibility(View.VISIBLE);
				}
				else{
					btnSuivre.setVisibility(View.GONE);
				}

				setTotalTexts();
			}
		}
	}

}
