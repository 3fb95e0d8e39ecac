/*
 * Shows the app's contact details, fetched in the background, and routes taps to other screens.
 * onCreate binds the views and starts a GetAboutTask. The task shows a wait dialog, loads the
 * details into the shared about field off the main thread, and then, on the main thread, fills the
 * text views and gives the four social buttons their click listeners. The navigation methods start
 * other activities; all of them except onFaqClick also finish this one.
 */
package com.talvanor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvanor.model.About;

public class AboutActivity extends
		AppCompatActivity{

	TextView txtName;
	TextView txtAdress;
	TextView txtEmail;
	TextView txtPhone;
	TextView txtMobile;
	TextView txtDesc;
	TextView txttoll_free;
	TextView txtfax;
	TextView txtwebsite;

	ImageButton imgFAcebook;
	ImageButton imgSnapshat;
	ImageButton imgTwitter;
	ImageButton imgInstagram;


	/**
	 * Written by GetAboutTask on its background thread, then read in onPostExecute and in the
	 * social button listeners; it stays null if the fetch returns nothing.
	 */
	About about;
	TextView txtFQA;
	/**
	 * Kept as a field so onDestroy can cancel it and reach its progress dialog.
	 */
	GetAboutTask getAboutTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
		setContentView(R.layout.activity_about);

		txttoll_free = (TextView) findViewById(R.id.txttoll_free);
		txtfax = (TextView) findViewById(R.id.txtfax);
		txtwebsite = (TextView) findViewById(R.id.txtwebsite);

		txtName = (TextView) findViewById(R.id.txtName);
		txtAdress = (TextView) findViewById(R.id.txtAdress);
		txtEmail = (TextView) findViewById(R.id.txtEmail);
		txtPhone = (TextView) findViewById(R.id.txtPhone);
		txtMobile = (TextView) findViewById(R.id.txtMobile);
		txtDesc = (TextView) findViewById(R.id.txtDesc);

		imgFAcebook = (ImageButton) findViewById(R.id.imgFAcebook);
		imgSnapshat = (ImageButton) findViewById(R.id.imgSnapshat);
		imgTwitter = (ImageButton) findViewById(R.id.imgTwitter);
		imgInstagram = (ImageButton) findViewById(R.id.imgInstagram);

		txtFQA = (TextView) findViewById(R.id.txtFQA);
		// onFaqClick takes no View, so it is wired here rather than from the layout.
		txtFQA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFaqClick();
			}
		});

		// A new fetch starts on every onCreate, including after a configuration change.
		getAboutTask = new GetAboutTask();
		getAboutTask.execute();
	}

	// A fetch still running when the screen goes is cancelled, and its dialog closed with it.
	@Override
	protected void onDestroy() {
		getAboutTask.cancel(true);
		getAboutTask.progressDialog1.dismiss();
		super.onDestroy();
	}

	/**
	 *	This method will open activity stepper
	 */
	public void onStepperClick(View v) {
		// The View parameter fits the signature a layout onClick attribute needs. finish() makes
		// the new screen replace this one, so Back does not return here.
		Intent i = new Intent(AboutActivity.this,
				ViewPagerStyle1Activity.class);
		startActivity(i);
		finish();
	}
	/**
	 *	This method will open activity FQA
	 */
	public void onFaqClick() {
		// Unlike the other navigation methods, this one does not call finish(), so Back from the
		// FAQ returns to this screen.
		Intent i = new Intent(AboutActivity.this, FqaActivity.class);
		startActivity(i);
	}
	/**
	 *	This method will open activity Orders
	 */
	public void onTalabatClick(View v) {
		Intent i = new Intent(AboutActivity.this,
				OrdersActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 *	This method will open the developer's web page
	 */
	public void onHitClick(View v) {
		String url = "https://www.developer.example/";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	/**
	 *	This method will open list products
	 */
	public void onProductsClick(View v) {
		Intent i = new Intent(AboutActivity.this,
				ListProductsActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * This class will handle the call to the remote server to get the about details to be shown in the page
	 */
	class GetAboutTask extends AsyncTask<Void, Integer, Void> {
		private ProgressDialog progressDialog1;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog1 = new ProgressDialog(AboutActivity.this);
			progressDialog1.setMessage("الرجاء الانتظار ...");
			progressDialog1.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			about = About
					.getAbout();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// When about is null, the text views keep their layout text and the social buttons get
			// no listeners, so tapping them does nothing.
			progressDialog1.cancel();
			if (about != null) {
				txtName.setText(about.getApp_name());
				txtAdress.setText(about.getAddress());
				txtEmail.setText(about.getEmail());
				txtPhone.setText(about.getPhone());
				txtMobile.setText(about.getMobile());
				txttoll_free.setText(about.getToll_free());
				txtfax.setText(about.getFax());
				txtwebsite.setText(about.getWebsite());


				// Working hours and payment methods share one view, separated by a blank line.
				txtDesc.setText(about.getWork_time()+"\n\n"+about.getPayment_method());


				imgFAcebook.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_VIEW);

						if (!about.getFacebook().contains("http")){
							about.setFacebook("http://"+about.getFacebook()+".com");
						}
						i.setData(Uri.parse(about.getFacebook()));
						startActivity(i);
					}
				});


				imgSnapshat.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {



						if (!about.getSnapshat().contains("http")){
							about.setSnapshat("http://"+about.getSnapshat()+".com");
						}
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(about.getSnapshat()));
						startActivity(i);
					}
				});


				imgTwitter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {



						Intent i = new Intent(Intent.ACTION_VIEW);

						// Same wrap-once rule, applied to the third link.
						if (!about.getTwitter().contains("http")){
							about.setTwitter("http://"+about.getTwitter()+".com");
						}
						i.setData(Uri.parse(about.getTwitter()));
						startActivity(i);
					}
				});

				imgInstagram.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Same wrap-once rule, applied to the fourth link.
						if (!about.getInstagram().contains("http")){
							about.setInstagram("http://"+about.getInstagram()+".com");
						}
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(about.getInstagram()));
						startActivity(i);
					}
				});
			}
		}
	}

}
