/*
 * Takes the date chosen in the begin-date picker, stores it in the page's begin year, zero-based
 * month and day, then redraws the begin-date view through displayBeginDate.
 */
package com.calbeza.android.simple.trade;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

class FixedInvestBeginDateSetListener implements DatePickerDialog.OnDateSetListener
{

	final FixedInvestPage page;

	FixedInvestBeginDateSetListener(FixedInvestPage fixedinvestpage)
	{
		page = fixedinvestpage;
	}

	@Override
	public void onDateSet(DatePicker datepicker, int year, int month, int day)
	{
		page.beginYear = year;
		page.beginMonth = month;
		page.beginDay = day;
		page.displayBeginDate((TextView) page.findViewWithTag("funddtkh_begindate"));
	}
}
