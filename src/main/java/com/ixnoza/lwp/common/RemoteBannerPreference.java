package com.ixnoza.lwp.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows the house banner whose id the XML attribute bannerId names, once the remote settings have
 * loaded; the row stays hidden while there is no banner bitmap. A click opens the banner's link.
 */
public class RemoteBannerPreference extends Preference
{
	private final String bannerId;
	private BannerAd banner = null;

	public RemoteBannerPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		bannerId = attrs.getAttributeValue("http://schemas.android.com/apk/res/com.ixnoza.lwp.springGlobeFree", "bannerId");

		RemoteSettingsManager.getInstance().whenLoaded(new PreferenceHandler(this));
	}

	public void onHandlerMessage(Message msg)
	{
		banner = RemoteSettingsManager.getInstance().getSettingById(bannerId);
		// Rebinds the view, which shows or hides the bitmap.
		notifyChanged();
	}

	@Override
	protected View onCreateView(ViewGroup parent)
	{
		ImageView view = new ImageView(getContext());
		view.setAdjustViewBounds(true);
		return view;
	}

	@Override
	protected void onBindView(View view)
	{
		super.onBindView(view);

		ImageView imageView = (ImageView)view;
		if (banner != null && banner.getBitmap() != null)
		{
			imageView.setImageBitmap(banner.getBitmap());
			imageView.setVisibility(View.VISIBLE);
		}
		else
		{
			imageView.setImageDrawable(null);
			imageView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onClick()
	{
		if (banner == null) return;

		getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getLinkUrl())));
	}
}
