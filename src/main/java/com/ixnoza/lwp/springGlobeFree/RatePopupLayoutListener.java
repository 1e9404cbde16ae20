/*
 * Shows the rate-me popup once the settings screen has been laid out. It inflates the layout,
 * stores the PopupWindow in the shared SettingsActivity.popupWindow field so every button listener
 * can dismiss it, wires the rate, no and later buttons, and centres the popup over the anchor
 * view.
 */
package com.ixnoza.lwp.springGlobeFree;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

class RatePopupLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final SettingsActivity activity;
	private final View anchorView;

	RatePopupLayoutListener(SettingsActivity activity, View anchorView) {
		this.activity = activity;
		this.anchorView = anchorView;
	}

	@Override
	public void onGlobalLayout() {
		// The listener removes itself first, so further layout passes never open a second popup.
		anchorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View container = inflater.inflate(R.layout.rate_me, null, false);

		// The popup is kept in a static field because the three button listeners dismiss it
		// through SettingsActivity rather than through a reference of their own.
		SettingsActivity.popupWindow = new PopupWindow(container,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		SettingsActivity.popupWindow.setBackgroundDrawable(new BitmapDrawable());
		View rateButton = container
				.findViewById(R.id.button_rate);
		rateButton.setOnClickListener(new RateButtonListener(this));

		View dismissButton = container
				.findViewById(R.id.button_rate_no);
		dismissButton.setOnClickListener(new RateDismissListener(this));

		View laterButton = container
				.findViewById(R.id.button_rate_later);
		laterButton.setOnClickListener(new RateLaterListener(this));

		SettingsActivity.popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
	}

}
