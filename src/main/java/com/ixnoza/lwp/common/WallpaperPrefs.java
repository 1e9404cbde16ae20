/*
 * Reads and writes the wallpaper's settings in one private SharedPreferences file, adding typed
 * getters on top of PrefUtils. applyDefaults and importSettings both end in saveSettings, which
 * writes a full set of keys in one commit. The getters read those keys and fall back to their own
 * defaults when a key is missing. Flake style, color and size are stored as comma-separated
 * strings and read back as lists.
 */
package com.ixnoza.lwp.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnoza.lwp.FlakeParams;
import com.ixnoza.lwp.Scene;
import com.ixnoza.lwp.preferences.PrefUtils;
import com.ixnoza.lwp.springGlobeFree.R;

import java.util.ArrayList;
import java.util.Arrays;

public class WallpaperPrefs extends PrefUtils {

	public static int getFps(Context context, Scene scene) {
		SharedPreferences prefs = context.getSharedPreferences(
				"com.ixnoza.lwp.springGlobe", Context.MODE_PRIVATE);

		// The value is stored as a string; text that is not an integer throws
		// NumberFormatException.
		return Integer.parseInt(prefs.getString(
				context.getString(R.string.pref_key_fps), "30"));
	}

	public static FlakeParams loadFlakeParams(Context context, Scene scene) {
		SharedPreferences prefs = context.getSharedPreferences(
				"com.ixnoza.lwp.springGlobe", Context.MODE_PRIVATE);

		FlakeParams result = new FlakeParams(scene);

		// Each list has its own default: style "2", color "1", size "2".
		result.setStyles(readStringList(prefs,
				context.getString(R.string.prefs_flake_style), "2"));
		result.setColors(readStringList(prefs,
				context.getString(R.string.prefs_flake_color), "1"));
		result.setSizes(readStringList(prefs,
				context.getString(R.string.prefs_flake_size), "2"));

		result.setSpeed(prefs.getInt(context.getString(R.string.prefs_flake_speed), 5));
		result.setQuantity(prefs.getInt(
				context.getString(R.string.prefs_flake_quantity), 25));

		return result;
	}

	private static ArrayList readStringList(SharedPreferences prefs,
			String key, String defaultValue) {
		// Example: ",2" splits to ["", "2"] and becomes ["2"]; an empty string splits to [""], is
		// emptied and then holds the default.
		String st = prefs.getString(key, defaultValue);

		ArrayList result = new ArrayList(Arrays.asList(st.split(",")));
		result.remove("");
		if (result.size() == 0)
			result.add(defaultValue);

		return result;
	}

	public static void applyDefaults(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("com.ixnoza.lwp.springGlobe",
				Context.MODE_PRIVATE);
		String curBg = prefs.getString(
				ctx.getString(R.string.prefs_background_image), "zzz");
		// Defaults are written only when the background key is missing or holds "zzz"; once
		// another value is stored, later calls change nothing.
		if (curBg.equals("zzz")) {
			saveSettings(ctx, WallpaperSettings.defaults(ctx));
		}
	}

	/**
	 * Writes every key through one editor and commits synchronously; rotation, fps and swipe are
	 * always set to "1", "30" and "1" whatever the settings hold.
	 */
	private static void saveSettings(Context ctx, WallpaperSettings s) {
		SharedPreferences prefs = ctx.getSharedPreferences("com.ixnoza.lwp.springGlobe",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		putStringPref(ctx, editor, R.string.prefs_background_image, s.backgroundImage);
		putStringPref(ctx, editor, R.string.prefs_decoration_image, s.decorationImage);
		putStringPref(ctx, editor, R.string.prefs_object_image, s.objectImage);

		putStringPref(ctx, editor, R.string.prefs_flake_style, s.flakes.style);
		putStringPref(ctx, editor, R.string.prefs_flake_color, s.flakes.color);
		putStringPref(ctx, editor, R.string.prefs_flake_size, s.flakes.size);
		putIntPref(ctx, editor, R.string.prefs_flake_speed, s.flakes.speed);
		putIntPref(ctx, editor, R.string.prefs_flake_quantity, s.flakes.quantity);

		putStringPref(ctx, editor, R.string.prefs_flake_gravity, s.flakes.gravity);
		putStringPref(ctx, editor, R.string.prefs_flake_duration, s.flakes.duration);
		putStringPref(ctx, editor, R.string.prefs_flake_rotation, "1");

		putStringPref(ctx, editor, R.string.pref_key_fps, "30");
		putStringPref(ctx, editor, R.string.pref_key_swipe, "1");

		editor.commit();
	}

	/**
	 * Overwrites all stored keys, including the fixed fps, swipe and rotation values.
	 */
	public static void importSettings(Context ctx, String settingsJSON) {
		saveSettings(ctx, WallpaperSettings.parse(ctx, settingsJSON));
	}

	public static String getBackgroundImage(Context context) {
		return getEntryValue(context, "com.ixnoza.lwp.springGlobe",
				R.string.prefs_background_image, R.array.backgrounds);
	}

	public static boolean isSwipeEnabled(Context context, Scene scene) {
		SharedPreferences prefs = context.getSharedPreferences(
				"com.ixnoza.lwp.springGlobe", Context.MODE_PRIVATE);

		// Only the exact string "1" counts as enabled; a missing key also counts as enabled.
		return prefs.getString(context.getString(R.string.pref_key_swipe), "1")
				.equals("1");
	}

	public static String getDecorationImage(Context context) {
		return getEntryValue(context, "com.ixnoza.lwp.springGlobe",
				R.string.prefs_decoration_image, R.array.decorations);
	}

	public static boolean isFlakeGravityEnabled(Context context, Scene scene) {
		SharedPreferences prefs = context.getSharedPreferences(
				"com.ixnoza.lwp.springGlobe", Context.MODE_PRIVATE);

		// The same "1" rule as swipe applies, so a missing key means on.
		return prefs.getString(
				context.getString(R.string.prefs_flake_gravity), "1").equals(
				"1");
	}

	public static String getObjectImage(Context context) {
		return getEntryValue(context, "com.ixnoza.lwp.springGlobe",
				R.string.prefs_object_image, R.array.objects);
	}

	public static boolean isFlakeRotationEnabled(Context context, Scene scene) {
		SharedPreferences prefs = context.getSharedPreferences(
				"com.ixnoza.lwp.springGlobe", Context.MODE_PRIVATE);

		return prefs.getString(
				context.getString(R.string.prefs_flake_rotation), "1").equals(
				"1");
	}

	public static String getFlakeDuration(Context context, Scene scene) {
		SharedPreferences prefs = context.getSharedPreferences(
				"com.ixnoza.lwp.springGlobe", Context.MODE_PRIVATE);

		// Returned as the raw stored string, or "1" when the key is missing.
		return prefs.getString(
				context.getString(R.string.prefs_flake_duration), "1");
	}

}
