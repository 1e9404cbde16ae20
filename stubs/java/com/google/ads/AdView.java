// Stand-in for the ads library's banner view (com.google.ads.AdView): fetches nothing and,
// once loaded, draws a plain coloured box with the word "Ad".
package com.google.ads;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdView extends View implements Ad {
    private static final String TAG = "AdsStandIn";
    private final AdSize size;
    private final String unitId;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean loaded = false;

    public AdView(Activity activity, AdSize size, String unitId) {
        super(activity);
        this.size = size;
        this.unitId = unitId;
        Log.d(TAG, "banner " + size + " for unit " + unitId);
    }

    /** Loads the banner: it succeeds at once and is drawn on the main thread afterwards. */
    public void a(AdRequest request) {
        Log.d(TAG, "banner load for unit " + unitId);
        // The request argument is never read, whereas the library's load uses it to fetch an ad
        // over the network.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                Log.d(TAG, "banner loaded for unit " + unitId);
                invalidate();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(size.width * density), widthMeasureSpec),
                resolveSize(Math.round(size.height * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!loaded) {
            return;
        }
        canvas.drawColor(Color.rgb(0x40, 0x60, 0x90));
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getHeight() * 0.5f);
        canvas.drawText("Ad", getWidth() / 2f, getHeight() / 2f - (paint.ascent() + paint.descent()) / 2f, paint);
    }
}
