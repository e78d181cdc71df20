/*
 * Writes the picked start time as HH:MM into inputField, which holds the start time in time-range
 * dialogs. It also stores the hour and minute for onButtonClick.
 */
package com.calbeza.android.simple.base;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class StartTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final StartTimeClickListener owner;
    StartTimeSetListener(StartTimeClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        owner.owner.inputField.setText(owner.owner.formatTime(hourOfDay, minute));
        owner.owner.startHour = hourOfDay;
        owner.owner.startMinute = minute;
    }
}
