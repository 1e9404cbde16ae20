package com.ixnoza.lwp.springGlobeFree;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import com.ixnoza.lwp.common.RemoteSettingsManager;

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
		reset();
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

	/**
	 * The app's singletons outlive a test in Robolectric's sandbox: start each test afresh.
	 */
	static void reset() {
		ReflectionHelpers.setStaticField(GlobeRenderer.class, "instance", null);
		ReflectionHelpers.setStaticField(RemoteSettingsManager.class, "instance", new RemoteSettingsManager());
		Service.renderer = null;
		GlobeRenderer.needsRefresh = false;
		SettingsActivity.popupWindow = null;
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
