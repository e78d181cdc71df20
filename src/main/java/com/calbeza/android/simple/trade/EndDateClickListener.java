/*
 * Opens a date picker for the end date of the owning query view, starting on today's date, and
 * passes the chosen date to that view's endDateListener.
 */
package com.calbeza.android.simple.trade;

import android.app.DatePickerDialog;
import android.view.View;

import com.calbeza.android.simple.app.MainConfig;

class EndDateClickListener implements View.OnClickListener {

	final DateRangeQueryView owner;

	EndDateClickListener(DateRangeQueryView queryView) {
		this.owner = queryView;
	}

	public void onClick(View view) {
		// beginYearMax and its siblings hold today's date, as set in onHide.
		DatePickerDialog dialog = new DatePickerDialog(MainConfig.activity,
				owner.endDateListener,
				owner.beginYearMax, owner.beginMonthMax, owner.beginDayMax);
		dialog.show();
	}
}
