/*
 * Passes the index of the item tapped in the stock picker to the owning view's selectStock, which
 * fills in that stock's fields.
 */
package com.calbeza.android.simple.trade;

import android.content.DialogInterface;

/**
 * 选择股票代码调用的回调函数
 */
class StockChoiceListener implements DialogInterface.OnClickListener {
	final FundSubscribeView owner;
	
	StockChoiceListener(FundSubscribeView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.selectStock(which);
	}
}
