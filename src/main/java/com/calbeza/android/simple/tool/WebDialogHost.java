package com.calbeza.android.simple.tool;

import android.app.AlertDialog;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

/**
 * Shows a web page's JavaScript alert, confirm and prompt as dialogs. Keys are blocked, so the
 * page script is answered only through the buttons.
 */
public class WebDialogHost extends WebChromeClient {

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		new AlertDialog.Builder(view.getContext()).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", new NoOpClickListener(this))
				.setOnKeyListener(new BlockingKeyListener(this))
				.setOnCancelListener(new NoOpCancelListener(this)).show();
		// An alert needs no answer, so the script goes on at once.
		result.confirm();
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		new AlertDialog.Builder(view.getContext()).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", (dialog, which) -> result.confirm())
				.setNegativeButton("取消", new JsCancelClickListener(this, result))
				.setOnKeyListener(new BlockingKeyListener(this)).show();
		return true;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
			JsPromptResult result) {
		EditText edit = new EditText(view.getContext());
		edit.setText(defaultValue);
		new AlertDialog.Builder(view.getContext()).setTitle(message).setView(edit)
				.setPositiveButton("确定", new PromptConfirmListener(this, result, edit))
				.setNegativeButton("取消", new PromptCancelListener(this, result))
				.setOnKeyListener(new BlockingKeyListener(this)).show();
		return true;
	}
}
