package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.AdapterView;

class SecondSpinnerListener implements AdapterView.OnItemSelectedListener {
	final TransferPage page;

	SecondSpinnerListener(TransferPage pageref) {
		page = pageref;
	}

	/**
	 * The index is used directly as a row of state.cellValues, so the spinner order must follow the row
	 * order.
	 */
	@Override
	public void onItemSelected(AdapterView adapterview, View view, int i, long l) {
		page.xOffset = i;
		page.app.selectedBank = adapterview.getSelectedItem().toString();
		page.fundAccount = page.state.cellValues[page.xOffset][TransferPage.fundAccountColumn];
		page.fundAccountValue.setText(page.fundAccount);
	}

	@Override
	public void onNothingSelected(AdapterView adapterview) {
	}
}
