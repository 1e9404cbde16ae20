/*
 * Shows the share popup over the settings screen and starts the two share flows. showUnlockPopup
 * inflates the layout with a preview of the current globe. It wires one button to a still-image
 * share and the other to an animated GIF share, and stores the PopupWindow in SettingsActivity.
 * Each share runs on a new thread started by shareScreenshot or shareGif.
 */
package com.ixnoza.lwp.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.ixnoza.lwp.springGlobeFree.GlobeRenderer;
import com.ixnoza.lwp.springGlobeFree.R;
import com.ixnoza.lwp.springGlobeFree.SettingsActivity;

public class ShareHelper
{
	private Bitmap createPreviewBitmap()
	{
		GlobeRenderer r = GlobeRenderer.getInstance(null);
		r.refresh();
		Bitmap bmp = Bitmap.createBitmap(r.host.width, r.host.height, Config.RGB_565);
		Canvas c = new Canvas(bmp);
		r.draw(c);
	
		int w = 400;
		// Width is fixed at 400 and height follows the aspect ratio. For a 1080 by 1920 host the
		// ratio is 0.5625, so h = 711.
		int h = (int)(w / ((float)r.host.width / r.host.height));
		
		return Bitmap.createScaledBitmap(bmp, w, h, false);
	}
	
	final void shareScreenshot(Activity owner, Context context)
	{
		new Thread(new ScreenshotShareTask(this, context, owner)).start();
	}
	
	final void shareGif(Activity owner, Context context)
	{
		new Thread(new SettingsDialogOwner(this, context, owner)).start();
	}

	public boolean showUnlockPopup(Activity activity, Context context, ViewGroup root) {
		GlobeRenderer r = GlobeRenderer.getInstance(null);
		// Without a renderer instance there is nothing to preview, so no popup is shown and false
		// is returned to the caller.
		if (r == null) return false;
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.unlock_popup, root, false);
		((ImageView)view.findViewById(R.id.imageView1)).setImageBitmap(createPreviewBitmap());
		Button imageBtn = (Button)view.findViewById(R.id.unlock_button);
		// The layout's cancel_button becomes the GIF button; its text and listener are replaced
		// below.
		Button gifBtn = (Button)view.findViewById(R.id.cancel_button);
		ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progressBar1);
		
		imageBtn.setText(context.getString(R.string.send_picture_btn_text));
		imageBtn.setOnClickListener(new UnlockClickListener(this, progressBar, imageBtn, gifBtn, activity, context));
		gifBtn.setText(context.getString(R.string.send_animation_btn_text));
		gifBtn.setOnClickListener(new CancelClickListener(this, progressBar, imageBtn, gifBtn, activity, context));
		// Storing the window in SettingsActivity lets the share tasks dismiss it later.
		SettingsActivity.popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		SettingsActivity.popupWindow.setBackgroundDrawable(new BitmapDrawable());
		SettingsActivity.popupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
		
		return true;
	}
}
