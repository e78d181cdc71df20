/*
 * Download button handler: clears syncPending so the reply counts as a plain download, then calls
 * confirmDownload.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

class SelfStockDownloadListener implements View.OnClickListener{
private SelfStockView setStockList = null;
	
	SelfStockDownloadListener(SelfStockView setStockList){
		this.setStockList = setStockList;
	}

	@Override
	public void onClick(View v) {
		setStockList.syncPending = false;
		setStockList.confirmDownload();
	}

}
