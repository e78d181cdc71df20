/*
 * Handles a click on a PriceCell. It copies the cell's price, name and decimals into FormBase
 * statics and builds the stock table when app.bO is null and pageState has a stock name. It then
 * notifies the owning table with state 1600.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.base.FormBase;

class CellClickListener implements View.OnClickListener {
	final PriceCell cell;

	CellClickListener(PriceCell table) {
		cell = table;
	}

	@Override
	public void onClick(View view) {
		FormBase.title = cell.price;
		FormBase.subtitle = cell.name;
		// decimals is "16" unless setData received a positive value, so this normally parses to a
		// positive number before the byte cast.
		FormBase.accountType = (byte) AppUtil.parseIntOr(cell.decimals);
		try {
			// Any exception from building the table is swallowed, so notifyState below still runs.
			if(cell.owner.app.bO == null && cell.owner.app.pageState.stkname != null) {
				cell.owner.app.setStockTable(cell.owner.app.pageState.stkname, cell.owner.app.pageState.size, false, true, true);
			}
		}catch(Exception ex) {
		}
		cell.owner.notifyState(1600, true);
	}
}
