/*
 * On click, copies a TextView's text into the panel's price input. Nothing changes when the panel
 * has no price input or AppUtil.isNullOrEmpty rejects the text, so an empty source never wipes a
 * typed price.
 */
package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.TextView;

import com.calbeza.android.simple.app.AppUtil;

class SecondFieldCopyListener implements View.OnClickListener {
	final MarginOrderView panel;
	private final TextView textSource;

	SecondFieldCopyListener(MarginOrderView n, TextView t) {
		this.panel = n;
		this.textSource = t;
	}

	public void onClick(View v) {
		String s = (this.textSource).getText().toString();
		if (((MarginOrderView) panel).priceInput != null) {
			if (!AppUtil.isNullOrEmpty(s)) {
				((MarginOrderView) panel).priceInput.setText(s);
			}
		}
	}
}
