/*
 * Takes the date chosen in the end-date picker, stores it in the page's end year, zero-based month
 * and day, then redraws the end-date view through displayEndDate.
 */
package com.calbeza.android.simple.trade;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

class FixedInvestEndDateSetListener implements DatePickerDialog.OnDateSetListener
{

	final FixedInvestPage page;

	FixedInvestEndDateSetListener(FixedInvestPage fixedinvestpage)
	{
		page = fixedinvestpage;
	}

	@Override
	public void onDateSet(DatePicker datepicker, int year, int month, int day)
	{
		page.endYear = year;
		page.endMonth = month;
		page.endDay = day;
		page.displayEndDate((TextView) page.findViewWithTag("funddtkh_enddate"));
	}
}
