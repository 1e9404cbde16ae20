package com.ixnoza.lwp.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnoza.lwp.preferences.PrefUtils;

/**
 * Counters of the settings screen: openings, the rate popup and the interstitial credits. The
 * numbers come from the remote settings' AdConfig.
 */
public class ThemeHelper
{
	private final Context context;
	private final SharedPreferences prefs;
	private final int openCount;

	/**
	 * Each new helper counts one opening and adds that opening's share to both ad credits.
	 */
	public ThemeHelper(Context ctx, String name)
	{
		context = ctx;
		prefs = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
		AdConfig config = RemoteSettingsManager.getInstance().getSettings();

		openCount = prefs.getInt("openCount", 0) + 1;
		prefs.edit()
			.putInt("openCount", openCount)
			.putInt("startupCredit", prefs.getInt("startupCredit", 0) + config.onOpenIncrement)
			.putInt("exitCredit", prefs.getInt("exitCredit", 0) + config.onCloseIncrement)
			.commit();
	}

	/**
	 * Until the popup is postponed or declined the point is the config's exitCount.
	 */
	public boolean isRatePopupEnabled()
	{
		if (prefs.getBoolean("rated", false))
			return false;

		int ratePoint = prefs.getInt("ratePoint", RemoteSettingsManager.getInstance().getSettings().exitCount);
		return openCount >= ratePoint;
	}

	public void markPostponed()
	{
		prefs.edit().putInt("ratePoint", openCount + RemoteSettingsManager.getInstance().getSettings().laterIncrement).commit();
	}

	public void markDeclined()
	{
		prefs.edit().putInt("ratePoint", openCount + RemoteSettingsManager.getInstance().getSettings().noIncrement).commit();
	}

	public void markRated()
	{
		prefs.edit().putBoolean("rated", true).commit();
	}

	public String getAdUnitId()
	{
		return RemoteSettingsManager.getInstance().getSettings().fullScreenId;
	}

	public boolean isStartupAdEnabled()
	{
		return isAdEnabled("startupCredit");
	}

	public boolean isExitAdEnabled()
	{
		return isAdEnabled("exitCredit");
	}

	public void onStartupAdShown()
	{
		spendCredit("startupCredit");
	}

	public void onExitAdShown()
	{
		spendCredit("exitCredit");
	}

	private boolean isAdEnabled(String creditKey)
	{
		return prefs.getInt(creditKey, 0) >= 100 && !"".equals(getAdUnitId()) && !PrefUtils.isLockedApp(context);
	}

	private void spendCredit(String creditKey)
	{
		prefs.edit().putInt(creditKey, prefs.getInt(creditKey, 0) - 100).commit();
	}
}
