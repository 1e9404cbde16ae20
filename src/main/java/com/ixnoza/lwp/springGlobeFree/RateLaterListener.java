/*
 * Handles the popup's later button by recording a postponement and closing the shared popup.
 */
package com.ixnoza.lwp.springGlobeFree;

import android.view.View;

class RateLaterListener implements View.OnClickListener {
	final RatePopupLayoutListener layoutListener;

	RateLaterListener(RatePopupLayoutListener layoutListener) {
		this.layoutListener = layoutListener;
	}

	@Override
	public void onClick(View v) {
		if (Service.tracker != null) {
			Service.tracker.a("settings", "rate", "later", 1l);
		}
		com.a.a.a.a("rate_popup__later");
		layoutListener.activity.settingsHelper.markPostponed();
		SettingsActivity.popupWindow.dismiss();
	}
}
