/*
 * Starts OpenActivity and SettingsActivity under Robolectric, draws each one's window into a
 * 480x800 bitmap and saves it as a PNG in target/app-run. Between the two screens it draws three
 * frames through a Host of the same size and saves each frame's surface bitmap.
 */
package com.ixnoza.lwp.springGlobeFree;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as Android would and writes its screens and wallpaper frames to target/app-run. */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
	static final File DIR = new File("target/app-run");

	static void save(Bitmap b, String name) throws Exception {
		DIR.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(DIR, name))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void screen(Class<? extends Activity> c, String name) throws Exception {
		// setup() takes the activity through create, start and resume, so its views exist before
		// they are drawn.
		Activity a = Robolectric.buildActivity(c).setup().get();
		for (int i = 0; i < 20; i++) { // the app's threads post their results to the main looper
			// Twenty rounds of 100 ms give those threads about two seconds before each idle runs
			// what they posted.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View v = a.getWindow().getDecorView();
		// The decor view is measured and laid out by hand at exactly 480x800, so its drawing fills
		// the bitmap.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		save(b, name);
	}

	@Test
	public void run() throws Exception {
		Host.reset();
		screen(OpenActivity.class, "open_activity.png");
		Host host = new Host(480, 800);
		for (int i = 1; i <= 3; i++) {
			Thread.sleep(300);
			host.engine.drawFrame();
			save(host.surface.bitmap, "frame" + i + ".png");
		}
		screen(SettingsActivity.class, "settings_activity.png");
	}
}
