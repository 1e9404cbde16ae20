/*
 * Opens the unlock popup when a preference is clicked. The popup is attached to the settings
 * screen's content root, and its result is returned as the click-handled value.
 */
package com.ixnoza.lwp.springGlobeFree;

import android.app.Activity;
import android.preference.Preference;
import android.view.ViewGroup;

import com.ixnoza.lwp.common.ShareHelper;

class SettingsPreferenceClickListener implements
		Preference.OnPreferenceClickListener {
	private final Activity activity;
	final SettingsActivity settingsActivity;

	SettingsPreferenceClickListener(SettingsActivity settingsActivity,
			Activity activity) {
		this.settingsActivity = settingsActivity;
		this.activity = activity;
	}

	public boolean onPreferenceClick(Preference preferenceClicked) {
		ShareHelper helper = new ShareHelper();
		return helper.showUnlockPopup(
				this.activity,
				preferenceClicked.getContext(),
				(ViewGroup) this.settingsActivity.findViewById(android.R.id.content));
	}


}
