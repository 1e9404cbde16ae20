/*
 * A settings row with a slider that stores an integer between minValue and maxValue. The bounds
 * and default come from XML attributes in the constructor. getView loads the stored value and maps
 * it onto a seek bar that counts from zero. Each progress change is mapped back by adding minValue
 * and persisted at once. The value field always holds the latest slider value.
 */
package com.ixnoza.lwp.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnoza.lwp.springGlobeFree.R;

public final class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
  private int value;
  private SeekBar seekBar;

  private final int minValue, maxValue, defaultValue;
  private final boolean useAlternateLabels;
  
  public SeekBarPreference(final Context context, final AttributeSet attrs) {
    super(context,attrs);
    
    // Custom attributes are looked up by the app namespace URI, so renaming the package changes
    // which attributes are found.
    minValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/com.ixnoza.lwp.springGlobeFree", "minValue", 0);
    maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/com.ixnoza.lwp.springGlobeFree", "maxValue", 100);
    // The default comes from the standard android:defaultValue attribute, or 50 when it is absent.
    defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 50);
    useAlternateLabels = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/com.ixnoza.lwp.springGlobeFree", "useAlternateLabels", false);
    
    setLayoutResource(R.layout.dialog_slider);
  }

  @Override
  public View getView(final View convertView, final ViewGroup parent) {
    final View view = super.getView(convertView, parent);

    // Read again on every getView, so the slider reflects the stored value each time the row is
    // built.
    value = getPersistedInt(defaultValue);

    // Alternate labels replace the numeric bounds with fixed MIN and MAX text.
    if(useAlternateLabels) {
      ((TextView) view.findViewById(R.id.min_value)).setText("MIN");
      ((TextView) view.findViewById(R.id.max_value)).setText("MAX");
    } else {
      ((TextView) view.findViewById(R.id.min_value)).setText(Integer.toString(minValue));
      ((TextView) view.findViewById(R.id.max_value)).setText(Integer.toString(maxValue));
    }
    seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
    // Example: minValue 10 and maxValue 60 give a bar from 0 to 50, and a stored 35 shows as
    // progress 25.
    seekBar.setMax((maxValue - minValue));
    seekBar.setProgress(value - minValue); 
    // The listener is attached after setProgress, so placing the initial position does not trigger
    // a write.
    seekBar.setOnSeekBarChangeListener(this);

    return view;
  }

  @Override
  public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
    // Progress 25 with minValue 10 stores 35; this runs for user drags and for programmatic
    // changes alike.
    this.value = minValue + progress;

    if(shouldPersist())
      persistInt(this.value);
  }

  @Override
  public void onStartTrackingTouch(final SeekBar seekBar) {}

  @Override
  public void onStopTrackingTouch(final SeekBar seekBar) {}
}
