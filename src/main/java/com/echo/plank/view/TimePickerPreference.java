/*
 * Shows a 24-hour TimePicker in the preference dialog, set from the stored value. On confirm it
 * stores the picked time in the same zero-padded form, but only if the change listener accepts it.
 */
package com.echo.plank.view;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

/**
 * A preference that picks a time of day and stores it as "HH:mm" (22:00 until one is picked).
 */
public class TimePickerPreference extends DialogPreference {
    private TimePicker timePicker;

    public TimePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        // The stored value must be in HH:mm form: "07:30" splits into "07" and "30", giving hour 7
        // and minute 30.
        String[] time = getPersistedString("22:00").split(":");
        timePicker = new TimePicker(getContext());
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(Integer.parseInt(time[0]));
        timePicker.setCurrentMinute(Integer.parseInt(time[1]));
        return timePicker;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // %02d pads single digits, so hour 7 and minute 5 become "07:05", the form
        // onCreateDialogView parses back. The string is built even when the dialog is cancelled
        // but is stored only on a positive result.
        String time = String.format("%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        if (positiveResult && callChangeListener(time)) {
            persistString(time);
        }
    }
}
