/*
 * Merge button handler: calls confirmSync on the SelfStockView without touching syncPending.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

class SelfStockMergeListener implements View.OnClickListener{
private SelfStockView setStockList = null;
	
	SelfStockMergeListener(SelfStockView setStockList){
		this.setStockList = setStockList;
	}

	@Override
	public void onClick(View v) {
		setStockList.confirmSync();
	}

}
