/*
 * Handles a tap on one image button of an ImageSelectPreference. A locked item opens a full-screen
 * popup whose unlock and cancel buttons are handled by UnlockClickListener and
 * CancelClickListener. Any other item changes the preference's shared selected list according to
 * the multiSelect and resetOnSingle flags. The joined result is then offered to the change
 * listener, stored if accepted, and drawn again through updateButtons.
 */
package com.ixnoza.lwp.preferences;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.ixnoza.lwp.springGlobeFree.R;
import com.ixnoza.lwp.springGlobeFree.SettingsActivity;

/**
 * Each instance is tied to one button: its entry number, lock state and the row view that holds
 * it.
 */
class ItemClickListener implements View.OnClickListener {
    private final boolean locked;
    final ImageSelectPreference preference;
    private final ViewGroup parent;
    private final String entry;
    private final View view;

    ItemClickListener(ImageSelectPreference preference, boolean locked, ViewGroup parent, String entry, View view) {
        this.preference = preference;
        this.locked = locked;
        this.parent = parent;
        this.entry = entry;
        this.view = view;
    }

    @Override
    public void onClick(View v) {

        if (locked) {



            LayoutInflater layoutInflater
                    = (LayoutInflater) preference.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View popupView = layoutInflater.inflate(R.layout.unlock_popup, parent, false);
            // The popup is kept in a static field so the two popup button listeners can dismiss
            // it.
            SettingsActivity.popupWindow = new PopupWindow(
                    popupView,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            // Setting a background drawable lets the popup respond to outside touches and back
            // presses on older platforms.
            SettingsActivity.popupWindow.setBackgroundDrawable(new BitmapDrawable());

            String url = preference.getContext().getResources().getString(R.string.playstore_url);
            Context context = preference.getContext();
            popupView.findViewById(R.id.unlock_button).setOnClickListener(new UnlockClickListener(this, url, context));

            popupView.findViewById(R.id.cancel_button).setOnClickListener(new CancelClickListener(this));

            SettingsActivity.popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

        } else {
        if (preference.multiSelect) {
            if (preference.resetOnSingle) {
                // Picking entry "1" in this mode leaves only "1" selected, e.g. "2,3" becomes "1".
                if (entry.equals("1")) {
                    preference.selected.clear();
                    preference.selected.add(entry);
                } else {
                    preference.selected.remove("1");
                    if (preference.selected.contains(entry)) {
                        // Removing the last chosen entry falls back to "1", e.g. "3" tapped again
                        // gives "1", so the selection is never empty.
                        if (preference.selected.size() > 1) {
                            preference.selected.remove(entry);
                        } else {
                            preference.selected.remove(entry);
                            preference.selected.add("1");
                        }
                    }else {
                        preference.selected.add(entry);
                    }
                }
            } else {

                // Without reset mode a tap toggles the entry, except that the only selected entry
                // cannot be removed.
                if (preference.selected.contains(entry)) {

                    if (preference.selected.size() > 1) {
                        preference.selected.remove(entry);
                    }
                } else {
                    preference.selected.add(entry);
                }
            }
        } else {
            // Single-select mode replaces the selection, e.g. "2" tapped while "4" is selected
            // gives "2".
            if (!preference.selected.contains(entry)) {
                preference.selected.clear();
                preference.selected.add(entry);
            } else {
                // Tapping the already selected item resets to "1" only in reset mode; otherwise
                // nothing changes.
                if (preference.resetOnSingle) {
                    preference.selected.clear();
                    preference.selected.add("1");
                }
            }
        }


        String newValue = ImageSelectPreference.joinSelection(preference.selected);

        // The in-memory list has already changed even if the change listener rejects the value;
        // only the stored string is skipped.
        if (preference.callChangeListener(newValue)) {
            preference.persistString("");
            preference.persistString(newValue);
        }

        // Redrawing runs whether or not the value was stored.
        preference.updateButtons(view);
    }
    }
}
