/*
 * Forwards messages to a RemoteBannerPreference through a weak reference, so a pending message
 * does not keep the preference reachable. Once the preference is collected, messages are dropped.
 */
package com.ixnoza.lwp.common;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class PreferenceHandler extends Handler
{
	private final WeakReference r;
	
	public PreferenceHandler(RemoteBannerPreference rbp)
	{
		r = new WeakReference(rbp);
	}
	
	public void handleMessage(Message msg)
	{
		RemoteBannerPreference rbp = (RemoteBannerPreference)r.get();
		if (rbp != null) rbp.onHandlerMessage(msg);
	}
}
