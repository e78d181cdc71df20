/*
 * Dialog key listener that consumes every key event by returning true, so the dialog's default key
 * handling never runs.
 */
package com.calbeza.android.simple.tool;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BlockingKeyListener implements DialogInterface.OnKeyListener {
	BlockingKeyListener(WebDialogHost host) {
		this.owner = host;
	}

	@Override
	public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
		return true;
	}

	final WebDialogHost owner;
}
