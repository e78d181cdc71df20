/*
 * Opens a 24-hour time picker preset to the owner's current end hour and minute.
 * EndTimeSetListener receives the chosen time.
 */
package com.calbeza.android.simple.base;

import android.app.TimePickerDialog;
import android.view.View;

import com.calbeza.android.simple.app.MainConfig;

class EndTimeClickListener implements View.OnClickListener {
    final PromptDialog owner;

    EndTimeClickListener(PromptDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        new TimePickerDialog(MainConfig.activity, new EndTimeSetListener(this), owner.endHour, owner.endMinute, true).show();
    }
}
