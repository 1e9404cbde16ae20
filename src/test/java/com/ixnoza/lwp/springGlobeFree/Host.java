package com.ixnoza.lwp.springGlobeFree;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the host's part for the wallpaper: starts Service, creates its engine on a Bitmap surface
 * and makes it visible.
 */
class Host {
	final Service service = Robolectric.setupService(Service.class);
	final BitmapSurfaceHolder surface;
	final WallpaperEngine engine;

	Host(int width, int height) {
		// The app's singletons outlive a test in Robolectric's sandbox.
		ReflectionHelpers.setStaticField(GlobeRenderer.class, "instance", null);
		Service.renderer = null;
		surface = new BitmapSurfaceHolder(width, height);
		engine = new WallpaperEngine(service) {
			@Override
			public SurfaceHolder getSurfaceHolder() {
				return surface;
			}
		};
		engine.onCreate(surface);
		engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, width, height);
		engine.onVisibilityChanged(true);
	}

	void resize(int width, int height) {
		surface.setFixedSize(width, height);
		engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, width, height);
	}

	int pixel(int x, int y) {
		engine.drawFrame();
		return surface.bitmap.getPixel(x, y);
	}
}
