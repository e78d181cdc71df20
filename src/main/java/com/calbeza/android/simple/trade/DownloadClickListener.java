/*
 * Handles the Download button of the software detail dialog: it opens the chosen item's url
 * through the shared MainConfig instance, inside the list page's host view group.
 */
package com.calbeza.android.simple.trade;

import android.content.DialogInterface;

import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.base.ListItem;

class DownloadClickListener implements DialogInterface.OnClickListener {
	final SoftItemClickListener owner;

	/**
	 * The list row chosen when the dialog was built; only its url is read.
	 */
	private final ListItem item;


	DownloadClickListener(SoftItemClickListener listener, ListItem item) {
		owner = listener;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		MainConfig.getInstance().openUrl(MainConfig.activity, item.url, false, owner.page.app
				.toViewGroup(owner.page.hostView));
	}
}
