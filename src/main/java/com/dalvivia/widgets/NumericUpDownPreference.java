/*
 * A dialog preference for picking an integer from 5 to 50 with a NumberPicker, stored as an int
 * under the preference key. Binding the dialog view caches the SharedPreferences and seeds the
 * picker from the stored value, which defaults to 10. Closing with a positive result commits the
 * picker's value and shows it as the summary.
 */
package com.dalvivia.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import com.dalvivia.xabar.uz.R;

public class NumericUpDownPreference extends DialogPreference {
    private NumberPicker mNumberPicker;
    /**
     * Assigned only in onBindDialogView, so getValue and saveValue depend on the dialog having
     * been bound first.
     */
    private SharedPreferences mSharedPreferences;
    private int
            mMinVal = 5,
            mMaxVal = 50,
            mDefaultVal = 10;

    public NumericUpDownPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.nud_pref);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        mSharedPreferences = getSharedPreferences();
        mNumberPicker = (NumberPicker) view.findViewById(R.id.np_pref);
        mNumberPicker.setMaxValue(mMaxVal);
        mNumberPicker.setMinValue(mMinVal);
        mNumberPicker.setValue(getValue());
        // Blocks focus on the picker's inner text field, so the value changes only by scrolling or
        // the arrows.
        mNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    public void setTitle(int titleResId) {
        super.setTitle(titleResId);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult)
            saveValue();
        super.onDialogClosed(positiveResult);
    }

    public int getValue() {
        return mSharedPreferences.getInt(getKey(), mDefaultVal);
    }


    private void saveValue() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(getKey(), mNumberPicker.getValue());
        editor.commit();
        // Reads back from storage after the commit, so the summary shows exactly what was saved.
        setSummary(String.valueOf(getValue()));
    }
}
