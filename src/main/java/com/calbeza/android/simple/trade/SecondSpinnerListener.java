package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.AdapterView;

class SecondSpinnerListener implements AdapterView.OnItemSelectedListener {
	final TransferPage page;

	SecondSpinnerListener(TransferPage pageref) {
		page = pageref;
	}

	/**
	 * The index is a position in the currency's bank list, so the fund account comes from
	 * fundAccountList, which grows with that list.
	 */
	@Override
	public void onItemSelected(AdapterView adapterview, View view, int i, long l) {
		page.xOffset = i;
		page.app.selectedBank = adapterview.getSelectedItem().toString();
		page.fundAccount = (String) page.fundAccountList.get(page.xOffset);
		page.fundAccountValue.setText(page.fundAccount);
	}

	@Override
	public void onNothingSelected(AdapterView adapterview) {
	}
}
