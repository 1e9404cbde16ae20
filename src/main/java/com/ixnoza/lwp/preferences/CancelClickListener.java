/*
 * Closes the popup window stored in SettingsActivity.popupWindow when the popup's cancel button is
 * tapped.
 */
package com.ixnoza.lwp.preferences;

import android.view.View;

import com.ixnoza.lwp.springGlobeFree.SettingsActivity;

class CancelClickListener implements View.OnClickListener {
    final ItemClickListener owner;

    CancelClickListener(ItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        SettingsActivity.popupWindow.dismiss();
    }
}
