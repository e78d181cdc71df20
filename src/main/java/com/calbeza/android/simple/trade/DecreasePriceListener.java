/*
 * Click handler that passes every click straight to the entry page's decreasePrice.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

class DecreasePriceListener implements View.OnClickListener {
	private final EntrustOrderView page;

	DecreasePriceListener(EntrustOrderView page) {
		this.page = page;
	}

	public void onClick(View view) {
		page.decreasePrice();
	}
}
