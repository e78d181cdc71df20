/*
 * A Handler that repaints the given ProgressBar by invalidating it whenever any message arrives,
 * whatever its content.
 */
package com.calbeza.android.simple.ui;

import android.os.Handler;
import android.os.Message;

class ProgressRefreshHandler extends Handler {
	final ProgressBar progressBar;

	ProgressRefreshHandler(ProgressBar progress) {
		this.progressBar = progress;
	}

	@Override
	public void handleMessage(Message msg) {
		this.progressBar.invalidate();
	}
}
