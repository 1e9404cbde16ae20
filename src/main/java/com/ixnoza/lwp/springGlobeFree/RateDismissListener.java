/*
 * Handles the popup's no button by recording that the user declined and closing the shared popup.
 */
package com.ixnoza.lwp.springGlobeFree;

import android.view.View;

class RateDismissListener implements View.OnClickListener {
	final RatePopupLayoutListener layoutListener;

	RateDismissListener(RatePopupLayoutListener layoutListener) {
		this.layoutListener = layoutListener;
	}

	@Override
	public void onClick(View v) {
		if (Service.tracker != null) {
			Service.tracker.a("settings", "rate", "no", 1l);
		}
		com.a.a.a.a("rate_popup__no");
		layoutListener.activity.settingsHelper.markDeclined();
		SettingsActivity.popupWindow.dismiss();
	}
}
