/*
 * Keeps one process-wide copy of the banner ad configuration and refreshes it from a URL, the
 * cached _settings.json file or the bundled asset. load picks the source from the network state
 * and a last-check timestamp kept in SharedPreferences. Each successful apply writes the cache and
 * deletes files of banners that dropped out. Callers register a Handler with whenLoaded, and it
 * receives message 0 once load has finished.
 */
package com.ixnoza.lwp.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import java.util.HashSet;

public class RemoteSettingsManager 
{
	private static RemoteSettingsManager instance = new RemoteSettingsManager();
	
	private AdConfig remoteSettings = new AdConfig();
	private AdConfig localSettings = null;
	private boolean loaded = false;
	/**
	 * Holds handlers registered before loading finishes. Each gets one empty message at the end of
	 * load, and the set is then cleared.
	 */
	private HashSet<Handler> pendingHandlers = new HashSet<Handler>();
	private Context context;
	private SharedPreferences prefs; 
	
	public static RemoteSettingsManager getInstance()
	{
		return instance;
	}
	
	private void fetchRemote(String url) throws BannerLoadException
	{
		String json = AppUtils.downloadText(context, url);
		if (json == null) throw new BannerLoadException();
		applySettings(json);
		
		// The timestamp is written only after applySettings succeeds, so a failed download leaves
		// the day unchecked and the next load tries again.
		prefs.edit().putLong("remoteSettingsLastCheck", System.currentTimeMillis()).commit();
	}
	
	private void loadLocal() throws BannerLoadException
	{
		String json = AppUtils.readFileText(context, "_settings.json");
		
		Log.d(this.getClass().getName(), "pre-loading local with json content: "+json);
		
		// localSettings holds the previously cached config, so applySettings can tell which banner
		// files belonged to it.
		if (json == null) localSettings = null;
		else
		{
			localSettings = new AdConfig();
			localSettings.parseConfig(context, json);
		}
	}
	
	private void applySettings(String json) throws BannerLoadException
	{
		remoteSettings.parseConfig(context, json);
		
		AppUtils.writeTextFile(context, json, "_settings.json");
		
		HashSet<String> set = null;
		// With no previous config the set starts empty, so nothing is deleted afterwards.
		if (localSettings != null) set = localSettings.getBannerIds();
		else set = new HashSet<String>();
		
		remoteSettings.cacheBitmaps(context, set);
		
		//delete the files of old banners that are no longer in the settings
		set.removeAll(remoteSettings.getBannerIds());
		
		AppUtils.deleteFiles(context, set);
	}
	
	private void loadCached() throws BannerLoadException
	{
		String cachedSettings = AppUtils.readFileText(context, "_settings.json");
		if (cachedSettings == null) throw new BannerLoadException();
		remoteSettings.parseConfig(context, cachedSettings);
	}
	
	private void loadAsset()
	{
		try
		{
			String settings = AppUtils.readAssetText(context, "settings/_settings.json");
			applySettings(settings);
		}
		catch (BannerLoadException e)
		{
			Log.e(this.getClass().getName(), "failed to process asset settings");
			e.printStackTrace();
		}
	}
	
	public BannerAd getSettingById(String unitId)
	{
		// A non-numeric unitId makes parseInt throw NumberFormatException. The id's position in
		// enabledBanners selects the entry at the same position in availableBanners. Null is
		// returned when the id is absent or that position is past the end.
		int id = Integer.parseInt(unitId);
		int pos = remoteSettings.enabledBanners.indexOf(id);
		
		if (pos == -1 || pos >= remoteSettings.availableBanners.size()) return null;
		
		return (BannerAd) remoteSettings.availableBanners.get(pos);
	}
	
	public void load(Context context, String prefsFile, String remoteUrl)
	{
		this.context = context;
		this.prefs = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
		
		long lastCheck = prefs.getLong("remoteSettingsLastCheck", -1);
		
		Log.d(this.getClass().getName(), "loading remote settings>>>");
		
		// Returning early needs both a check on the same day and a finished load in this process,
		// so a fresh process always reloads.
		if (AppUtils.isSameDay(lastCheck) && loaded)
		{
			Log.d(this.getClass().getName(), "settings are fresh and already loaded...");
			return;
		}
		
		loaded = false;
		
		//preemptive load
		try
		{
			Log.d(this.getClass().getName(), "pre-loading cached first");
			loadLocal();
		}
		catch (BannerLoadException ex)
		{
			Log.d(this.getClass().getName(), "failed to load cached settings, loading asset");
			loadAsset();
		}
		
		// Without a network only the cache or the asset is tried. With a network, the remote is
		// fetched unless it was already checked today, and each path falls back to the other
		// sources in turn.
		if (!AppUtils.isNetworkConnected(context))
		{
			try
			{
				Log.d(this.getClass().getName(), "no network available, loading cached settings");
				loadCached();
			}
			catch (BannerLoadException ex)
			{
				Log.d(this.getClass().getName(), "failed to load cached settings, loading asset");
				loadAsset();
			}	
		}
		//check remote
		else if (AppUtils.isSameDay(lastCheck))
		{
			try
			{
				Log.d(this.getClass().getName(), "already checked remote today, loading cached settings");
				loadCached();
			}
			catch (BannerLoadException ex)
			{
				ex.printStackTrace();
				try
				{
					Log.d(this.getClass().getName(), "failed to load cached settings, trying remote");
					fetchRemote(remoteUrl);
				}
				catch (BannerLoadException re)
				{
					re.printStackTrace();
					Log.d(this.getClass().getName(), "failed to load remote, loading asset");
					loadAsset();
				}
			}
		}
		else
		{
			try
			{
				Log.d(this.getClass().getName(), "checking remote settings");
				fetchRemote(remoteUrl);
			}
			catch (BannerLoadException ex)
			{
				ex.printStackTrace();
				try
				{
					Log.d(this.getClass().getName(), "failed to load remote, trying cached");
					loadCached();
				}
				catch (BannerLoadException ce)
				{
					ce.printStackTrace();
					Log.d(this.getClass().getName(), "failed to load cached, trying local");
					loadAsset();
				}
			}
		}
		
		prefs.edit().putString("openAdUnitId", remoteSettings.openUnitId).commit();
		
		remoteSettings.loadBitmaps(context);
		
		loaded = true;
		
		for (Handler h : pendingHandlers)
		{
			h.sendEmptyMessage(0);
		}
		
		pendingHandlers.clear();
	}
	
	public void whenLoaded(Handler h)
	{
		if (loaded) h.sendEmptyMessage(0);
		else
		{
			pendingHandlers.add(h);
		}
	}
	
	public AdConfig getSettings()
	{
		return remoteSettings;
	}
}
