/*
 * Stores a date chosen in the begin picker into the owning query view. It updates the view's
 * shared picked fields and its numeric begin date, then redraws the begin text.
 */
package com.calbeza.android.simple.trade;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class BeginDateSetListener implements DatePickerDialog.OnDateSetListener {

	final DateRangeQueryView owner;

	BeginDateSetListener(DateRangeQueryView queryView) {
		this.owner = queryView;
	}

	public void onDateSet(DatePicker view, int year, int month, int day) {
		this.owner.pickedYear = year;
		this.owner.pickedMonth = month;
		this.owner.pickedDay = day;
		// DatePicker months are zero-based, so the month is shifted by one; month index 0 and day
		// 5 add 105 to year*10000.
		this.owner.beginDate = this.owner.pickedYear * 10000
				+ (this.owner.pickedMonth + 1) * 100 + this.owner.pickedDay;
		this.owner.showDate(this.owner.beginDateText);
	}
}
