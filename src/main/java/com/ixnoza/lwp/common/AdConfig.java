/*
 * Holds ad settings parsed from a JSON document: ad unit ids, counters for full-screen and rate-me
 * prompts, a sorted list of enabled banner numbers, and the banner ads built from them.
 * parseConfig fills the fields. loadBitmaps and cacheBitmaps then walk availableBanners, so they
 * see only what the last parse kept. getBannerIds gives the package names a caller can pass back
 * to cacheBitmaps to choose which ads to skip.
 */
package com.ixnoza.lwp.common;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfig
{
	public String openUnitId = "";
	public String settingsUnit1Id = "";
	public String settingsUnit2Id = "";
	public String fullScreenId = "";

	public int onOpenIncrement = 0;
	public int onCloseIncrement = 5;
	public int exitCount = 10;
	public int laterIncrement = 10;
	public int noIncrement = 250;

	/**
	 * Integers from the "enabledBanners" array, kept in ascending order after parsing; its size
	 * caps how many entries availableBanners may hold.
	 */
	public ArrayList enabledBanners = new ArrayList();

	public ArrayList availableBanners = new ArrayList();

	/**
	 * Duplicate package names collapse to one entry.
	 */
	public HashSet getBannerIds()
	{
		HashSet result = new HashSet();
		for(Iterator i = availableBanners.iterator(); i.hasNext();)
			result.add(((BannerAd)i.next()).getPackageName());
		return result;
	}

	public void loadBitmaps(Context ctx)
	{
		for(Iterator i = availableBanners.iterator(); i.hasNext();)
		{
			BannerAd ad = (BannerAd)i.next();

			// A failed load is logged and the loop moves on, so one bad banner does not stop the
			// rest.
			try
			{
				ad.load(ctx);
			}
			catch(BannerLoadException e)
			{
				Log.d(getClass().getName(), "failed to load the bitmap: " + ad.getImageUrl());
			}
		}
	}

	public void cacheBitmaps(Context ctx, Collection idsToExcludeFromCaching)
	{
		for(Iterator i = availableBanners.iterator(); i.hasNext();)
		{
			BannerAd ad = (BannerAd)i.next();
			if (idsToExcludeFromCaching.contains(ad.getPackageName()))
				continue;

			try
			{
				ad.cache(ctx);
			}
			catch(BannerLoadException e)
			{
				Log.d(getClass().getName(), "failed to cache the bitmap: " + ad.getImageUrl());
			}
		}
	}

	/**
	 * Any parse error, such as malformed JSON, a missing key or a wrong type, becomes a
	 * BannerLoadException; fields set before the failing key keep their new values.
	 */
	public void parseConfig(Context ctx, String adsJSON) throws BannerLoadException
	{
		try
		{
			JSONObject root = new JSONObject(adsJSON);

			JSONObject ads = root.getJSONObject("ads");
			openUnitId = ads.getString("openUnitId");
			settingsUnit1Id = ads.getString("settingsUnit1Id");
			settingsUnit2Id = ads.getString("settingsUnit2Id");

			JSONObject fullScreen = ads.getJSONObject("fullScreen");
			fullScreenId = fullScreen.getString("id");
			onCloseIncrement = fullScreen.getInt("onCloseIncr");
			onOpenIncrement = fullScreen.getInt("onOpenIncr");

			JSONObject rateMe = root.getJSONObject("rateMeScreen");
			exitCount = rateMe.getInt("exitCount");
			laterIncrement = rateMe.getInt("laterIncr");
			noIncrement = rateMe.getInt("noIncr");

			JSONArray enabledBannerArray = root.getJSONArray("enabledBanners");
			enabledBanners.clear();
			for(int i = 0; i < enabledBannerArray.length(); ++i)
				enabledBanners.add(enabledBannerArray.getInt(i));
			Collections.sort(enabledBanners);

			JSONArray bannerArray = root.getJSONArray("availableBanners");
			availableBanners.clear();
			// Example: enabled [3, 1] sorts to [1, 3], so count is 2 and reading stops once two
			// valid banners are kept; invalid ones are dropped and not counted. With count 0 the
			// loop ends after the first entry.
			int count = enabledBanners.size();
			for(int i = 0; i < bannerArray.length(); ++i)
			{
				JSONObject banner = bannerArray.getJSONObject(i);
				BannerAd ad = new BannerAd(ctx, banner.getString("imageUrl"), banner.getString("packageName"), banner.getString("linkUrl"));
				if (ad.isValid())
					availableBanners.add(ad);

				if (availableBanners.size() >= count)
					break;
			}
		}
		catch (Exception e)
		{
			throw new BannerLoadException();
		}
	}
}
