/*
 * Checks SettingsActivity's rate popup and ad dialogs against the stub server's remote settings,
 * which @Before loads for every test. open builds and idles a new activity each time, clearing the
 * static popupWindow so popup() reflects only that opening; the counters live in preferences named
 * after SettingsActivity and carry over between openings within a test. Ad tests count the dialogs
 * Robolectric has recorded as shown.
 */
package com.ixnoza.lwp.springGlobeFree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Remote settings from the stub server: exitCount 3, laterIncr 5, noIncr 100, onOpenIncr 50, onCloseIncr 34. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPopupAdsTest {
	@Before
	public void remoteSettings() throws Exception {
		StubServer.load();
	}

	static SettingsActivity open() {
		SettingsActivity.popupWindow = null;
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	static boolean popup() {
		return SettingsActivity.popupWindow != null && SettingsActivity.popupWindow.isShowing();
	}

	/** Opens the screen n times; returns the last, whether the popup showed on each. */
	static SettingsActivity open(int n, boolean... shown) {
		SettingsActivity a = null;
		for (int i = 0; i < n; i++) {
			a = open();
			// shown must have at least n entries; each opening's popup state is compared to its
			// entry.
			assertEquals("opening " + i, shown[i], popup());
		}
		return a;
	}

	static void press(int button) {
		SettingsActivity.popupWindow.getContentView().findViewById(button).performClick();
		// Every button is expected to close the popup.
		assertFalse(popup());
	}

	static SharedPreferences counters() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(SettingsActivity.class.getName(), 0);
	}

	static int dialogs() {
		return ShadowDialog.getShownDialogs().size();
	}

	@Test
	public void ratePopupShowsAtExitCountAndLaterPostponesIt() {
		// With exitCount 3 the popup shows on the third opening; later adds 5, so it returns on
		// the fifth opening after that.
		open(3, false, false, true);
		press(R.id.button_rate_later);
		open(5, false, false, false, false, true);
	}

	@Test
	public void backOnlyDismissesAndRateEndsThePopup() {
		SettingsActivity a = open(3, false, false, true);
		// Back is not consumed as a finish: the popup closes and the activity stays.
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK)));
		assertFalse(popup());
		assertFalse(a.isFinishing());
		open(1, true);
		press(R.id.button_rate);
		assertTrue(counters().getBoolean("rated", false));
		assertEquals(a.getString(R.string.rate_uri),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		open(1, false);
	}

	@Test
	public void noMovesThePopupNoIncrementOn() {
		open(3, false, false, true);
		// After No, ratePoint is expected to be 103: exitCount 3 plus noIncrement 100.
		press(R.id.button_rate_no);
		assertEquals(103, counters().getInt("ratePoint", 0));
		open(1, false);
	}

	@Test
	public void startupAdShowsOnceLoadedAndExitAdOnBack() {
		open();
		assertEquals(0, dialogs());
		open();
		assertEquals(1, dialogs());
		assertEquals(0, counters().getInt("startupCredit", -1));
		SettingsActivity a = open();
		assertEquals(1, dialogs());
		a.onBackPressed();
		assertEquals(2, dialogs());
		assertTrue(a.isFinishing());
		assertEquals(2, counters().getInt("exitCredit", -1));
	}

	@Test
	public void noInterstitialBelowFullCredit() {
		SettingsActivity a = open();
		a.onBackPressed();
		assertEquals(0, dialogs());
		// One opening and a back leave 34, short of the 100 needed.
		assertEquals(34, counters().getInt("exitCredit", -1));
	}
}
