/*
 * A settings row that shows one image button per entry of the android:entries array and stores
 * which entries are selected. The selection is a comma-joined string of 1-based entry numbers,
 * such as "1,3". getView builds the buttons and their selected and unselected drawables. Each
 * button gets an ItemClickListener that changes the shared selected list, persists it and calls
 * updateButtons to swap the drawables. onSetInitialValue must fill the selected list before the
 * first getView so the initial highlight is right.
 */
package com.ixnoza.lwp.preferences;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ixnoza.lwp.common.WallpaperPrefs;
import com.ixnoza.lwp.springGlobeFree.CustomAttrs;
import com.ixnoza.lwp.springGlobeFree.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageSelectPreference extends Preference {

    protected Bitmap[] bitmaps;
    protected LayerDrawable[] selectedDrawables;
    protected LayerDrawable[] unselectedDrawables;
    /**
     * Holds entry numbers as strings ("1", "2", …), which must match the strings built in getView
     * and ItemClickListener.
     */
    ArrayList selected = new ArrayList();

    boolean multiSelect = false;
    /**
     * Read from the custom hasNone attribute; when true, entry "1" acts as a reset choice that
     * clears the others.
     */
    boolean resetOnSingle = false;

    protected int entriesResId;

    /**
     * Index of the last button that is never locked; -1 means no button is locked.
     */
    private int maxUnlockedIndex = -1;

    public ImageSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.image_selector_preference);


        // A missing entries attribute yields 0, so loadBitmaps would have no array to read.
        entriesResId = attrs.getAttributeResourceValue(
                "http://schemas.android.com/apk/res/android", "entries", 0);

        // The indexes follow the attribute order in CustomAttrs.custom, so reordering that array
        // changes which flag is read.
        TypedArray a = context.obtainStyledAttributes(attrs, CustomAttrs.custom, 0, 0);

        multiSelect = a.getBoolean(CustomAttrs.custom_multiSelect, false);
        resetOnSingle = a.getBoolean(CustomAttrs.custom_hasNone, false);
        maxUnlockedIndex = a.getInt(CustomAttrs.custom_lockCount, -1);

        a.recycle();
    }

    /**
     * A list of "1" and "3" gives "1,3"; an empty list gives "".
     */
    public static String joinSelection(List selection) {
     return TextUtils.join(",", selection);
    }

    /**
     * A null string gives an empty list, but "" gives a list holding one empty string, because
     * String.split returns the input when no comma is found.
     */
    public static ArrayList splitSelection(String selection) {
        if (selection == null) {
            return new ArrayList();
        } else {
        	return new ArrayList(Arrays.asList(selection.split(",")));
        }
    }

    /**
     * Child i of the layout is paired with drawable index i and entry i+1, so this can only run
     * after getView has filled both drawable arrays for the same layout.
     */
    void updateButtons(View container) {
        LinearLayout ll = (LinearLayout) container.findViewById(R.id.ll);

        for (int i = 0; i < ll.getChildCount(); i++) {
            ImageButton ib = (ImageButton) ll.getChildAt(i);
            String entry =  ""+(i+1);
            if (selected.contains(entry)) {
                ib.setImageDrawable(selectedDrawables[i]);
            } else {

                ib.setImageDrawable(unselectedDrawables[i]);
            }
        }
    }

    /**
     * Reads each array item as a drawable resource id and decodes it; subclasses override this to
     * supply other previews.
     */
    protected Bitmap[] loadBitmaps()
    {
        Resources res = getContext().getResources();
        TypedArray tableIds = res.obtainTypedArray(entriesResId);

        Bitmap[] bitmaps = new Bitmap[tableIds.length()];

        for(int i = 0; i < tableIds.length(); i++)
        {
            int resId = tableIds.getResourceId(i, -1);
            Bitmap bm = BitmapFactory.decodeResource(res, resId);
            bitmaps[i] = bm;
        }

        tableIds.recycle();
        return bitmaps;

    }

    @Override
    public View getView(View convertView, final ViewGroup parent)
    {
        View view = super.getView(convertView, parent);


        LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
        // A recycled view still holds the buttons of the last call.
        ll.removeAllViews();

        // The bitmaps are reloaded on every getView, so the drawable arrays always have the same
        // length as the current entry list.
        bitmaps = loadBitmaps();

        selectedDrawables = new LayerDrawable[bitmaps.length];
        unselectedDrawables = new LayerDrawable[bitmaps.length];
        boolean isLocked =  WallpaperPrefs.isLockedApp(getContext());
        try {
            // Items past maxUnlockedIndex only get a lock when this is non-zero
            int lockable = isLocked ? 0 : 1;
            Resources res = getContext().getResources();

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // This right margin spaces the buttons out in the horizontal row.
            params.rightMargin = 10;
            BitmapDrawable b_frame = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.b_frame));
            BitmapDrawable b_lock = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.b_lock));

            for (int i = 0; i < bitmaps.length; i++) {
                final String entry = "" + (i + 1);
                ImageButton ib = new ImageButton(getContext());
                ib.setBackgroundColor(Color.TRANSPARENT);
                ib.setLayoutParams(params);

                BitmapDrawable b_preview = new BitmapDrawable(res, bitmaps[i]);
                // Example: with lockCount 2 and lockable set to 1, indexes 0 to 2 stay open and
                // index 3 (entry "4") onwards is locked.
                final boolean locked = lockable != 0 && maxUnlockedIndex != -1 && i > maxUnlockedIndex;
                Drawable[] selectedLayers = null;
                Drawable[] unselectedLayers = null;
                // Only layer 0, the preview, is inset by 3 pixels, so the frame and lock layers
                // cover the full bounds around it.
                int inset = 3;
                ib.setPadding(0, 0, 0, 0);
                if (locked) {
                    selectedLayers = new Drawable[3];
                    selectedLayers[0] = b_preview;
                    selectedLayers[1] = b_frame;
                    // A selected locked item shows preview, frame and lock; unselected shows only
                    // preview and lock.
                    selectedLayers[2] = b_lock;

                    unselectedLayers = new Drawable[2];
                    unselectedLayers[0] = b_preview;
                    unselectedLayers[1] = b_lock;

                } else {
                    selectedLayers = new Drawable[2];
                    selectedLayers[0] = b_preview;
                    selectedLayers[1] = b_frame;


                    unselectedLayers = new Drawable[1];
                    unselectedLayers[0] = b_preview;

                }
                LayerDrawable selectedDrawable = new LayerDrawable(selectedLayers);
                selectedDrawable.setLayerInset(0, inset, inset, inset, inset);
                selectedDrawables[i] = selectedDrawable;

                LayerDrawable unselectedDrawable = new LayerDrawable(unselectedLayers);
                unselectedDrawable.setLayerInset(0, inset, inset, inset, inset);
                unselectedDrawables[i] = unselectedDrawable;

                // The listener keeps this row view so it can refresh these exact buttons after a
                // click.
                ib.setOnClickListener(new ItemClickListener(this, locked, parent, entry, view));
                ll.addView(ib);
            }

            // Applies the current selection once all buttons exist.
            updateButtons(view);
        }catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    protected boolean persistString(String value) {
        return super.persistString(value);
    }

    @Override
    protected boolean callChangeListener(Object newValue) {
        return super.callChangeListener(newValue);
    }

    @Override
    protected void onClick() {
        super.onClick();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The default value is a comma-joined selection string, like the persisted value.
        return a.getString(index);
    }

    /**
     * A restored value replaces the in-memory selection; otherwise the default is both loaded and
     * written to storage.
     */
    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            selected = splitSelection(getPersistedString(""));
        } else {

            selected = splitSelection((String) defaultValue);
            persistString((String) defaultValue);
        }
    }
}
