/*
 * Reacts to edits of a FundOrderView's fund code field by copying its text into mStockCode; once
 * it reaches six characters it either shows an error and stops, or calls onVisible(true), and
 * relayout is requested on every path but the error one.
 */
package com.calbeza.android.simple.trade;

import android.text.Editable;
import android.text.TextWatcher;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.base.tztEditText;

class ProductCodeWatcher implements TextWatcher
{
	 private final tztEditText input;
	 final private FundOrderView owner;
	 
	 ProductCodeWatcher(FundOrderView target, tztEditText input){
		 this.owner = target;
		 this.input = input; 
     }

	@Override
	public void afterTextChanged(Editable s)
	{

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		boolean isFundCodeInput = input == owner.mFundCodeEdit;

		if (isFundCodeInput)
		{
			owner.mStockCode = input.getText().toString();

			if (owner.mStockCode.length() >= 6)
			{
				String content = null;
				// The alphanumeric test reads owner.state.code, not the typed text, and the code
				// is rejected only when both conditions hold.
				if (AppUtil.isAlphanumeric(owner.state.code)
						&& !AppUtil.canShowFund(input.getText().toString(), false))
				{
					content = "请输入正确的示例理财产品代码!";
					owner.showMessage(1941,
							"提示信息", content, 1);
					return;
				}

				owner.onVisible(true);
			}

			owner.requestRelayout();
		}
	}
}
