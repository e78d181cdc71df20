/*
 * Handles taps on the stock code field. Taps are ignored while a load runs; otherwise the field
 * shows the loaded list or requests one.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

/**
 * 选择股票代码
 */
class StockClickListener implements View.OnClickListener {
	
	final FundSubscribeView owner;
	
	StockClickListener(FundSubscribeView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {		
		if (owner.loading) return;
		if( owner.stockLabels == null || owner.stockLabels.length < 1 ) {
			// The flag makes onVisible send the stock-list query instead of the detail query.
			owner.fetchPending = true;
			owner.onVisible(false);
		} else {
			owner.showStockChooser();
		}
	}
}
