package com.calbeza.android.simple.trade;

import android.content.DialogInterface;

import com.calbeza.android.simple.app.MainConfig;

class DownloadClickListener implements DialogInterface.OnClickListener {
	final SoftItemClickListener owner;

	private final int position;


	DownloadClickListener(SoftItemClickListener listener, int position) {
		owner = listener;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		MainConfig.getInstance().openUrl(MainConfig.activity, owner.page.state.cellValues[position][6], false, owner.page.app
				.toViewGroup(owner.page.hostView));
	}
}
