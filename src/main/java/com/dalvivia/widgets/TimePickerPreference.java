/*
 * A dialog preference that stores a time of day as minutes since midnight, using one NumberPicker
 * for hours (0–23) and one for minutes (0–59), both zero-padded. Binding the dialog view caches
 * the SharedPreferences and splits the stored value into hours and minutes; the stored value
 * defaults to 1. Closing with a positive result joins the two pickers into minutes and commits
 * that, with a lower bound of 1.
 */
package com.dalvivia.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import com.dalvivia.xabar.uz.R;

public class TimePickerPreference extends DialogPreference {
    private NumberPicker mNPHours;
    private NumberPicker mNPMinutes;
    private SharedPreferences mSharedPreferences;
    /**
     * Default in minutes since midnight, so an unset preference shows as 00:01.
     */
    private int mDefaultVal = 1;

    public TimePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.time_picker_pref);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        mSharedPreferences = getSharedPreferences();
        mNPHours = (NumberPicker) view.findViewById(R.id.np_hours);
        mNPMinutes = (NumberPicker) view.findViewById(R.id.np_minutes);
        mNPHours.setMinValue(0);
        mNPHours.setMaxValue(23);
        mNPMinutes.setMinValue(0);
        mNPMinutes.setMaxValue(59);
        // Two-digit labels for the pickers, for example 7 becomes "07" and 15 stays "15".
        String displays[] = new String[24];
        for(int i = 0; i < displays.length; i++) {
        	displays[i] = (i < 10 ? "0" : "")+String.valueOf(i);
        }
        String displaysMin[] = new String[60];
        for(int i = 0; i < displaysMin.length; i++) {
        	displaysMin[i] = (i < 10 ? "0" : "")+String.valueOf(i);
        }
        mNPHours.setDisplayedValues(displays);
        mNPMinutes.setDisplayedValues(displaysMin);
        // Splits minutes since midnight into the two pickers; for example 605 gives hours 10 and
        // minutes 5.
        int val = getValue();
        mNPHours.setValue(val/60);
        mNPMinutes.setValue(val%60);
        mNPHours.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mNPMinutes.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }
    
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) saveValue();
        	// Runs on every close; only the save depends on positiveResult.
        	super.onDialogClosed(positiveResult);
    }

    public int getValue() {
        return mSharedPreferences.getInt(getKey(), mDefaultVal);
    }


    private void saveValue() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        int min = 60*mNPHours.getValue()+mNPMinutes.getValue();
        // Picking 00:00 gives 0, which is stored as 1, so the saved value is never below 1.
        if(min < 1) min = 1;
        editor.putInt(getKey(), min);
        editor.commit();
    }
}
