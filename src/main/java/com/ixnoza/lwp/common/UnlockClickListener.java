/*
 * Handles taps on the popup button labelled for sending a picture. It shows the progress bar and
 * calls ShareHelper.shareScreenshot, which captures and shares a still image on a background
 * thread.
 */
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
	private final Button imageButton;
	private final Button gifButton;
	private final Activity activity;
	private final Context context;

	UnlockClickListener(ShareHelper owner, ProgressBar progressBar, Button imageButton, Button gifButton, Activity activity, Context context) {
		this.owner = owner;
		this.progressBar = progressBar;
		this.imageButton = imageButton;
		this.gifButton = gifButton;
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void onClick(final View v)
	{
		progressBar.setVisibility(View.VISIBLE);
		progressBar.bringToFront();
		// Removing both listeners means a second tap on either button starts no further share
		// while this one runs.
		imageButton.setOnClickListener(null);
		gifButton.setOnClickListener(null);
		owner.shareScreenshot(activity, context);
	}

}
