/*
 * Click handler that passes every click straight to the entry page's increasePrice.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

class IncreasePriceListener implements View.OnClickListener {
	private final EntrustOrderView page;

	IncreasePriceListener(EntrustOrderView page) {
		this.page = page;
	}

	public void onClick(View view) {
		page.increasePrice();
	}
}
