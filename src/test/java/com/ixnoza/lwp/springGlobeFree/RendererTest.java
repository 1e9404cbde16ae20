/*
 * Checks GlobeRenderer's drawing through a 480x800 Host: stopped flakes settling on the lower
 * glass and staying still, a refresh applying changed object, decoration, quantity and swipe
 * preferences, and the inserted object reloading on resize or falling back to entry 2 once its
 * file is gone. Fields initialise per test instance in order, so g is read after the Host
 * constructor has created the renderer.
 */
package com.ixnoza.lwp.springGlobeFree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixnoza.lwp.springGlobeFree.WallpaperTest.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RendererTest {
	Host h = new Host(480, 800);
	GlobeRenderer g = Service.renderer;
	Context app = h.service.getApplicationContext();

	Bitmap frame() {
		h.engine.drawFrame();
		// A copy is needed because the surface bitmap is redrawn in place; sameAs needs
		// independent snapshots.
		return h.surface.bitmap.copy(Bitmap.Config.ARGB_8888, false);
	}

	void put(String key, String value) {
		app.getSharedPreferences("com.ixnoza.lwp.springGlobe", 0).edit().putString(key, value).commit();
	}

	@Test
	public void stoppedFlakesSettleOnTheGlassRunningOnesMove() throws Exception {
		int flake = glass(Color.WHITE);
		g.stop();
		// Advances the stopped scene long enough for flakes to settle; a further 5000 must change
		// nothing.
		g.sphere.advance(60000);
		Bitmap a = frame();
		g.sphere.advance(5000);
		Bitmap b = frame();
		assertTrue(a.sameAs(b));
		// No flake colour is expected in the upper band (y 190-500) and some in the lower one (y
		// 500-600).
		assertEquals(0, share(b, 40, 190, 440, 500, flake), 0);
		assertTrue(share(b, 40, 500, 440, 600, flake) > 0);
		// Setting state "1" starts the flakes again, so the next frame must differ.
		g.setSceneState("1");
		g.sphere.advance(1000);
		assertFalse(b.sameAs(frame()));
	}

	@Test
	public void refreshShowsTheChangedPreferences() throws Exception {
		put("prefs_object_image", "3");
		put("prefs_decoration_image", "1");
		put("pref_key_swipe", "0");
		// A quantity of 0 leaves no flakes, which the white-share check below relies on.
		app.getSharedPreferences("com.ixnoza.lwp.springGlobe", 0).edit().putInt("prefs_flake_quantity", 0).commit();
		swipe(h, 400, 200);
		g.refresh();
		Bitmap b = frame();
		assertTrue(share(b, 190, 380, 290, 520, glass(art("obj2.png", 100, 100))) > .99);
		assertEquals(1, share(b, 100, 392, 130, 408, glass(art("bg1.png", 0, 0))), 0);
		assertEquals(0, share(b, 40, 190, 440, 600, glass(Color.WHITE)), 0);
		swipe(h, 400, 200);
		h.engine.onOffsetsChanged(0.25f, 0, 0.25f, 0, 0, 0);
		assertEquals(0.5f, g.host.xOffset, 0);
	}

	@Test
	public void growingOrRefreshingReloadsTheInsertedObjectOrResetsIt() throws Exception {
		try (InputStream in = app.getAssets().open("obj2.png");
				OutputStream out = app.openFileOutput("springGlobeTempFile.png", 0)) {
			// Copies obj2.png in as the inserted image so object entry 1 has a file to load.
			in.transferTo(out);
		}
		put("prefs_object_image", "1");
		g.refresh();
		// Resizing reloads the inserted object; its region moves with the larger frame.
		h.resize(600, 1000);
		Bitmap b = frame();
		assertTrue(share(b, 200, 570, 395, 650, glass(art("obj2.png", 100, 100))) > .8);
		assertEquals(1, share(b, 0, 760, 600, 1000, art("table.png", 0, 0)), 0);
		// Without the file, the next resize is expected to fall back to obj1.png and store "2".
		app.deleteFile("springGlobeTempFile.png");
		h.resize(720, 1200);
		b = frame();
		assertTrue(share(b, 290, 680, 420, 780, glass(art("obj1.png", 100, 100))) > .8);
		assertEquals("2", app.getSharedPreferences("com.ixnoza.lwp.springGlobe", 0).getString("prefs_object_image", ""));
		// Choosing entry 1 again with no file still shows obj1.png.
		put("prefs_object_image", "1");
		g.refresh();
		assertTrue(share(frame(), 290, 680, 420, 780, glass(art("obj1.png", 100, 100))) > .8);
	}
}
