package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.AdapterView;

/**
 * Mirrors the spinner selection into xOffset. Clearing the selection leaves the last value in
 * place.
 */
class IndexSelectListener implements AdapterView.OnItemSelectedListener {
	/**
	 * Instance reference, hidden synthetic reference for inner class.
	 */
	final TransferView page;

	IndexSelectListener(TransferView transferView) {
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
		// position is zero-based, among the banks of the chosen currency.
		page.xOffset = page.bankRow(position);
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
