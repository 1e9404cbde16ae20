/*
 * Renders a short animation of the globe and shares it as a GIF. On a background thread it draws
 * three frames, advancing the sphere between them, and scales each to 400 pixels wide. It encodes
 * the frames in memory with GifEncoder and writes the bytes to a file on external storage. It then
 * opens the share chooser and posts a dismissal to the UI thread.
 */
package com.ixnoza.lwp.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;

import com.ixnoza.lwp.springGlobeFree.GlobeRenderer;
import com.ixnoza.lwp.springGlobeFree.R;
import com.ixnoza.lwp.springGlobeFree.Service;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

class SettingsDialogOwner implements Runnable
{
	final ShareHelper owner;
	
	private final Context context;
	private final Activity activity;
	
	SettingsDialogOwner(ShareHelper owner, Context context, Activity activity) 
	{
		this.owner = owner;
		this.context = context;
		this.activity = activity;
	}

	@Override
	public void run() 
	{
		GlobeRenderer r = GlobeRenderer.getInstance(null);
		Bitmap bmp = Bitmap.createBitmap(r.host.width, r.host.height, Config.RGB_565);
		float aspectRatio = (float)r.host.width / r.host.height;
		File memFile = new File(Environment.getExternalStorageDirectory()+"/IxnoZa_spring_globe_lwp.gif");
		
		try (FileOutputStream fos = new FileOutputStream(memFile))
		{
			ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
			for (int n=0;n<3;n++)
			{
				Canvas c = new Canvas(bmp);
				r.draw(c);
				r.sphere.advance(50);
				// Height keeps the screen's aspect ratio: a 1080 by 1920 host gives 0.5625, and
				// 400 / 0.5625 = 711 pixels.
				frames.add(Bitmap.createScaledBitmap(bmp, 400, (int)(400.0f / aspectRatio), false));
			}
			
			// Encoding into memory first means the file receives the whole GIF in one write, after
			// finish has run.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GifEncoder enc = new GifEncoder();
			enc.start(bos);
			enc.setRepeat(0);
			enc.setFrameRate(5.0f);
			
			for (Bitmap m : frames) enc.addFrame(m);
			enc.finish();
			
			fos.write(bos.toByteArray());
		}
		catch (Exception e) { e.printStackTrace(); }
		
		if (Service.tracker != null) Service.tracker.a("settings", "screenshot", "send_gif", 1L);
		Context ctx = r.host.getContext();
		com.a.a.a.a("send_gif__" + r.getThemeName() + ":" + WallpaperPrefs.getObjectImage(ctx));
		
		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.prefs_share_subject));
		email.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.prefs_share_email));
		email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(memFile));
		email.setType("image/gif");
		// NEW_TASK lets the chooser start from the given context even when that context is not an
		// activity.
		email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(email, context.getString(R.string.prefs_send_title)));
		activity.runOnUiThread(new DismissRunnable(this));
	}
}
