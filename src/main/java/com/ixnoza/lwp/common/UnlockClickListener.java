package com.ixnoza.lwp.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;

class UnlockClickListener implements OnClickListener {
	
	final ShareHelper owner;
	
	private final ProgressBar progressBar;
	private final Button unlockButton;
	private final Button cancelButton;
	private final Activity activity;
	private final Context context;

	UnlockClickListener(ShareHelper owner, ProgressBar progressBar, Button unlockButton, Button cancelButton, Activity activity, Context context) {
		this.owner = owner;
		this.progressBar = progressBar;
		this.unlockButton = unlockButton;
		this.cancelButton = cancelButton;
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void onClick(final View v)
	{
		progressBar.setVisibility(View.VISIBLE);
		progressBar.bringToFront();
		// Both listeners are cleared so further taps can't start a second share while this one
		// runs.
		unlockButton.setOnClickListener(null);
		cancelButton.setOnClickListener(null);
		owner.shareScreenshot(activity, context);
	}

}
