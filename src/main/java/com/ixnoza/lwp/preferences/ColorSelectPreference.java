/*
 * Builds the preview images for a colour picker that shows solid colour swatches instead of
 * drawable images; the rest of the selection behaviour is inherited unchanged.
 */
package com.ixnoza.lwp.preferences;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.ixnoza.lwp.springGlobeFree.R;

public class ColorSelectPreference extends ImageSelectPreference
{

	public ColorSelectPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);

	}

	@Override
	protected Bitmap[] loadBitmaps()
	{
        Resources res = getContext().getResources();
        // The entries array holds colour integers here, not drawable references.
        TypedArray tableIds = res.obtainTypedArray(entriesResId);
        
        Bitmap[] bitmaps = new Bitmap[tableIds.length()];
        
        // The frame is decoded only for its size, so each swatch matches the frame overlay that
        // sits on top of it.
        Bitmap frame = BitmapFactory.decodeResource(res, R.drawable.b_frame);
        
        for(int i = 0; i < tableIds.length(); i++)
        {
        	// A missing or non-integer entry falls back to white.
        	int color = tableIds.getInteger(i, Color.WHITE);
        	Bitmap bm = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(),
        		    Bitmap.Config.ARGB_8888);
        	Canvas c = new Canvas(bm);
        	c.drawColor(color);
        	bitmaps[i] = bm;
        }

        tableIds.recycle();
        return bitmaps;

	}
}
