package com.calbeza.android.simple.trade;

import android.view.View;

import com.calbeza.R;
import com.calbeza.android.simple.app.MainConfig;

class FundHelper implements View.OnClickListener {
	final CompanyInfoView owner;

	FundHelper(CompanyInfoView owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		String url = owner.getResources().getString(R.string.tzt_CompanyInfo_Href);
		url = url.toLowerCase();
		if (!url.startsWith("http"))
			url = "http://" + url;
		String homepage = MainConfig.getSystemSetting().getValue("tzthomepage");
		if (!homepage.startsWith("http"))
			homepage = "http://" + homepage;
		if (url.equals(homepage))
			owner.notifyState(1011, true);
		else {
			owner.app.openUrl(MainConfig.activity, url, false, owner.app.toViewGroup(owner.hostView));
		}
	}
}
