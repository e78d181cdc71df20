package com.calbeza.android.simple.trade;

import android.text.Editable;
import android.text.TextWatcher;

import com.calbeza.android.simple.base.tztEditText;

/**
 * Reloads the credit trade panel once the code field on that panel holds a new code of six or more
 * characters.
 */
class AccountCodeWatcher implements TextWatcher
{
	final CreditTradePanel panel;
	private final tztEditText et;		
	AccountCodeWatcher(CreditTradePanel owner, tztEditText et)
	{
		panel=owner;
		this.et = et;
	}
	public void afterTextChanged(Editable editable)
	{
		
	}
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		
	}
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Reads the field's current text rather than `s`, so the check sees the whole value after
		// the edit.
		String s1=et.getText().toString();
		if ( s1.length() >= 6) 
		{ 
			// The `stockCode` check stops a reload when an edit leaves the same code. The id check
			// limits this to `codeInput2`.
			if (!s1.equals(panel.stockCode) && et.getId() ==  panel.codeInput2.getId())
			{ 
				// The cached code, name and pending flag are reset before `onVisible`, so the
				// reload starts from cleared state.
				panel.stockCode = s1; 
				panel.stockName = "";
				panel.orderPending = false;
				panel.onVisible(true);
				panel.app.hideSoftInputs();
				panel.requestRelayout();
			}				
		}
	}	
}
