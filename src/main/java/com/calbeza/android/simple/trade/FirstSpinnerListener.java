/*
 * When a currency is picked, records its text on the app and its position on the page, then has
 * the page refill its bank spinner.
 */
package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.AdapterView;

class FirstSpinnerListener implements AdapterView.OnItemSelectedListener {
	final TransferPage page;

	FirstSpinnerListener(TransferPage pageref) {
		page = pageref;
	}

	@Override
	public void onItemSelected(AdapterView adapterview, View view, int i, long l) {
		page.app.selectedCurrency = page.currencySpinner.getSelectedItem().toString();
		page.widthHint = i;
		page.fillBankSpinner();
	}

	@Override
	public void onNothingSelected(AdapterView adapterview) {
	}
}
