/*
 * Opens the unlock link from the string resource in a viewing activity, then dismisses the shared
 * popup.
 */
package com.ixnoza.lwp.preferences;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixnoza.lwp.springGlobeFree.SettingsActivity;

class UnlockClickListener implements View.OnClickListener {
    final ItemClickListener owner;
    private final String url;
    private final Context context;

    UnlockClickListener(ItemClickListener owner, String url, Context context) {
        this.owner = owner;
        this.url = url;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NO_HISTORY keeps the opened activity out of the back stack once the user leaves it, and
        // NEW_DOCUMENT opens it as a separate recent-tasks entry.
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        context.startActivity(i);
        // The popup is closed only after startActivity returns, so a failure to start leaves the
        // popup open.
        SettingsActivity.popupWindow.dismiss();
    }
}
