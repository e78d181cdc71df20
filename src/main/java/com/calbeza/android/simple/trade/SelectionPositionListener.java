/*
 * Writes the selected position into the same widthHint that SelectionIndexListener sets, so the
 * latest selection wins; an empty selection changes nothing.
 */
package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.AdapterView;

class SelectionPositionListener implements AdapterView.OnItemSelectedListener {

	final private FundOrderView owner; 
	
	SelectionPositionListener(FundOrderView target) {
		owner = target; 
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		owner.widthHint = position;
 
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
