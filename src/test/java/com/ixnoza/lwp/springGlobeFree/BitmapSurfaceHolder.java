/*
 * Gives the wallpaper engine a SurfaceHolder backed by an ARGB_8888 Bitmap, so every frame it
 * locks and draws lands in memory that tests read pixel by pixel. setFixedSize replaces the bitmap
 * and the frame rect together, both lockCanvas overloads wrap the current bitmap,
 * unlockCanvasAndPost only counts posts, and the other callbacks do nothing.
 */
package com.ixnoza.lwp.springGlobeFree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * The host's surface, which Robolectric lacks: a Bitmap that the engine's frames are drawn into.
 */
class BitmapSurfaceHolder implements SurfaceHolder {
	Bitmap bitmap;
	final Rect frame = new Rect();
	int posted = 0;

	BitmapSurfaceHolder(int width, int height) {
		setFixedSize(width, height);
	}

	public void setFixedSize(int width, int height) {
		// A resize swaps in a new blank bitmap, so a canvas locked before it still draws into the
		// old one.
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		frame.set(0, 0, width, height);
	}

	public Canvas lockCanvas() {
		return new Canvas(bitmap);
	}

	/**
	 * The dirty rect is ignored; the whole bitmap is always drawable.
	 */
	public Canvas lockCanvas(Rect dirty) {
		return lockCanvas();
	}

	public void unlockCanvasAndPost(Canvas canvas) {
		posted++;
	}

	public Rect getSurfaceFrame() {
		return frame;
	}

	public void addCallback(Callback callback) {
	}

	public void removeCallback(Callback callback) {
	}

	public boolean isCreating() {
		return false;
	}

	public void setType(int type) {
	}

	public void setSizeFromLayout() {
	}

	public void setFormat(int format) {
	}

	public void setKeepScreenOn(boolean screenOn) {
	}

	public Surface getSurface() {
		return null;
	}
}
