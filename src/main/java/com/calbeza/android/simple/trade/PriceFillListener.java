/*
 * A click copies the text of the given source view into the page's price input. It does nothing
 * when there is no price input, or when the text is empty or contains a minus sign.
 */
package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.TextView;

import com.calbeza.android.simple.app.AppUtil;

class PriceFillListener implements View.OnClickListener {
	private final EntrustOrderView page;
	private final TextView source;

	PriceFillListener(EntrustOrderView page, TextView source) {
		this.page = page;
		this.source = source;
	}

	public void onClick(View view) {
		String value = source.getText().toString();
		if (page.priceInput == null || AppUtil.isNullOrEmpty(value) || value.indexOf("-") >= 0)
			return;
		page.priceInput.setText(value);
	}
}
