/*
 * Stores a date chosen in the end picker into the owning query view. It updates the shared picked
 * fields and the numeric end date, then redraws the end text.
 */
package com.calbeza.android.simple.trade;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class EndDateSetListener implements DatePickerDialog.OnDateSetListener {

	final DateRangeQueryView owner;

	EndDateSetListener(DateRangeQueryView queryView) {
		this.owner = queryView;
	}

	public void onDateSet(DatePicker view, int year, int month, int day) {
		this.owner.pickedYear = year;
		this.owner.pickedMonth = month;
		this.owner.pickedDay = day;
		// The zero-based month is shifted by one, so month index 11 and day 31 add 1231 to
		// year*10000.
		this.owner.endDate = this.owner.pickedYear * 10000
				+ (this.owner.pickedMonth + 1) * 100 + this.owner.pickedDay;
		this.owner.showDate(this.owner.endDateText);
	}
}
