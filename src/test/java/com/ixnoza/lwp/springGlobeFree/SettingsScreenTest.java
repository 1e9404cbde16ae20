/*
 * Checks SettingsActivity's preference widgets as the list renders them: image pickers whose
 * ImageButton rows mark selected entries with a two-layer drawable, locked object entries that
 * open an unlock popup, flake colour swatches, the quantity slider's offset range, and a theme
 * list that writes its JSON settings into preferences and the running wallpaper. The helpers here
 * are also used by InsertShareTest, and values are read from the com.ixnoza.lwp.springGlobe
 * preferences.
 */
package com.ixnoza.lwp.springGlobeFree;

import static com.ixnoza.lwp.springGlobeFree.SettingsPopupAdsTest.open;
import static com.ixnoza.lwp.springGlobeFree.SettingsPopupAdsTest.popup;
import static com.ixnoza.lwp.springGlobeFree.WallpaperTest.art;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.*;
import android.graphics.drawable.*;
import android.preference.*;
import android.view.*;
import android.widget.*;
import com.ixnoza.lwp.preferences.ImageSelectPreference;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
	static final String BG = "prefs_background_image", DECO = "prefs_decoration_image", OBJ = "prefs_object_image",
			STYLE = "prefs_flake_style";

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.ixnoza.lwp.springGlobe", 0);
	}

	static View view(SettingsActivity a, String key) {
		// Passing null asks for a new view instead of recycling one, so each call shows the
		// current state.
		return a.findPreference(key).getView(null, a.getListView());
	}

	/** The row of image buttons of a picker as the list shows it. */
	static ViewGroup row(SettingsActivity a, String key) {
		return view(a, key).findViewById(R.id.ll);
	}

	/** Taps 1-based entries of key's row; returns the stored value. */
	static String tap(ViewGroup row, String key, int... entries) {
		for (int e : entries)
			row.getChildAt(e - 1).performClick();
		return prefs().getString(key, null);
	}

	static void press(int button) {
		SettingsActivity.popupWindow.getContentView().findViewById(button).performClick();
	}

	/** The entries an unlocked row shows framed (selected), e.g. "1,3". */
	static String shown(ViewGroup row) {
		String s = "";
		for (int i = 0; i < row.getChildCount(); i++)
			if (((LayerDrawable) ((ImageButton) row.getChildAt(i)).getDrawable()).getNumberOfLayers() == 2)
				s += "," + (i + 1);
		// Drops the leading comma; an empty string means nothing is framed.
		return s.isEmpty() ? s : s.substring(1);
	}

	static void near(int expected, int actual) {
		// Compares blue, green and red (shifts 0, 8, 16) within 16 each; alpha is not checked.
		for (int s = 0; s < 24; s += 8)
			assertEquals(Integer.toHexString(actual), expected >> s & 255, actual >> s & 255, 16);
	}

	@Test
	public void opensOnSavedOrDefaultSettingsAndThemeImportsItsSettings() throws Exception {
		Host.reset();
		SettingsActivity a = open();
		String[] themes = a.getResources().getStringArray(R.array.theme_values);
		// Entry 0 of the theme values is a JSON object whose settings are the pickers' defaults.
		JSONObject d = new JSONObject(themes[0]);
		assertEquals(d.getString("background"), shown(row(a, BG)));
		assertEquals(d.getString("decoration"), shown(row(a, DECO)));
		assertEquals(d.getJSONObject("flakes").getString("style"), shown(row(a, STYLE)));
		// A saved value overrides the default on the next opening.
		prefs().edit().putString(BG, "3").commit();
		a = open();
		assertEquals("3", shown(row(a, BG)));

		Host h = new Host(480, 800);
		((ListPreference) a.findPreference("prefs_theme")).setValue(themes[1]);
		assertEquals("2", shown(row(a, BG)));
		assertEquals("1,3", shown(row(a, STYLE)));
		assertEquals(3, prefs().getInt("prefs_flake_speed", 0));
		near(art("bg2.png", 0, 0), h.pixel(10, 10));
		Preference p = a.findPreference("send_screenshot");
		assertTrue(p.getOnPreferenceClickListener().onPreferenceClick(p));
		assertTrue(popup());
		assertEquals(a.getString(R.string.send_picture_btn_text),
				((Button) SettingsActivity.popupWindow.getContentView().findViewById(R.id.unlock_button)).getText());
	}

	@Test
	public void pickersChooseResetLockAndSlide() throws Exception {
		Host.reset();
		SettingsActivity a = open();
		assertEquals("3", tap(row(a, BG), BG, 3));
		ViewGroup r = row(a, STYLE);
		// STYLE allows several entries: default 2 plus a tap on 3 gives "2,3", then tapping 2
		// removes it.
		assertEquals("2,3", tap(r, STYLE, 3));
		assertEquals("3", tap(r, STYLE, 2));
		assertEquals("3", shown(r));
		assertEquals("1", tap(row(a, DECO), DECO, 2));

		r = row(a, OBJ);
		// Entries 4 and 5 are locked: each opens the popup; unlock starts the store page, cancel
		// starts nothing, and the object stays 2.
		tap(r, OBJ, 4);
		assertTrue(popup());
		press(R.id.unlock_button);
		assertFalse(popup());
		Intent i = shadowOf(a.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(a.getString(R.string.playstore_url), i.getDataString());
		tap(r, OBJ, 5);
		press(R.id.cancel_button);
		assertFalse(popup());
		assertNull(shadowOf(a.getApplication()).getNextStartedActivity());
		assertEquals("2", prefs().getString(OBJ, null));

		r = row(a, "prefs_flake_color");
		int[] colors = a.getResources().getIntArray(R.array.flake_colors);
		assertEquals(colors.length, r.getChildCount());
		for (int k = 0; k < colors.length; k++) {
			Drawable d = ((ImageButton) r.getChildAt(k)).getDrawable();
			Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			d.setBounds(0, 0, b.getWidth(), b.getHeight());
			d.draw(new Canvas(b));
			// Each swatch's centre pixel must equal its configured colour exactly.
			assertEquals(colors[k], b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
		}

		View v = view(a, "prefs_flake_quantity");
		assertEquals("5", ((TextView) v.findViewById(R.id.min_value)).getText());
		assertEquals("60", ((TextView) v.findViewById(R.id.max_value)).getText());
		SeekBar s = v.findViewById(R.id.seek_bar);
		// The slider runs 0 to 55 for values 5 to 60, so value = progress + 5: progress 20 is 25,
		// and setting 30 stores 35.
		assertEquals(55, s.getMax());
		assertEquals(20, s.getProgress());
		s.setProgress(30);
		assertEquals(35, prefs().getInt("prefs_flake_quantity", 0));
	}

	/**
	 * Selection rules: a picker starts at its XML default, a choice list never becomes empty, "1" is
	 * the reset entry where hasNone is set, and a recycled row keeps one button an entry.
	 */
	@Test
	public void selectionNeverEmptiesAndResetEntryIsExclusive() {
		Host.reset();
		SettingsActivity a = open();
		assertEquals("1", tap(row(a, BG), BG, 1));
		assertEquals("2", tap(row(a, STYLE), STYLE, 2));
		// A multi-select picker with hasNone and default 2, under a key with no stored value, to
		// test the rules apart from the app's own pickers.
		ImageSelectPreference p = new ImageSelectPreference(a, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.entries, "@array/flake_style_previews")
				.addAttribute(android.R.attr.defaultValue, "2")
				.addAttribute(R.attr.multiSelect, "true").addAttribute(R.attr.hasNone, "true").build());
		p.setKey("k");
		a.getPreferenceScreen().addPreference(p);
		ViewGroup r = row(a, "k");
		assertEquals("2", shown(r));
		// Trace: 2 plus 3 gives "2,3"; tapping 1 clears the rest; tapping 3 replaces 1; tapping 3
		// again would empty the list, so it falls back to 1.
		assertEquals("2,3", tap(r, "k", 3));
		assertEquals("1", tap(r, "k", 1));
		assertEquals("3", tap(r, "k", 3));
		assertEquals("1", tap(r, "k", 3));
		assertEquals("1", shown(r));
		// Passing the earlier view as convertView must rebuild the same buttons and selection.
		ViewGroup again = p.getView(view(a, "k"), a.getListView()).findViewById(R.id.ll);
		assertEquals(r.getChildCount(), again.getChildCount());
		assertEquals("1", shown(again));
	}
}
