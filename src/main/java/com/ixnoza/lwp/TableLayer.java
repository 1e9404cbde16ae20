package com.ixnoza.lwp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixnoza.lwp.common.AppUtils;

/**
 * One image standing on the scene's bottom: horizontally centred and moved right by x, its bottom
 * y above the scene's bottom (both in design pixels). The table itself spans the scene's width.
 */
public class TableLayer extends Layer {
    protected int x;
    protected int y;
    protected Bitmap bitmap;
    protected Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public TableLayer(Scene scene, String assetFile, int x, int y) {
        super(scene, assetFile);
        this.x = x;
        this.y = y;
    }

    /**
     * Uses an image that is already at screen size instead of a file; null leaves nothing to draw.
     */
    public void setBitmap(Bitmap bitmap) {
        fileName = null;
        this.bitmap = bitmap;
        loaded = bitmap != null;
    }

    public void setFile(String file) {
        unload();
        fileName = file;
        if (fileName != null) {
            load();
        }
    }

    protected Bitmap scaleBitmap(Bitmap original) {
        return Bitmap.createScaledBitmap(original, scene.width, scene.scale(original.getHeight()), true);
    }

    @Override
    public void load() {
        if (fileName != null) {
            Bitmap original = AppUtils.loadAssetBitmap(scene.getContext(), fileName);
            bitmap = null;
            if (original != null) {
                bitmap = scaleBitmap(original);
                if (bitmap != original) {
                    original.recycle();
                }
            }
        }
        loaded = bitmap != null;
    }

    @Override
    public void unload() {
        bitmap = null;
        loaded = false;
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        float left = (scene.width - bitmap.getWidth()) / 2 + scene.scale(x);
        float top = scene.height - scene.scale(y) - bitmap.getHeight();
        canvas.drawBitmap(bitmap, left, top, paint);
    }
}
