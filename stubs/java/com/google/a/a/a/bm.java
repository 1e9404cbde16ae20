// Stand-in for the analytics tracker (obfuscated name com.google.a.a.a.bm):
// it logs the events it is given.
package com.google.a.a.a;

import android.util.Log;

public class bm {
    private static final String TAG = "AnalyticsTracker";
    private final String trackingId;

    bm(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Sends an event. */
    public void a(String category, String action, String label, Long value) {
        Log.d(TAG, "event [" + trackingId + "]: " + category + " / " + action + " / " + label + " / " + value);
    }
}
