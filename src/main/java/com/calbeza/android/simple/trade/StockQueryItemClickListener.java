/*
 * A row click selects the tagged row's stock through onStockSelected and then submits the query.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

// 点击行：选中该股票并打开其行情
class StockQueryItemClickListener implements View.OnClickListener {
	final StockQueryView owner;

	StockQueryItemClickListener(StockQueryView view) {
		owner = view;
	}

	@Override
	public void onClick(View v) {
		if (v == null || v.getTag() == null) return;
		owner.onStockSelected(v);
		owner.submitQuery();
	}
}
