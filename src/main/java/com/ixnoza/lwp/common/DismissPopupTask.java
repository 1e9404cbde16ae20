/*
 * Runs on the UI thread after a screenshot share and closes the popup stored in SettingsActivity,
 * if one is set.
 */
package com.ixnoza.lwp.common;

import com.ixnoza.lwp.springGlobeFree.SettingsActivity;

class DismissPopupTask implements Runnable
{
	final ScreenshotShareTask task;

	DismissPopupTask(ScreenshotShareTask task)
	{
		this.task = task;
	}

	@Override
	public void run()
	{
		if (SettingsActivity.popupWindow != null)
		{
			SettingsActivity.popupWindow.dismiss();
		}
	}
}
