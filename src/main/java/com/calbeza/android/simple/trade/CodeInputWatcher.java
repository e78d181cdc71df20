/*
 * Watches the fund-code field. Once the text is at least six characters and differs from the
 * stored code, it saves the code on the owning view, clears the cached stock labels, triggers a
 * load and hides the keyboard. Every change also requests a relayout.
 */
package com.calbeza.android.simple.trade;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** 
 * 监听代码是否改变
 */
class CodeInputWatcher implements TextWatcher
{
	final FundSubscribeView owner;
	private final EditText input;

	CodeInputWatcher(FundSubscribeView owner, EditText edit)
	{
		super();
		this.owner = owner;
		this.input = edit;
	}

	@Override
	public void afterTextChanged(Editable s)
	{
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		String input = this.input.getText().toString();
		// The comparison with owner.fundCode matters because onHide writes the stored code back
		// into this field; an equal value then causes only a relayout, not a new query.
		if( input.length() >= 6 && !input.equals(owner.fundCode) ) {
			owner.fundCode = input;
			owner.stockLabels = null;
			owner.onVisible(false);
			owner.app.hideSoftInputs();	
		}
		owner.requestRelayout();
	}
}
