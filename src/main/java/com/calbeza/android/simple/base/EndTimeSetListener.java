/*
 * Takes the end time picked in the time picker, shows it as HH:MM in the end field, and stores the
 * hour and minute that onButtonClick reports later.
 */
package com.calbeza.android.simple.base;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class EndTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final EndTimeClickListener owner;
    EndTimeSetListener(EndTimeClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        owner.owner.endTimeField.setText(owner.owner.formatTime(hourOfDay, minute));
        owner.owner.endHour = hourOfDay;
        owner.owner.endMinute = minute;
    }
}
