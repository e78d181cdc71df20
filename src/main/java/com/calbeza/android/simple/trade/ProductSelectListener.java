/*
 * Handles a product choice on the transfer page. It stores the position, picks that product's
 * currency code, refills the bank spinner for it and asks for the balance.
 */
package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.AdapterView;

class ProductSelectListener implements AdapterView.OnItemSelectedListener {
	/**
	 * Instance reference, hidden synthetic reference for inner class.
	 */
	final TransferView page;

	ProductSelectListener(TransferView transferView) {
		page = transferView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @seeandroid.widget.AdapterView.OnItemSelectedListener#
	 * onItemSelected(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		page.widthHint = position;
		// position indexes altCurrencyCodes or currencyCodes directly, so the chosen array needs
		// an entry for every spinner item.
		if (page.isAlternateProduct())
			page.currencyCode = page.app.altCurrencyCodes[page.widthHint];
		else
			page.currencyCode = page.app.currencyCodes[page.widthHint];
		// The bank list is rebuilt for the new currency before the balance request.
		page.populateBankSpinner(page.currencyCode);
		page.requestBalance();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android
	 * .widget.AdapterView)
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
