// Stand-in for Splunk MINT's Mint class, because that crash-reporting service is no longer served
// and its library cannot be had. Only the call the app makes is kept; the session reports nothing.
package com.splunk.mint;

import android.app.Application;

public final class Mint {

    private Mint() {
    }

    /** Starts a crash-reporting session that sends nothing anywhere. */
    public static void initAndStartSession(Application application, String apiKey) {
    }
}
