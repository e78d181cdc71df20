/*
 * Dialog button listener whose onClick does nothing, for buttons that need no action of their own.
 */
package com.calbeza.android.simple.app;

import android.content.DialogInterface;

class DismissListener implements android.content.DialogInterface.OnClickListener {
	final ViewGroupBase activity;

	DismissListener(ViewGroupBase v) {
		activity = v;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		 
	}
}
