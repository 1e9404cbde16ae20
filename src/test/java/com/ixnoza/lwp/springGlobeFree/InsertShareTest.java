/*
 * Drives the settings screen's image flows end to end: picking a gallery image, handing it to a
 * crop activity, storing the masked result and seeing it drawn in the globe, the stop when no crop
 * app resolves, and sharing the drawn frame as a JPEG and a three-frame GIF. Host renders the
 * wallpaper into its Bitmap while SettingsActivity runs under Robolectric's shadows, which record
 * started activities and let results be fed back through receiveResult. Colour checks use the
 * share, glass and art helpers from WallpaperTest and near from SettingsScreenTest.
 */
package com.ixnoza.lwp.springGlobeFree;

import static com.ixnoza.lwp.springGlobeFree.SettingsPopupAdsTest.open;
import static com.ixnoza.lwp.springGlobeFree.SettingsPopupAdsTest.popup;
import static com.ixnoza.lwp.springGlobeFree.SettingsScreenTest.*;
import static com.ixnoza.lwp.springGlobeFree.WallpaperTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.*;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.preference.Preference;
import java.io.*;
import javax.imageio.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class InsertShareTest {
	/**
	 * Registering an activity for this action is what lets the flow go past the pick step; the
	 * second test leaves it out.
	 */
	static final String CROP = "com.android.camera.action.CROP";

	/** Share of the object's middle, (200,480)-(280,530) on 480x800, showing colour c in the glass; flakes cover some. */
	static float object(Host h, int c) throws Exception {
		// pixel draws a frame first, so the bitmap holds the current scene before share reads it.
		h.pixel(0, 0);
		return share(h.surface.bitmap, 200, 480, 280, 530, glass(c));
	}

	@Test
	public void ownImageIsPickedCroppedMaskedAndDrawnAsObject() throws Exception {
		Host h = new Host(480, 800);
		SettingsActivity a = open();
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "crop";
		ri.activityInfo.name = "crop.Crop";
		// Without this resolver the pick result would end in the toast checked by the next test.
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(CROP).setType("image/*"), ri);
		tap(row(a, OBJ), OBJ, 1);
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, r.intent.getAction());
		assertEquals(3, r.requestCode);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Feeding the picked content URI back is what makes the activity start the crop with that
		// URI as data.
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(picked));
		r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CROP, r.intent.getAction());
		assertEquals(picked, r.intent.getData());
		assertEquals(2, r.requestCode);
		File out = new File(Environment.getExternalStorageDirectory(), "temporary_holder.jpg");
		assertEquals(Uri.fromFile(out), r.intent.getParcelableExtra("output"));
		// Writes what a crop app would return: a solid 100x100 JPEG of colour c at the output
		// path.
		int c = 0xff2040e0;
		Bitmap img = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		img.eraseColor(c);
		try (OutputStream o = new FileOutputStream(out)) {
			img.compress(Bitmap.CompressFormat.JPEG, 95, o);
		}
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent());
		// The stored PNG is masked: a corner pixel is expected fully transparent (0) while the
		// centre keeps c opaque; near allows for JPEG error.
		Bitmap saved = BitmapFactory.decodeStream(a.openFileInput("springGlobeTempFile.png"));
		assertEquals(0, saved.getPixel(2, 2));
		near(c, saved.getPixel(100, 100));
		assertEquals(255, Color.alpha(saved.getPixel(100, 100)));
		// The temporary crop file on external storage must be gone once the image is stored.
		assertFalse(out.exists());
		assertTrue(object(h, c) > 0.8);
	}

	/** Without a crop app the flow stops with a toast; without the saved image the object falls back to entry 2. */
	@Test
	public void noCropAppStopsAndMissingImageResetsObject() throws Exception {
		// Only the singletons are reset here; the Host is built after the failed flow.
		Host.reset();
		SettingsActivity a = open();
		tap(row(a, OBJ), OBJ, 1);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// No crop activity is started, so the flow ends after the pick.
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertEquals("Can not find image crop app", ShadowToast.getTextOfLatestToast());
		// After the Host starts without a stored image, the object preference is expected to be 2
		// and the frame to show obj1.png.
		Host h = new Host(480, 800);
		assertEquals("2", prefs().getString(OBJ, null));
		assertTrue(object(h, art("obj1.png", 100, 100)) > 0.8);
	}

	/** Clicks a button of the send_screenshot popup; returns the file the chooser's SEND carries. */
	static File send(SettingsActivity a, int button, String name) throws Exception {
		Preference p = a.findPreference("send_screenshot");
		p.getOnPreferenceClickListener().onPreferenceClick(p);
		press(button);
		// Polls up to 300 times, 50 ms apart (about 15 s), idling the main looper so posted work
		// can run, until the popup closes.
		for (int i = 0; i < 300 && popup(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The share arrives as a chooser wrapping a SEND intent whose stream is the named file on
		// external storage.
		Intent c = shadowOf(a.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, c.getAction());
		Intent s = c.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, s.getAction());
		File f = new File(Environment.getExternalStorageDirectory(), name);
		assertEquals(Uri.fromFile(f), s.getParcelableExtra(Intent.EXTRA_STREAM));
		return f;
	}

	@Test
	public void sharesPictureAndThreeFrameAnimationOfTheDrawnFrame() throws Exception {
		Host h = new Host(480, 800);
		SettingsActivity a = open();
		// Colours of a drawn frame are read before sharing so the shared images can be compared
		// against them.
		int top = h.pixel(10, 10), table = h.pixel(240, 790);
		Bitmap shot;
		// The popup's unlock button shares the still picture and its cancel button the GIF.
		try (InputStream in = new FileInputStream(send(a, R.id.unlock_button, "IxnoZa_spring_globe_lwp.jpg"))) {
			shot = BitmapFactory.decodeStream(in);
		}
		near(top, shot.getPixel(10, 10));
		near(table, shot.getPixel(240, 790));
		ImageReader gif = ImageIO.getImageReadersByFormatName("gif").next();
		gif.setInput(ImageIO.createImageInputStream(send(a, R.id.cancel_button, "IxnoZa_spring_globe_lwp.gif")));
		// getNumImages(true) scans the whole stream, so this counts every frame.
		assertEquals(3, gif.getNumImages(true));
		near(top, gif.read(0).getRGB(8, 8));
		near(table, gif.read(2).getRGB(200, 658));
	}
}
