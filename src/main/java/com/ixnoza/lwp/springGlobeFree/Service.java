/*
 * Hosts the live wallpaper: onCreate applies default preferences before any engine exists, and
 * each onCreateEngine call returns a new WallpaperEngine for this service.
 */
package com.ixnoza.lwp.springGlobeFree;

import android.service.wallpaper.WallpaperService;

import com.google.a.a.a.bm;
import com.ixnoza.lwp.common.WallpaperPrefs;

public class Service extends WallpaperService {

    /**
     * Read by the settings screen, which checks it for null first.
     */
    public static bm tracker = null;
    public static GlobeRenderer renderer = null;

    @Override
    public void onCreate() {
        super.onCreate();
        WallpaperPrefs.applyDefaults(this);
        com.a.a.a.a(this, getString(R.string.flurry_id));
    }

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        com.a.a.a.a(this);
    }

}
