/*
 * A click fills the quantity input with the page's availableText and requests a relayout; it does
 * nothing when the quantity input is absent.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

class QuantityFillListener implements View.OnClickListener {
	private final EntrustOrderView page;

	QuantityFillListener(EntrustOrderView page) {
		this.page = page;
	}

	public void onClick(View v) {
		if (page.quantityInput != null ) {
			page.quantityInput.setText(page.availableText);
			page.requestRelayout();
		}
	}
}
