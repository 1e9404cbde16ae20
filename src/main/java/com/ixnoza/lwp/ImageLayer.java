package com.ixnoza.lwp;

import android.graphics.Bitmap;

/**
 * An image that stands on the table, drawn at its own scaled size.
 */
public class ImageLayer extends TableLayer {

    public ImageLayer(Scene scene, String assetFile, int x, int y) {
        super(scene, assetFile, x, y);
    }

    @Override
    protected Bitmap scaleBitmap(Bitmap original) {
        return Bitmap.createScaledBitmap(original, scene.scale(original.getWidth()), scene.scale(original.getHeight()), true);
    }
}
