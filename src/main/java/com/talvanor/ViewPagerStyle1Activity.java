/*
 * On creation the activity finds the pager, then starts one GetBannersTask. The task shows a
 * progress dialog, fetches banners on a background thread, and on the UI thread builds the pager
 * adapter and dots indicator from the result. The task and its dialog are kept in fields so
 * onDestroy can cancel the task and dismiss the dialog.
 */
package com.talvanor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.talvanor.adapter.ViewPagerAdapter;
import com.talvanor.model.Banners;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows the banners loaded by GetBannersTask in a ViewPager with a dots indicator. The click
 * handlers open other screens and close this one.
 */
public class ViewPagerStyle1Activity extends FragmentActivity {
	private ViewPager _mViewPager;
	private ViewPagerAdapter _adapter;
	/**
	 * Empty until the background task swaps in the result of Banners.getBanners(). Only read on the
	 * UI thread in onPostExecute.
	 */
	ArrayList<Banners> listBanners=new ArrayList<Banners>();
	/**
	 * Created in onCreate and read again in onDestroy; its progressDialog1 field is only assigned
	 * once onPreExecute has run.
	 */
	GetBannersTask getBannersTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setUpView();


		getBannersTask=new GetBannersTask();
		getBannersTask.execute();

	}

	// A fetch still running when the screen goes is cancelled, and its dialog closed with it.
	@Override
	protected void onDestroy() {
		getBannersTask.cancel(true);
		getBannersTask.progressDialog1.dismiss();
		super.onDestroy();
	}
	private void setUpView(){
		_mViewPager = (ViewPager) findViewById(R.id.viewPager);

	}
	/**
	 * Installs a page-change listener whose three callbacks do nothing.
	 */
	private void setTab(){
		_mViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
	}



	public void onFaqClick(View v) {
		Intent i = new Intent(ViewPagerStyle1Activity.this, FqaActivity.class);
		startActivity(i);
		// Calling finish() after startActivity takes this screen off the back stack, so Back from
		// the new screen does not come here; the other click handlers do the same.
		finish();

	}

	public void onAboutClick(View v) {
		Intent i = new Intent(ViewPagerStyle1Activity.this, AboutActivity.class);
		startActivity(i);
		finish();

	}

	public void onTalabatClick(View v) {
		Intent i = new Intent(ViewPagerStyle1Activity.this, OrdersActivity.class);
		startActivity(i);
		finish();

	}
	public void onProductsClick(View v) {
		Intent i = new Intent(ViewPagerStyle1Activity.this, ListProductsActivity.class);
		startActivity(i);
		finish();

	}
	public void onStepperClick(View v) {
		// Starts a new instance of this same activity and finishes the current one, so the banners
		// are fetched again from scratch.
		Intent i = new Intent(ViewPagerStyle1Activity.this, ViewPagerStyle1Activity.class);
		startActivity(i);
		finish();

	}
	class GetBannersTask extends AsyncTask<Void,Integer,Void>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog1= new ProgressDialog(ViewPagerStyle1Activity.this);
			progressDialog1.setMessage("الرجاء الانتظار ...");
			progressDialog1.show();
		}


		private ProgressDialog progressDialog1;
		@Override
		protected Void doInBackground(Void... params) {

			// Runs off the UI thread and replaces the list reference with the fetched one, rather
			// than filling the existing list.
			listBanners= Banners.getBanners();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog1.cancel();

			Log.e("listBanners",listBanners.size()+" ttt");

			// With no banners the pager is left without an adapter and the indicator is never
			// bound.
			if(!listBanners.isEmpty()){
				// The list is reversed and the pager opened on its last index, so the page shown
				// first is the first banner from getBanners; for example [A,B,C] becomes [C,B,A]
				// and page 2 shows A.
				Collections.reverse(listBanners);
				DotsIndicator dotsIndicator = (DotsIndicator) findViewById(R.id.dots_indicator);
				_adapter = new ViewPagerAdapter(ViewPagerStyle1Activity.this, getSupportFragmentManager(),listBanners);
				_mViewPager.setAdapter(_adapter);
				_mViewPager.setCurrentItem(listBanners.size()-1);
				// Bound after the adapter is set, so the indicator has pages to draw dots for.
				dotsIndicator.setViewPager(_mViewPager);

				setTab();



			}
		}

	}




}
