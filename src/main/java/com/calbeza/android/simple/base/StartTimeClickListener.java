/*
 * Opens a 24-hour time picker preset to the owner's start hour and minute. StartTimeSetListener
 * takes the chosen time back to the dialog.
 */
package com.calbeza.android.simple.base;

import android.app.TimePickerDialog;
import android.view.View;

import com.calbeza.android.simple.app.MainConfig;

class StartTimeClickListener implements View.OnClickListener {
    final PromptDialog owner;

    StartTimeClickListener(PromptDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        new TimePickerDialog(MainConfig.activity, new StartTimeSetListener(this), owner.startHour, owner.startMinute, true).show();
    }
}
