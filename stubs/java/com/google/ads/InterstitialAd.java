// Stand-in for the ads library's full-screen ad (com.google.ads.InterstitialAd): fetches nothing;
// a shown ad is a plain coloured full-screen dialog with the word "Ad", dismissed by a tap.
package com.google.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class InterstitialAd implements Ad {
    private static final String TAG = "AdsStandIn";
    private final Activity activity;
    private final String unitId;
    private AdListener listener = null;
    private boolean ready = false;

    public InterstitialAd(Activity activity, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
        Log.d(TAG, "interstitial for unit " + unitId);
    }

    /** Loads the ad: it succeeds at once; the listener hears of it on the main thread afterwards. */
    public void a(AdRequest request) {
        Log.d(TAG, "interstitial load for unit " + unitId);
        ready = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(InterstitialAd.this);
                }
            }
        });
    }

    /** Sets the listener. */
    public void a(AdListener listener) {
        this.listener = listener;
    }

    /** Whether the ad has loaded and can be shown. */
    public boolean a() {
        return ready;
    }

    /** Shows the ad as a full-screen placeholder; a tap dismisses it. */
    public void b() {
        if (!ready) {
            Log.d(TAG, "interstitial not shown: not loaded");
            return;
        }
        ready = false;
        Log.d(TAG, "interstitial shown for unit " + unitId);
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView text = new TextView(activity);
        text.setText("Ad");
        text.setTextSize(48);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setBackgroundColor(Color.rgb(0x40, 0x60, 0x90));
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(text);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                Log.d(TAG, "interstitial dismissed for unit " + unitId);
                if (listener != null) {
                    listener.c(InterstitialAd.this);
                }
            }
        });
        dialog.show();
        if (listener != null) {
            listener.b(this);
        }
    }
}
