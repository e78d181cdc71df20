/*
 * Click handler that passes every click straight to the entry page's decreaseQuantity.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

class DecreaseQuantityListener implements View.OnClickListener {
	private final EntrustOrderView page;

	DecreaseQuantityListener(EntrustOrderView page) {
		this.page = page;
	}

	public void onClick(View view) {
		page.decreaseQuantity();
	}
}
