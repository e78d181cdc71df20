/*
 * Dialog button listener that cancels the held JsResult when clicked, telling the WebView the
 * JavaScript dialog ended without confirmation.
 */
package com.calbeza.android.simple.tool;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsCancelClickListener implements DialogInterface.OnClickListener {
	JsCancelClickListener(WebDialogHost host, JsResult jsResult) {
		this.owner = host;
		this.result = jsResult;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		this.result.cancel();
	}

	final WebDialogHost owner;
	private final JsResult result;
}
