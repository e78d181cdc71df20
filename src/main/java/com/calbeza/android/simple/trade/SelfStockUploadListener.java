/*
 * Upload button handler: clears syncPending as the download button does, then calls confirmUpload.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

class SelfStockUploadListener implements View.OnClickListener{
private SelfStockView setStockList = null;
	
	SelfStockUploadListener(SelfStockView setStockList){
		this.setStockList = setStockList;
	}

	@Override
	public void onClick(View v) {
		setStockList.syncPending = false;
		setStockList.confirmUpload();
	}

}
