/*
 * Checks OpenActivity's launcher screen: the ad placeholder holds an AdView only after remote
 * settings supplied an open unit id, the buttons in LinearLayout1 open the Play Store page, the
 * developer page, the live-wallpaper picker for Service, or finish, and a cancelled picker result
 * finishes the activity.
 */
package com.ixnoza.lwp.springGlobeFree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import com.google.ads.AdView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class OpenActivityTest {
	static OpenActivity open() {
		return Robolectric.setupActivity(OpenActivity.class);
	}

	/**
	 * button is a 0-based child index: 0 sets the wallpaper, 1 and 2 open store pages, 3 exits.
	 */
	static void click(Activity a, int button) {
		((ViewGroup) a.findViewById(R.id.LinearLayout1)).getChildAt(button).performClick();
	}

	static String banner(Activity a) {
		ViewGroup p = a.findViewById(R.id.adPlaceholder);
		// Returns the child count followed by the first child's class name, e.g.
		// "1com.google.ads.AdView", or just "0" for an empty slot.
		return p.getChildCount() + (p.getChildCount() > 0 ? p.getChildAt(0).getClass().getName() : "");
	}

	@Test
	public void buttonsOpenTheirScreensAndRemoteUnitIdShowsBanner() throws Exception {
		// Loads the stub's remote settings first, which is where the open unit id comes from.
		StubServer.load();
		OpenActivity a = open();
		assertEquals("1" + AdView.class.getName(), banner(a));
		click(a, 1);
		assertEquals(a.getString(R.string.playstore_url), shadowOf(a).getNextStartedActivity().getDataString());
		click(a, 2);
		assertEquals(a.getString(R.string.ixnoza_at_playstore_url), shadowOf(a).getNextStartedActivity().getDataString());
		click(a, 0);
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, r.intent.getAction());
		assertEquals(new ComponentName(a, Service.class),
				r.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		assertFalse(a.isFinishing());
		// The activity is expected to stay open until the picker returns, even when cancelled.
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void noStoredUnitIdNoBannerAndExitFinishes() {
		// Fresh singletons and no load, so no unit id is available and the slot stays empty.
		Host.reset();
		OpenActivity a = open();
		assertEquals("0", banner(a));
		assertFalse(a.isFinishing());
		click(a, 3);
		assertTrue(a.isFinishing());
	}
}
