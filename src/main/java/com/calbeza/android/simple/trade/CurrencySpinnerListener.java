/*
 * Selection listener bound to a `CreditTradePanel`. `onNothingSelected` does nothing, so `yOffset`
 * keeps its last position when the selection is cleared.
 */
package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.AdapterView;

class CurrencySpinnerListener implements AdapterView.OnItemSelectedListener
{
	final CreditTradePanel panel;
	CurrencySpinnerListener(CreditTradePanel owner)
	{
		panel = owner;
	}
	/**
	 * Only the position is kept, as `yOffset`.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
	{
		panel.normalAccountSpinner.getSelectedItem().toString();
		panel.yOffset = pos;
	}  
	public void onNothingSelected(AdapterView<?> parent)
	{
		
	} 
}
