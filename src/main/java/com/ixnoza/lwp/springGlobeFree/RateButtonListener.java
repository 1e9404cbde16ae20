/*
 * Handles the popup's rate button by recording the choice, closing the popup and opening the
 * rating URI from resources in a viewer activity.
 */
package com.ixnoza.lwp.springGlobeFree;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class RateButtonListener implements View.OnClickListener {
	final RatePopupLayoutListener layoutListener;

	RateButtonListener(RatePopupLayoutListener layoutListener) {
		this.layoutListener = layoutListener;
	}

	@Override
	public void onClick(View v) {
		if (Service.tracker != null) {
			Service.tracker.a("settings", "rate", "rate", 1l);
		}
		com.a.a.a.a("rate_popup__rate");
		// Marked as rated before leaving, so the choice is stored even if the started activity
		// never returns.
		layoutListener.activity.settingsHelper.markRated();
		SettingsActivity.popupWindow.dismiss();
		Intent viewIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(layoutListener.activity
						.getString(R.string.rate_uri)));
		// The flags keep the opened activity out of this task's back history.
		viewIntent
				.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
						| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

		layoutListener.activity.startActivity(viewIntent);
	}

}
