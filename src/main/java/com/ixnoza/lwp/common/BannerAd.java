package com.ixnoza.lwp.common;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.FileNotFoundException;

/**
 * A house banner advertising another app. Its image is cached in a private file named after the
 * advertised package, the name AppUtils.deleteFiles removes when the banner goes away.
 */
public class BannerAd
{
	private final Context context;
	private final String imageUrl;
	private final String packageName;
	private final String linkUrl;
	private Bitmap bitmap = null;

	public BannerAd(Context ctx, String imageUrl, String packageName, String linkUrl)
	{
		this.context = ctx;
		this.imageUrl = imageUrl;
		this.packageName = packageName;
		this.linkUrl = linkUrl;
	}

	/**
	 * A banner for an app that is already installed is not valid.
	 */
	public boolean isValid()
	{
		return !"".equals(imageUrl) && !"".equals(packageName) && !"".equals(linkUrl)
			&& !AppUtils.isPackageInstalled(context, packageName);
	}

	public String getPackageName()
	{
		return packageName;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public String getLinkUrl()
	{
		return linkUrl;
	}

	/**
	 * Null until load() has succeeded.
	 */
	public Bitmap getBitmap()
	{
		return bitmap;
	}

	public void cache(Context ctx) throws BannerLoadException
	{
		Bitmap downloaded = AppUtils.downloadBitmap(ctx, imageUrl);
		if (downloaded == null) throw new BannerLoadException();
		AppUtils.saveBitmap(ctx, downloaded, packageName);
	}

	public void load(Context ctx) throws BannerLoadException
	{
		try
		{
			bitmap = AppUtils.loadFileBitmap(ctx, packageName);
		}
		catch (FileNotFoundException e)
		{
			throw new BannerLoadException();
		}
		if (bitmap == null) throw new BannerLoadException();
	}
}
