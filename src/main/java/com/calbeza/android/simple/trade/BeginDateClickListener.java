/*
 * Opens a date picker for the begin date of the owning query view when its begin field is tapped,
 * and passes the chosen date to that view's beginDateListener.
 */
package com.calbeza.android.simple.trade;

import android.app.DatePickerDialog;
import android.view.View;

import com.calbeza.android.simple.app.MainConfig;

class BeginDateClickListener implements View.OnClickListener {

	final DateRangeQueryView owner;

	BeginDateClickListener(DateRangeQueryView queryView) {
		this.owner = queryView;
	}

	public void onClick(View view) {
		// The picker always starts on the default begin date set in onHide, because the set
		// listener updates only the picked and begin values, not these fields.
		DatePickerDialog dialog = new DatePickerDialog(
				MainConfig.activity,
				owner.beginDateListener,
				owner.beginYearMin, owner.beginMonthMin, owner.beginDayMin);
		dialog.show();
	}
}
