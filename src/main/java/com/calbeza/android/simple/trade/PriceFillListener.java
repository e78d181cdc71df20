package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.TextView;

import com.calbeza.android.simple.app.Util;

class PriceFillListener implements View.OnClickListener {
	private final EntrustOrderView page;
	private final TextView source;

	PriceFillListener(EntrustOrderView page, TextView source) {
		this.page = page;
		this.source = source;
	}

	/**
	 * Copies the shown text into the price field; empty text or text with a minus sign is ignored.
	 */
	public void onClick(View view) {
		String value = source.getText().toString();
		if (page.priceInput == null || Util.isEmpty(value) || value.indexOf("-") >= 0)
			return;
		page.priceInput.setText(value);
	}
}
