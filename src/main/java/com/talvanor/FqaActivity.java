/*
 * Shows the shop's questions and answers as a two-line list. onCreate starts a GetFaqsTask at
 * once. The task shows a progress dialog, fetches the list through Faq.getFaqs off the main thread
 * into listFaqs, then builds one question/answer map per entry and binds the maps to lvListe. Each
 * of the four click handlers opens another screen and finishes this one, so this screen is not
 * kept behind it.
 */
package com.talvanor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.talvanor.model.Faq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The questions asked most, each with its answer, fetched from the server.
 */
public class FqaActivity extends AppCompatActivity {

	ListView lvListe;
	ArrayList<Faq> listFaqs = new ArrayList<Faq>();
	GetFaqsTask getFaqsTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_fqa);
		lvListe = (ListView) findViewById(R.id.lvListe);
		// The task is kept in a field so onDestroy can cancel it and close its dialog.
		getFaqsTask = new GetFaqsTask();
		getFaqsTask.execute();
	}

	// A fetch still running when the screen goes is cancelled, and its dialog closed with it.
	@Override
	protected void onDestroy() {
		// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the list is never
		// bound to a screen that is already gone.
		getFaqsTask.cancel(true);
		getFaqsTask.progressDialog1.dismiss();
		super.onDestroy();
	}

	public void onProductsClick(View v) {
		startActivity(new Intent(this, ListProductsActivity.class));
		finish();
	}

	public void onStepperClick(View v) {
		startActivity(new Intent(this, ViewPagerStyle1Activity.class));
		finish();
	}

	public void onAboutClick(View v) {
		startActivity(new Intent(this, AboutActivity.class));
		finish();
	}

	public void onTalabatClick(View v) {
		startActivity(new Intent(this, OrdersActivity.class));
		finish();
	}

	class GetFaqsTask extends AsyncTask<Void, Integer, Void> {
		private ProgressDialog progressDialog1;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog1 = new ProgressDialog(FqaActivity.this);
			progressDialog1.setMessage("الرجاء الانتظار ...");
			progressDialog1.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Faq.getFaqs gives an empty list rather than null when the fetch fails, so the loop
			// below then simply shows no rows.
			listFaqs = Faq.getFaqs();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog1.cancel();
			// Each map is one row. The keys "question" and "answer" must match the from-array
			// given to SimpleAdapter, which puts them in text1 and text2 of the built-in two-line
			// layout.
			ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Faq faq : listFaqs) {
				Map<String, String> row = new HashMap<String, String>();
				row.put("question", faq.getQuestion());
				row.put("answer", faq.getAnswer());
				rows.add(row);
			}
			lvListe.setAdapter(new SimpleAdapter(FqaActivity.this, rows, android.R.layout.simple_list_item_2,
					new String[]{"question", "answer"}, new int[]{android.R.id.text1, android.R.id.text2}));
		}
	}
}
