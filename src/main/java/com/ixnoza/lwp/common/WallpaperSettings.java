package com.ixnoza.lwp.common;

import android.content.Context;

import com.ixnoza.lwp.springGlobeFree.R;

import org.json.JSONObject;

/**
 * A theme's settings as read from its JSON value in R.array.theme_values. Strings are kept as
 * they are stored in the preferences.
 */
public class WallpaperSettings
{
	public static class Flakes
	{
		public String style;
		public String color;
		public String size;
		public int speed;
		public int quantity;
		public String gravity;
		public String duration;
	}

	public String backgroundImage;
	public String decorationImage;
	public String objectImage;
	public Flakes flakes = new Flakes();

	/**
	 * The first theme's settings.
	 */
	public static WallpaperSettings defaults(Context ctx)
	{
		String json = ctx.getResources().getStringArray(R.array.theme_values)[0];
		return read(json, new WallpaperSettings());
	}

	/**
	 * A value that is missing or can't be read keeps the default's value; input that is not JSON
	 * at all (e.g. "default") gives the defaults.
	 */
	public static WallpaperSettings parse(Context ctx, String settingsJSON)
	{
		return read(settingsJSON, defaults(ctx));
	}

	private static WallpaperSettings read(String json, WallpaperSettings s)
	{
		JSONObject root;
		try
		{
			root = new JSONObject(json);
		}
		catch (Exception e)
		{
			return s;
		}

		s.backgroundImage = root.optString("background", s.backgroundImage);
		s.decorationImage = root.optString("decoration", s.decorationImage);
		s.objectImage = root.optString("object", s.objectImage);

		JSONObject flakes = root.optJSONObject("flakes");
		if (flakes != null)
		{
			s.flakes.style = flakes.optString("style", s.flakes.style);
			s.flakes.color = flakes.optString("color", s.flakes.color);
			s.flakes.size = flakes.optString("size", s.flakes.size);
			s.flakes.speed = flakes.optInt("speed", s.flakes.speed);
			s.flakes.quantity = flakes.optInt("quantity", s.flakes.quantity);
			s.flakes.gravity = flakes.optString("gravity", s.flakes.gravity);
			s.flakes.duration = flakes.optString("duration", s.flakes.duration);
		}

		return s;
	}
}
