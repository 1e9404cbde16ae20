/*
 * Static helpers that read comma-separated selection strings from shared preferences, map them to
 * resource values, write preferences by resource key, and report a locked flag read from a string
 * resource.
 */
package com.ixnoza.lwp.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnoza.lwp.springGlobeFree.R;

public class PrefUtils {

	/**
	 * Example: "3,5" gives 3, while "" and "," give the default, because splitting "," drops
	 * trailing empty items and leaves no elements; non-numeric text throws NumberFormatException.
	 */
	protected static Integer parseFirstValue(String prefCSSV, int defaultValue)
	{
		String[] valArray;
		Integer value;
		if (prefCSSV.length() == 0) {
			value = defaultValue;
		} else {
			valArray = prefCSSV.split(",");
			if (valArray.length > 0) {
				value = Integer.parseInt(valArray[0]);
			} else {
				value = defaultValue;
			}
		}

		return value;
	}

	protected static String getEntryValue(Context context, String prefsName, int keyResId, int valuesResId)
	{
		SharedPreferences someSharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// A missing preference is treated as "1", the first entry.
		String prefCSSV = someSharedPreferences.getString(context.getString(keyResId), "1");
		Integer selVal = parseFirstValue(prefCSSV, 1);
		String resValue = null;
		String[] entryValues = context.getResources().getStringArray(valuesResId);
		// The stored number is 1-based, so 2 maps to entryValues[1]; an item whose text is "null"
		// maps to a null result.
		if(!"null".equals(entryValues[selVal - 1]))
		{
			resValue = entryValues[selVal - 1]; 
		}
		return resValue;		
	}
	
    public static void putIntPref(Context context, SharedPreferences.Editor editor, int keyResId, int value)
    {
    	editor.putInt(context.getString(keyResId), value);
    }
    
    public static void putStringPref(Context context, SharedPreferences.Editor editor, int keyResId, String value)
    {
    	editor.putString(context.getString(keyResId), value);
    }

    public static boolean isLockedApp(Context context) {
        String lockedVal = context.getResources().getString(R.string.locked_app);

        // True only when the resource string is exactly "0".
        return "0".equals(lockedVal);
    };
};
