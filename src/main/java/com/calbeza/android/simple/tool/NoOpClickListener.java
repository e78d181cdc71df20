/*
 * Dialog button listener whose onClick does nothing; it only stores its host reference.
 */
package com.calbeza.android.simple.tool;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
	NoOpClickListener(WebDialogHost host) {
		this.owner = host;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
	}

	final WebDialogHost owner;
}
