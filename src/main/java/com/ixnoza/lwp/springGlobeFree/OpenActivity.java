/*
 * Launch screen that offers to set the wallpaper, open store links or exit, and shows a banner ad
 * when an ad unit id is stored and PrefUtils does not report a locked app. setWallpaper opens a
 * system wallpaper screen under wallpaperRequestCode, and onActivityResult finishes this activity
 * when that request returns. The calls made with this activity in onStart are matched by calls in
 * onStop.
 */
package com.ixnoza.lwp.springGlobeFree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.a.a.a.n;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.ixnoza.lwp.preferences.PrefUtils;

public class OpenActivity extends Activity {
	/**
	 * Request code used by both branches of setWallpaper and matched in onActivityResult.
	 */
	private int wallpaperRequestCode = 1;
	
	public void exit(View view) {
		this.finish();
	}
	
	public void getFullVersion(View view) {
		// track this
		com.a.a.a.a("open_activity__unlock");
		
		// full version link
		String playstoreUrl = getResources().getString(R.string.playstore_url);
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(playstoreUrl));
		// With these flags the opened page is not kept in the back stack once the user leaves it.
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		startActivity(i);
	}
	
	public void more(View view) {
		com.a.a.a.a("open_activity__more_aps");
		
		// more apps link
		String playstoreUrl = getResources().getString(R.string.ixnoza_at_playstore_url);
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(playstoreUrl));
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		startActivity(i);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The activity finishes whatever the result code, including when the user backs out
		// without setting the wallpaper.
		if(requestCode == wallpaperRequestCode) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_activity);
		
		LinearLayout l = (LinearLayout)findViewById(R.id.LinearLayout1);
		
		SharedPreferences prefs = getSharedPreferences("com.ixnoza.lwp.springGlobe", MODE_PRIVATE);
		// The empty default means no ad until an id is stored under openAdUnitId.
		String openAdUnitId = prefs.getString("openAdUnitId", "");
		Log.d("openactivity", "unitid: " + openAdUnitId);

		// Both conditions must hold; a locked app or an empty id leaves the placeholder empty.
		if(!PrefUtils.isLockedApp(this) && !"".equals(openAdUnitId)) {
			LinearLayout adPlaceHolder = (LinearLayout)l.findViewById(R.id.adPlaceholder);
	    	AdView ad = new AdView(this, AdSize.b, openAdUnitId);
	    	// The ad fills the placeholder in both directions.
	    	adPlaceHolder.addView(ad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	    	
	    	AdRequest adRequest = new AdRequest();
	    	ad.a(adRequest);
		}
    }
	
	@Override
	public void onStart() {
		super.onStart();
		n.a().a(this);
		com.a.a.a.a(this, getString(R.string.flurry_id));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		n.a().b(this);
		com.a.a.a.a(this);
	}
	
	@SuppressLint("InlinedApi")
	public void setWallpaper(View view) {
		// track this
		com.a.a.a.a("open_activity__set_wallpaper");
		
		// API 16 and later open the live wallpaper preview with this package's Service
		// preselected; older versions show a toast and open the general live wallpaper chooser.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
					new ComponentName(this, Service.class));
			startActivityForResult(intent, wallpaperRequestCode);
		} else {
			Toast.makeText(
					this,
					getResources().getString(R.string.open_activity_toast_text),
					Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			startActivityForResult(intent, wallpaperRequestCode);
		}
	}
}
