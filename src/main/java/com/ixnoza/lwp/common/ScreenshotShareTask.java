/*
 * Captures the current globe frame as a full-size still image and shares it. On a background
 * thread it redraws the renderer into an ARGB bitmap, reports the event and writes a JPEG to the
 * external storage root. It then opens the system share chooser with that file and posts
 * DismissPopupTask to the UI thread to close the share popup.
 */
package com.ixnoza.lwp.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;

import com.ixnoza.lwp.springGlobeFree.GlobeRenderer;
import com.ixnoza.lwp.springGlobeFree.R;
import com.ixnoza.lwp.springGlobeFree.Service;

import java.io.File;
import java.io.FileOutputStream;

class ScreenshotShareTask implements Runnable {

	final ShareHelper owner;

	private final Context context;

	private final Activity activity;

	ScreenshotShareTask(ShareHelper owner, Context context, Activity activity) {
		this.owner = owner;
		this.context = context;
		this.activity = activity;
	}

	@Override
	public void run()
	{
		GlobeRenderer r = GlobeRenderer.getInstance(null);
		r.refresh();
		
		Bitmap bmp = Bitmap.createBitmap(r.host.width, r.host.height, Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		r.draw(c);

		if (Service.tracker != null) Service.tracker.a("settings", "screenshot", "send", 1L);
		
		Context ctx = r.host.getContext();
		com.a.a.a.a("send_image__" + r.getThemeName() + ":" + WallpaperPrefs.getObjectImage(ctx));
		File memFile = new File(Environment.getExternalStorageDirectory()+"/IxnoZa_spring_globe_lwp.jpg");
		//attempt to save the image to external storage
		FileOutputStream fos = null;
		try 
		{
			fos = new FileOutputStream(memFile);
			// JPEG at quality 90, as the file name and the shared type say.
			bmp.compress(CompressFormat.JPEG, 90, fos);
		}
		catch (Exception e)
		{
			// A failed write is only printed. The share intent below is still sent and points at
			// whatever file is at that path.
			e.printStackTrace();
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (Exception e) {}
			}
		}
		
		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.prefs_share_subject));
		email.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.prefs_share_email));
		email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(memFile));
		email.setType("image/jpeg");
		context.startActivity(Intent.createChooser(email, context.getString(R.string.prefs_send_title)));
		// Dismissal goes through runOnUiThread because this run method executes on the thread
		// started by ShareHelper.
		activity.runOnUiThread(new DismissPopupTask(this));
	}
}
