package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.ImageView;

import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.ResponsePacket;

/**
 * Row icon: adds the row's stock to the self-stock list, or removes it when already held, then
 * sends command 47 with requestType 0 (add) or 1 (remove).
 */
class ColumnToggleListener implements View.OnClickListener {
	final StockQueryView owner;

	ColumnToggleListener(StockQueryView view) {
		owner = view;
	}

	@Override
	public void onClick(View v) {
		if (v == null || v.getTag() == null) return;
		owner.onStockSelected(v);
		boolean held = owner.app.isInStockList(owner.stockCode);
		owner.requestType = held ? 1 : 0;
		owner.app.updateSelfStock(held, owner.stockCode);
		owner.updateToggleIcon((ImageView) v, owner.stockCode);
		ResponsePacket packet = new ResponsePacket(47, 0, owner.selfView);
		packet.ready = true;
		LinkManager.getInstance(packet.ready).addAction(packet);
	}
}
