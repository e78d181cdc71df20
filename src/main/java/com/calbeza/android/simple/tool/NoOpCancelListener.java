/*
 * Dialog cancel listener with an empty onCancel; it just stores its host reference.
 */
package com.calbeza.android.simple.tool;

import android.content.DialogInterface;

class NoOpCancelListener implements DialogInterface.OnCancelListener {
	NoOpCancelListener(WebDialogHost host) {
		this.owner = host;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
	}

	final WebDialogHost owner;
}
