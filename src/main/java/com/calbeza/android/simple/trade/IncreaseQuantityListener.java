/*
 * Click handler that passes every click straight to the entry page's increaseQuantity.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

class IncreaseQuantityListener implements View.OnClickListener {
	private final EntrustOrderView page;

	IncreaseQuantityListener(EntrustOrderView page) {
		this.page = page;
	}

	public void onClick(View view) {
		page.increaseQuantity();
	}
}
