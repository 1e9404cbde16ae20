package com.ixnoza.lwp;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * The background, scaled to the scene's height and scrolled sideways by the scene's xOffset.
 */
public class ThemeLayer extends TableLayer {
    public boolean dithered = true;

    public ThemeLayer(Scene scene, String assetFile) {
        super(scene, assetFile, 0, 0);
    }

    @Override
    protected Bitmap scaleBitmap(Bitmap original) {
        // fit the height; an image that would then be narrower than the scene fits the width
        float factor = Math.max((float) scene.height / original.getHeight(),
                (float) scene.width / original.getWidth());
        return Bitmap.createScaledBitmap(original, Math.round(original.getWidth() * factor),
                Math.round(original.getHeight() * factor), true);
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        paint.setDither(dithered);
        float left = -(bitmap.getWidth() - scene.width) * scene.xOffset;
        float top = (scene.height - bitmap.getHeight()) / 2;
        canvas.drawBitmap(bitmap, left, top, paint);
    }
}
