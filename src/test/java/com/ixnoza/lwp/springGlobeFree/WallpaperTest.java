/*
 * Robolectric tests run the wallpaper engine through a Host of a given size, draw frames, and
 * check the drawn bitmap against colours sampled from the packaged PNG assets. Helpers read asset
 * pixels, blend a colour under the glass pixel, measure how much of a rectangle matches a colour,
 * and send a horizontal swipe.
 */
package com.ixnoza.lwp.springGlobeFree;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	/** An asset's colour at (x, y). */
	static int art(String name, int x, int y) throws Exception {
		return BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open(name)).getPixel(x, y);
	}

	/** under seen through the globe's glass. */
	static int glass(int under) throws Exception {
		int g = art("globe2.png", 210, 210), a = Color.alpha(g);
		// Each channel is blended by the glass pixel's alpha in integer arithmetic; for example,
		// glass red 255 at alpha 51 over red 0 gives 255*51/255 = 51.
		return Color.rgb((Color.red(g) * a + Color.red(under) * (255 - a)) / 255,
				(Color.green(g) * a + Color.green(under) * (255 - a)) / 255,
				(Color.blue(g) * a + Color.blue(under) * (255 - a)) / 255);
	}

	/** Share of the pixels in [l,r)x[t,b) within 8 of colour c. */
	static float share(Bitmap bm, int l, int t, int r, int b, int c) {
		int n = 0;
		for (int x = l; x < r; x++)
			for (int y = t; y < b; y++) {
				int p = bm.getPixel(x, y);
				// A channel may differ by up to 8 either way, and alpha is not compared.
				n += Math.abs(Color.red(p) - Color.red(c)) <= 8 && Math.abs(Color.green(p) - Color.green(c)) <= 8
						&& Math.abs(Color.blue(p) - Color.blue(c)) <= 8 ? 1 : 0;
			}
		// An empty rectangle gives 0/0, which is NaN in float division; the 480x170 band has 81600
		// pixels, so 1 means every one matched.
		return n / (float) ((r - l) * (b - t));
	}

	static void swipe(Host h, int from, int to) {
		for (int a : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			h.engine.onTouchEvent(MotionEvent.obtain(0, 0, a, a == 0 ? from : to, 400, 0));
	}

	@Test
	public void drawsTheChosenSceneAndScrollsIt() throws Exception {
		Host h = new Host(480, 800);
		h.engine.drawFrame();
		Bitmap bm = h.surface.bitmap;
		int bg = art("bg1.png", 0, 0);
		assertEquals(1, share(bm, 0, 0, 480, 170, bg), 0);
		assertEquals(1, share(bm, 0, 610, 480, 800, art("table.png", 0, 0)), 0);
		assertEquals(1, share(bm, 180, 380, 300, 420, glass(art("deco1.png", 150, 50))), 0);
		assertTrue(share(bm, 180, 452, 295, 520, glass(art("obj1.png", 100, 100))) > .8);
		assertTrue(share(bm, 160, 200, 320, 340, glass(bg)) > .8);
		float flakesOnObject = 0;
		for (int i = 0; i < 10; i++) {
			Service.renderer.sphere.advance(500);
			h.engine.drawFrame();
			// White seen through the glass is summed over ten advanced frames, so it needs to
			// appear in only one of them.
			flakesOnObject += share(bm, 180, 452, 295, 520, glass(Color.WHITE));
		}
		assertTrue(flakesOnObject > 0);

		swipe(h, 400, 200);
		assertEquals(0.75f, Service.renderer.host.xOffset, 0);
		// An offsets change that arrives after a swipe must leave the offset set by the swipe.
		h.engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		assertEquals(0.75f, Service.renderer.host.xOffset, 0);
		h.engine.onOffsetsChanged(0.25f, 0, 0.25f, 0, 0, 0);
		swipe(h, 400, 200);
		assertEquals(0.25f, Service.renderer.host.xOffset, 0);
	}

	@Test
	public void settingsChangeReachesTheNextFrame() throws Exception {
		Host h = new Host(480, 800);
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		s.getSharedPreferences("com.ixnoza.lwp.springGlobe", 0).edit().putString("prefs_background_image", "2").commit();
		// The commit alone must raise the static refresh flag, before any frame is drawn.
		assertTrue(GlobeRenderer.needsRefresh);
		h.engine.drawFrame();
		assertEquals(1, share(h.surface.bitmap, 0, 0, 480, 170, art("bg2.png", 0, 0)), 0);
	}

	@Test
	public void resizeRedrawsAtTheNewSize() throws Exception {
		Host h = new Host(480, 800);
		h.resize(800, 480);
		h.engine.drawFrame();
		Bitmap bm = h.surface.bitmap;
		assertEquals(1, share(bm, 0, 290, 800, 480, art("table.png", 0, 0)), 0);
		assertEquals(1, share(bm, 0, 0, 180, 280, art("bg1.png", 0, 0)), 0);
		assertTrue(share(bm, 370, 140, 420, 190, glass(art("obj1.png", 100, 100))) > .8);
	}
}
