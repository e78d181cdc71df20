/*
 * Background loop that paces the fade. It calls fadeStep repeatedly until fadeStep sets stage to
 * 2.
 */
package com.calbeza.android.simple.trade;

import com.calbeza.android.simple.tool.LogUtil;

class HeadPageTimer implements Runnable {

	final HeadPage page;

	HeadPageTimer(HeadPage page) {
		super();
		this.page = page;
	}

	@Override
	public void run() {
		while (page.stage < 2) {
			try {
				// The first pass steps at once. Later passes sleep 60 ms, or 180 ms in runMode 1.
				// Exceptions are logged and the loop continues.
				if (page.stage == 0) {
					page.stage = 1;
				} else {
					Thread
							.sleep((page.app.runMode == 1 ? 3 : 1)
									* page.MACINTOSH_ALPHA_TIME);
				}
				page.fadeStep();
			} catch (Exception ex) {
				LogUtil.logError("error", LogUtil.stackTraceToString(ex));
			}
		}
	}
}
