// Stand-in for the analytics tracker's activity hooks (obfuscated name com.google.a.a.a.n):
// it logs activity starts and stops and hands out the shared tracker.
package com.google.a.a.a;

import android.app.Activity;
import android.util.Log;

public class n {
    private static final String TAG = "AnalyticsTracker";
    private static final n INSTANCE = new n();
    private static bm shared = null;

    private n() {
    }

    /** The shared instance. */
    public static n a() {
        return INSTANCE;
    }

    /** The shared tracker: the last one made by {@link ao#a(String)}, or one without a tracking id. */
    public static synchronized bm b() {
        if (shared == null) {
            shared = new bm(null);
        }
        return shared;
    }

    static synchronized void setShared(bm tracker) {
        shared = tracker;
    }

    /** An activity has started. */
    public void a(Activity activity) {
        Log.d(TAG, "activity start: " + (activity == null ? "null" : activity.getClass().getName()));
    }

    /** An activity has stopped. */
    public void b(Activity activity) {
        Log.d(TAG, "activity stop: " + (activity == null ? "null" : activity.getClass().getName()));
    }
}
