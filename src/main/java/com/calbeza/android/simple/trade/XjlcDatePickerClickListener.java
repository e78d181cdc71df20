/*
 * Opens a date picker preset to the form's `year`, `month` and `day` that reports to its
 * `dateSetListener`. Clicks made while the form is loading are ignored.
 */
package com.calbeza.android.simple.trade;

import android.app.DatePickerDialog;
import android.view.View;

import com.calbeza.android.simple.app.MainConfig;

class XjlcDatePickerClickListener implements View.OnClickListener
{
	
	final XjlcTradeForm panel;
	XjlcDatePickerClickListener(XjlcTradeForm form)
	{
		
		panel = form;
	}
	public void onClick(View view)
	{
		if (!panel.loading) 
		new DatePickerDialog(MainConfig.activity, panel.dateSetListener, panel.year, panel.month, panel.day).show();		
	}
}
