// Stand-in for the analytics tracker factory (obfuscated name com.google.a.a.a.ao):
// it makes logging trackers for tracking ids.
package com.google.a.a.a;

import android.content.Context;
import android.util.Log;

public class ao {
    private static final String TAG = "AnalyticsTracker";
    private static ao instance = null;

    private ao() {
    }

    /** The factory for the given context. */
    public static synchronized ao a(Context context) {
        if (instance == null) {
            instance = new ao();
        }
        return instance;
    }

    /** A tracker for the given tracking id; it also becomes the shared one of {@link n#b()}. */
    public bm a(String trackingId) {
        Log.d(TAG, "tracker for id " + trackingId);
        bm tracker = new bm(trackingId);
        n.setShared(tracker);
        return tracker;
    }
}
