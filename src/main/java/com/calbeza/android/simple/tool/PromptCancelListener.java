/*
 * Dialog button handler that cancels the pending JavaScript prompt, so the page's prompt call gets
 * no text back.
 */
package com.calbeza.android.simple.tool;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

class PromptCancelListener implements DialogInterface.OnClickListener {

	private final JsPromptResult result;
	final WebDialogHost host;

	PromptCancelListener(WebDialogHost webdialoghost, JsPromptResult jspromptresult) {
		host = webdialoghost;
		result = jspromptresult;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		result.cancel();
	}
}
