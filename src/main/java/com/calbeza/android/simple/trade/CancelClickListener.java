/*
 * Handles the Cancel button of the software detail dialog by cancelling the dialog that was
 * clicked.
 */
package com.calbeza.android.simple.trade;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final SoftItemClickListener owner;

	CancelClickListener(SoftItemClickListener listener) {
		owner = listener;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.cancel();
	}
}
