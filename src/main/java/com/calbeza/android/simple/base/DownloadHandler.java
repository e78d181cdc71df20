package com.calbeza.android.simple.base;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.calbeza.android.simple.app.MainApplication;

/**
 * Hands a web page's download to the system, which opens the URL in a viewer or browser.
 */
public class DownloadHandler implements DownloadListener {

	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MainApplication.getInstance().startActivity(intent);
	}
}
