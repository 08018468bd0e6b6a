/*
 * A time-picker dialog that reports the times the user scrolls through to AddRequisitionActivity,
 * as its pickup time or its drop time depending on flag. The constructor makes the starting time
 * the minimum. It then uses reflection to register this dialog as the listener of the parent's
 * private picker. onTimeChanged ignores times earlier than that minimum and passes accepted times
 * to setTime.
 */
package com.ellenia.manager.AL_AIN_Municipality.fragments;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import com.ellenia.manager.AL_AIN_Municipality.activity.AddRequisitionActivity;

import java.lang.reflect.Field;

public class TimePickerFragment extends TimePickerDialog {
    private int mMinHour = -1;
    private int mMinMinute = -1;
    private int mMaxHour = 100;
    private int mMaxMinute = 100;
    String flag = "false";
    AddRequisitionActivity activity;

    private int mCurrentHour;
    private int mCurrentMinute;

    public TimePickerFragment(Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
                              boolean is24HourView, String flag) {
        super(context, callBack, hourOfDay, minute, is24HourView);

        mCurrentHour = hourOfDay;
        mCurrentMinute = minute;

        setMin(mCurrentHour, mCurrentMinute);
        this.flag = flag;
        // The context must be an AddRequisitionActivity, or this cast throws ClassCastException.
        this.activity = (AddRequisitionActivity) context;

        // Hook into the dialog's private picker to receive time changes
        try {
            // Looks the field up on the direct superclass of the runtime class. If it is missing
            // or inaccessible, the exception is swallowed and scroll changes are not routed here.
            Field timePickerField = this.getClass().getSuperclass().getDeclaredField("mTimePicker");
            timePickerField.setAccessible(true);
            TimePicker timePicker = (TimePicker) timePickerField.get(this);
            timePicker.setOnTimeChangedListener(this);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
        }
    }

    public void setMin(int hour, int minute) {
        mMinHour = hour;
        mMinMinute = minute;
    }

    public void setMax(int hour, int minute) {
        mMaxHour = hour;
        mMaxMinute = minute;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        super.onTimeChanged(view, hourOfDay, minute);

        boolean validTime = true;
        // With a minimum of 9:30, a change to 9:15 is not stored. A change to 10:05 is stored and
        // sent as "10:5", because minutes are not zero-padded.
        if (hourOfDay < mMinHour || (hourOfDay == mMinHour && minute < mMinMinute))
            validTime = false;

        if (validTime) {
            mCurrentHour = hourOfDay;
            mCurrentMinute = minute;
            setTime(hourOfDay + ":" + minute);
        }
        setTime("false");
    }

    public void setTime(String time) {

        // Any flag other than "pickup" or "drop" makes this method do nothing.
        if (flag.equals("pickup")) {
            activity.setPickupTime(time);
        } else if (flag.equals("drop")) {
            activity.setDropTime(time);
        }
    }
}
