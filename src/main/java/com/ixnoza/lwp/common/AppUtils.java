/*
 * Static helpers for the app's I/O: reading text and bitmaps from assets, private files and HTTP
 * URLs, writing bitmaps and text to private files, and checking installed packages, network state
 * and calendar days. The asset and file bitmap readers share the same decode options, and the text
 * readers all go through readStreamText. Most failures are swallowed: readers return "" or null
 * and writers print the stack trace.
 */
package com.ixnoza.lwp.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.Scanner;

public class AppUtils
{
	/**
	 * RGB_565 stores no alpha and uses two bytes per pixel; inScaled false keeps the pixel size as
	 * stored rather than scaling it for screen density.
	 */
	public static Bitmap decodeBitmap(InputStream stream)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inScaled = false;
		return BitmapFactory.decodeStream(stream, null, options);
	}

	/**
	 * Returns "" when the asset cannot be opened or read.
	 */
	public static String readAssetText(Context ctx, String assetName)
	{
		AssetManager assetManager = ctx.getAssets();
		InputStream stream = null;
		try
		{
			stream = assetManager.open(assetName);
			return readStreamText(stream);
		}
		catch (IOException e)
		{
			return "";
		}
		finally
		{
			if (stream != null)
				try { stream.close(); } catch(IOException e) { }
		}
	}

	/**
	 * Returns null when the asset cannot be opened.
	 */
	public static Bitmap loadAssetBitmap(Context ctx, String assetName)
	{
		Bitmap bitmap = null;

		AssetManager assetManager = ctx.getAssets();

		InputStream stream = null;
		try
		{
			stream = assetManager.open(assetName);
			bitmap = decodeBitmap(stream);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (stream != null)
				try { stream.close(); } catch(IOException e) { }
		}

		return bitmap;
	}

	/**
	 * A decode failure returns null, not an exception.
	 */
	public static Bitmap loadFileBitmap(Context ctx, String filePath) throws FileNotFoundException
	{
		// A missing file reaches the caller as FileNotFoundException, unlike the other readers
		// here.
		FileInputStream stream = ctx.openFileInput(filePath);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inScaled = false;
		try { return BitmapFactory.decodeStream(stream, null, options); }
		finally { try { stream.close(); } catch(IOException e) { } }
	}

	/**
	 * Returns null on an I/O failure or undecodable data.
	 */
	public static Bitmap downloadBitmap(Context ctx, String url)
	{
		Bitmap bitmap = null;
		try
		{
			URL urlObj = new URL(url);
			HttpURLConnection conn = (HttpURLConnection)urlObj.openConnection();
			conn.setDoInput(true);
			conn.connect();

			InputStream input = conn.getInputStream();
			// Decoded with default options, unlike the asset and file bitmap readers.
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
			conn.disconnect();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Returns null if connecting or reading fails; the whole response body is read as one string.
	 */
	public static String downloadText(Context ctx, String url)
	{
		String result = null;
		try
		{
			URL urlObj = new URL(url);
			HttpURLConnection conn = (HttpURLConnection)urlObj.openConnection();
			conn.setDoInput(true);
			conn.connect();

			result = readStreamText(conn.getInputStream());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return result;
	}

	static String readStreamText(InputStream stream)
	{
		Scanner s = new Scanner(stream);
		// "\A" matches only at the start of input, so the single token is the entire stream; an
		// empty stream gives "".
		s.useDelimiter("\\A");
		String result = s.hasNext() ? s.next() : "";
		s.close();

		return result;
	}

	// Checks if a package is installed.
	public static boolean isPackageInstalled(Context ctx, String packagename)
	{
		// An empty name is reported as not installed without asking the package manager.
		if ("".equals(packagename))
			return false;

		PackageManager pm = ctx.getPackageManager();
		try
		{
			pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	public static boolean isNetworkConnected(Context ctx)
	{
		ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which counts as not connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return (info != null && info.isConnected());	
	}

	public static void deleteFiles(Context ctx, Collection fileNames)
	{
		// Each element must be a String file name; names with no matching file are skipped without
		// error.
		for(Iterator i = fileNames.iterator(); i.hasNext(); )
		{
			ctx.deleteFile((String)i.next());
		}
	}

	public static void saveBitmap(Context ctx, Bitmap bitmap, String fileName)
	{
		try
		{
			// MODE_PRIVATE replaces any existing file.
			FileOutputStream fos = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
			// JPEG at quality 90, so any transparency is lost.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the file cannot be opened.
	 */
	public static String readFileText(Context ctx, String filePath)
	{
		String result = null;
		try
		{
			result = readStreamText(ctx.openFileInput(filePath));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return result;
	}

	public static void writeTextFile(Context ctx, String text, String fileName)
	{
		FileOutputStream outputStream = null;
		try
		{
			outputStream = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
			// The bytes use the platform's default charset.
			outputStream.write(text.getBytes());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (outputStream != null)
				try { outputStream.close(); } catch(IOException e) { }
		}
	}

	/**
	 * Compares era, year and day of year in the default time zone, so the same date a year apart
	 * gives false, and days split at local midnight.
	 */
	public static boolean isSameDay(long whenMillis)
	{
		Calendar now = Calendar.getInstance();

		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(whenMillis);

		return now.get(Calendar.ERA) == then.get(Calendar.ERA)
			&& now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
			&& now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
	}
}
