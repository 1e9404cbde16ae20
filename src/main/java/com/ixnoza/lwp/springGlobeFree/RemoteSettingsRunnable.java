/*
 * Loads remote settings for the fixed package identifier from the URL in resources; it is a
 * Runnable, so the caller chooses the thread.
 */
package com.ixnoza.lwp.springGlobeFree;

import android.content.Context;

import com.ixnoza.lwp.common.RemoteSettingsManager;

class RemoteSettingsRunnable implements Runnable {
	final SettingsActivity settingsActivity;
	private final Context context;

	RemoteSettingsRunnable(SettingsActivity settingsActivity,
			Context context) {
		this.settingsActivity = settingsActivity;
		this.context = context;
	}

	public void run() {
		RemoteSettingsManager.getInstance().load(context,
				"com.ixnoza.lwp.springGlobe",
				this.settingsActivity.getString(R.string.remoteSettingsUrl));
	}
}
