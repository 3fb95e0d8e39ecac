/*
 * Application subclass that starts a Mint session when the app process starts and keeps one int,
 * forceSignal, with a getter and a setter.
 */
package com.talvanor;

import android.app.Application;

import com.splunk.mint.Mint;

public class MyApplication extends Application {
    private int forceSignal;

    @Override
    public void onCreate() {
        super.onCreate();
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
    }

    public int getForceSignal() {
        return forceSignal;
    }

    public void setForceSignal(int forceSignal) {
        this.forceSignal = forceSignal;
    }
}
