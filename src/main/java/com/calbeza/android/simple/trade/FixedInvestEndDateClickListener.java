/*
 * On tap, opens a date picker seeded with the page's end date and wired to its endSetListener,
 * unless the page is still loading.
 */
package com.calbeza.android.simple.trade;

import android.app.DatePickerDialog;
import android.view.View;

import com.calbeza.android.simple.app.MainConfig;

class FixedInvestEndDateClickListener implements View.OnClickListener
{

	final FixedInvestPage page;

	FixedInvestEndDateClickListener(FixedInvestPage fixedinvestpage)
	{
		page = fixedinvestpage;
	}

	@Override
	public void onClick(View view)
	{
		if (!page.loading)
			(new DatePickerDialog(MainConfig.activity, page.endSetListener, page.endYear, page.endMonth, page.endDay)).show();
	}
}
