/*
 * Exercises RemoteSettingsManager's loading of ad and rate settings: a fetch from the local stub
 * server, the fallback order when the server, the network or the cached _settings.json is missing,
 * removal of banner files no longer listed, and the settings screen's banner slot filling once a
 * held server lets the load finish. Every reload starts from Host.reset, so the manager singleton
 * is new, and results are compared as one summary string of AdConfig fields. The
 * remoteSettingsLastCheck preference in com.ixnoza.lwp.springGlobe is reset to 0 to make the next
 * load ask the server again.
 */
package com.ixnoza.lwp.springGlobeFree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import com.ixnoza.lwp.common.AdConfig;
import com.ixnoza.lwp.common.AppUtils;
import com.ixnoza.lwp.common.RemoteSettingsManager;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsTest {
	final Application app = RuntimeEnvironment.getApplication();

	static AdConfig settings() {
		return RemoteSettingsManager.getInstance().getSettings();
	}

	/** Unit ids, increments, rate numbers and banner count, as one string. */
	static String summary() {
		AdConfig c = settings();
		// Unit ids are joined without separators, then the five numbers and the banner list and
		// count follow, space-separated.
		return c.openUnitId + c.settingsUnit1Id + c.settingsUnit2Id + c.fullScreenId + " " + c.onCloseIncrement + " "
				+ c.onOpenIncrement + " " + c.exitCount + " " + c.laterIncrement + " " + c.noIncrement + " "
				+ c.enabledBanners + c.availableBanners.size();
	}

	/**
	 * The stub's values: onClose 34, onOpen 50, exitCount 3, later 5, no 100, enabled banners [1,
	 * 2] and two available.
	 */
	static final String REMOTE = "remote-open-unitremote-settings-unit-1remote-settings-unit-2remote-fullscreen-unit 34 50 3 5 100 [1, 2]2";
	/**
	 * The bundled asset's values: 5, 0, 10, 10, 250 and no banners, which is how a test tells the
	 * asset fallback from the cache.
	 */
	static final String ASSET = "asset-open-unitasset-settings-unit-1asset-settings-unit-2asset-fullscreen-unit 5 0 10 10 250 []0";

	/**
	 * A URL no test server listens on, used to make every fetch fail.
	 */
	static final String GONE = "http://127.0.0.1:1/_settings.json";

	void reload(String url) {
		Host.reset();
		RemoteSettingsManager.getInstance().load(app, "com.ixnoza.lwp.springGlobe", url);
	}

	void lastCheck(long t) {
		app.getSharedPreferences("com.ixnoza.lwp.springGlobe", 0).edit().putLong("remoteSettingsLastCheck", t).commit();
	}

	/**
	 * Banners are cached as files named by their package.
	 */
	boolean cached(String pkg) {
		return new File(app.getFilesDir(), pkg).isFile();
	}

	/** Whether banner id shows the picture of the stub's banner 1 (blue circle) or 2 (orange triangle). */
	static String picture(Bitmap b) {
		int c = b.getPixel(160, 25);
		// Compares the blue byte with the red byte (bits 16-23) at (160,25); e.g. 0xff2040e0 has
		// blue 0xe0 above red 0x20, so " blue".
		return b.getWidth() + "x" + b.getHeight() + ((c & 0xff) > (c >> 16 & 0xff) ? " blue" : " orange");
	}

	@Test
	public void loadsFromServerAndCachesBanners() throws Exception {
		StubServer.load();
		assertEquals(REMOTE, summary());
		assertEquals("remote-open-unit", app.getSharedPreferences("com.ixnoza.lwp.springGlobe", 0).getString("openAdUnitId", ""));
		assertTrue(cached("com.ixnoza.lwp.example1") && cached("com.ixnoza.lwp.example2"));
		assertEquals("320x50 blue", picture(RemoteSettingsManager.getInstance().getSettingById("1").getBitmap()));
		assertEquals("320x50 orange", picture(RemoteSettingsManager.getInstance().getSettingById("2").getBitmap()));
	}

	@Test
	public void fallsBackToCacheThenAsset() throws Exception {
		StubServer.load();
		// Right after a successful load the last check is recent, so the cache is expected to be
		// used.
		reload(GONE);
		assertEquals("checked today: cache", REMOTE, summary());
		lastCheck(0);
		reload(GONE);
		assertEquals("server gone: cache", REMOTE, summary());
		assertEquals("320x50 blue", picture(RemoteSettingsManager.getInstance().getSettingById("1").getBitmap()));
		// A null active network is how Robolectric reports no connectivity.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		reload(GONE);
		assertEquals("no network: cache", REMOTE, summary());
		app.deleteFile("_settings.json");
		reload(GONE);
		assertEquals("no network, no cache: asset", ASSET, summary());
	}

	@Test
	public void staleBannerFileDeletedOnNextRemoteApply() throws Exception {
		StubServer.load();
		app.deleteFile("com.ixnoza.lwp.example2");
		// The cache now lists "gone" where it listed example2, and a file for the gone package
		// exists; the next remote apply is expected to delete that file and download example2
		// again.
		AppUtils.writeTextFile(app, AppUtils.readFileText(app, "_settings.json").replace("example2", "gone"), "_settings.json");
		AppUtils.writeTextFile(app, "old", "com.ixnoza.lwp.gone");
		lastCheck(0);
		StubServer.load();
		assertEquals(Arrays.asList(false, true, true),
				Arrays.asList(cached("com.ixnoza.lwp.gone"), cached("com.ixnoza.lwp.example2"), cached("com.ixnoza.lwp.example1")));
	}

	@Test
	public void bannerSlotShowsBannerOnceLoaded() throws Exception {
		Host.reset();
		SettingsActivity a;
		// A held server answers only after release, so the activity's own load stays pending while
		// the first checks run.
		try (StubServer s = new StubServer(true)) {
			a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			// Child 0 of the list is the banner slot, hidden while the load is pending.
			assertEquals(View.GONE, a.getListView().getChildAt(0).getVisibility());
			s.release();
			// Waits up to 10 s (200 polls of 50 ms) for the manager's loaded flag.
			StubServer.awaitLoaded();
		}
		// Idling runs the main-thread work that fills the slot.
		shadowOf(Looper.getMainLooper()).idle();
		ImageView slot = (ImageView) a.getListView().getChildAt(0);
		assertEquals(View.VISIBLE, slot.getVisibility());
		assertEquals("320x50 blue", picture(((BitmapDrawable) slot.getDrawable()).getBitmap()));
	}
}
