/*
 * Listens to an account spinner and stores the selected position in the owning panel's
 * `widthHint`; clearing the selection leaves `widthHint` as it was.
 */
package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.AdapterView;

class AccountSpinnerListener implements AdapterView.OnItemSelectedListener
{
	final CreditTradePanel panel;
	AccountSpinnerListener(CreditTradePanel owner)
	{
		panel = owner;
	}
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
	{
		panel.accountSpinner.getSelectedItem().toString();
		panel.widthHint = pos;
	}  
	public void onNothingSelected(AdapterView<?> parent)
	{
		
	} 
}
