/*
 * On click, copies a TextView's text into the panel's volume input. Nothing changes when the panel
 * has no volume input or AppUtil.isNullOrEmpty rejects the text, so an empty source never wipes a
 * typed volume.
 */
package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.TextView;

import com.calbeza.android.simple.app.AppUtil;

class FieldCopyListener implements View.OnClickListener {
	final MarginOrderView panel;
	private final TextView textSource;

	FieldCopyListener(MarginOrderView n, TextView t) {
		this.panel = n;
		this.textSource = t;
	}

	public void onClick(View v) {
		String s = (this.textSource).getText().toString();
		if (((MarginOrderView) panel).volumeInput != null) {
			if (!AppUtil.isNullOrEmpty(s)) {
				((MarginOrderView) panel).volumeInput.setText(s);
			}
		}
	}
}
