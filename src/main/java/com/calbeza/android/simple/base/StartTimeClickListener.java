package com.calbeza.android.simple.base;

import android.app.TimePickerDialog;
import android.view.View;

import com.calbeza.android.simple.app.AppContext;

class StartTimeClickListener implements View.OnClickListener {
    final PromptDialog owner;

    StartTimeClickListener(PromptDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Opens a 24-hour picker seeded with the current start time.
        new TimePickerDialog(AppContext.activity, new StartTimeSetListener(this), owner.startHour, owner.startMinute, true).show();
    }
}
