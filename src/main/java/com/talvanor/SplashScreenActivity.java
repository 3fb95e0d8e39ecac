/*
 * Shows a full-screen splash and, after three seconds, opens the product list if a network is
 * connected. Otherwise it shows a dialog that leads to Wi-Fi settings. The delayed check lives on
 * one Handler, so the stop and restart hooks can cancel it and schedule it again.
 */
package com.talvanor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;

public class SplashScreenActivity extends Activity {

    private static final String TAG = SplashScreenActivity.class.getSimpleName();
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * Created on the main thread, so the delayed check runs there and may start activities and
     * show dialogs.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash_screen);
        wait3S();
    }

    // A screen left within the three seconds drops its wait; coming back, from the network
    // settings too, waits and checks again.
    @Override
    protected void onStop() {
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        wait3S();
    }

    /**
     * Each call queues exactly one check, so only a later onRestart schedules the next attempt.
     */
    private void wait3S() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isConnected(SplashScreenActivity.this)) {
                    Intent i = new Intent(SplashScreenActivity.this, ListProductsActivity.class);
                    startActivity(i);
                    // Zero animations replace the default transition into the product list.
                    overridePendingTransition(0,0);
                    finish();
                }

            }
        }, 3000);
    }

    /**
     * Wi-Fi connected gives true; otherwise a connected mobile network gives true. With neither,
     * it shows the settings dialog before returning false, so calling it has a visible side
     * effect.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            // connected over wifi
        } else {
            NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (activeNetwork != null && activeNetwork.isConnected()) {
                return true;
            } else {
                showDialog();
                return false;
            }

        }
        return true;
    }

    public void showDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("الرجاء التثبت من الانترنت")
                .setCancelable(false)
                .setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // The dialog cannot be cancelled, so this button is the only way out.
                        // Leaving for settings stops the activity, and coming back retries the
                        // check.
                        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }


}
