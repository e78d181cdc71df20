/*
 * Dialog button handler that confirms the pending JavaScript prompt with the input field's current
 * text, which the page's prompt call then returns.
 */
package com.calbeza.android.simple.tool;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

class PromptConfirmListener implements DialogInterface.OnClickListener {
	
	private final JsPromptResult result;
	private final EditText input;
	final WebDialogHost host;
	
	PromptConfirmListener(WebDialogHost webdialoghost, JsPromptResult jspromptresult, EditText edittext) {
		host = webdialoghost;
		result = jspromptresult;
		input = edittext;
	}
	
	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		result.confirm(input.getText().toString());
	}
}
