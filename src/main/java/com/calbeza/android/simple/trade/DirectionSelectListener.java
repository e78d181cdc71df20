/*
 * Stores the chosen transfer direction in the panel's xOffset field and reloads its figures with
 * sendRequest(1). An empty selection does nothing.
 */
package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.AdapterView;

class DirectionSelectListener implements AdapterView.OnItemSelectedListener {
	final CreditTradePanel panel;

	DirectionSelectListener(CreditTradePanel n) {
		this.panel = n;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		this.panel.xOffset = position;
		this.panel.sendRequest(1);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
