// Stand-in for the analytics sessions and events library (obfuscated name com.a.a.a):
// it only logs session starts, session ends and events.
package com.a.a;

import android.content.Context;
import android.util.Log;

public final class a {
    private static final String TAG = "AnalyticsSessions";

    private a() {
    }

    /** Starts a session for the given context with the given API key. */
    public static void a(Context context, String apiKey) {
        Log.d(TAG, "session start: " + name(context) + " key=" + apiKey);
    }

    /** Ends the session of the given context. */
    public static void a(Context context) {
        Log.d(TAG, "session end: " + name(context));
    }

    /** Records a named event. */
    public static void a(String event) {
        Log.d(TAG, "event: " + event);
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getName();
    }
}
