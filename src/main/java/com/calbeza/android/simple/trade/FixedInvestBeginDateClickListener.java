/*
 * On tap, opens a date picker seeded with the page's begin date and wired to its beginSetListener,
 * unless the page is still loading.
 */
package com.calbeza.android.simple.trade;

import android.app.DatePickerDialog;
import android.view.View;

import com.calbeza.android.simple.app.MainConfig;

class FixedInvestBeginDateClickListener implements View.OnClickListener
{

	final FixedInvestPage page;

	FixedInvestBeginDateClickListener(FixedInvestPage fixedinvestpage)
	{
		page = fixedinvestpage;
	}

	@Override
	public void onClick(View view)
	{
		if (!page.loading)
			(new DatePickerDialog(MainConfig.activity, page.beginSetListener, page.beginYear, page.beginMonth, page.beginDay)).show();
	}
}
