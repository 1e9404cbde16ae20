/*
 * When run, dismisses the popup window held in a static field of the settings activity, and does
 * nothing while that field is null.
 */
package com.ixnoza.lwp.common;

import com.ixnoza.lwp.springGlobeFree.SettingsActivity;

class DismissRunnable implements Runnable {
	final SettingsDialogOwner owner;

	DismissRunnable(SettingsDialogOwner dialogOwner)
	{
		owner = dialogOwner;
	}

	@Override
	public void run() {
		if (SettingsActivity.popupWindow != null)
			SettingsActivity.popupWindow.dismiss();
	}
}
