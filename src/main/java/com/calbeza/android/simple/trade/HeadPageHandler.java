/*
 * Runs on the handler's thread. Each fade step posted by HeadPageTimer either repaints the splash
 * or, once, ends it and moves to the next screen.
 */
package com.calbeza.android.simple.trade;

import android.os.Handler;
import android.os.Message;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.PadViewGroup;
import com.calbeza.android.simple.tool.LogUtil;

/**
 * 定时加载
 * 
 */
class HeadPageHandler extends Handler {

	final HeadPage page;

	/**
	 * 构造
	 * 
	 * @param page
	 *            欢迎页
	 */
	HeadPageHandler(HeadPage page) {
		this.page = page;
	}

	/**
	 * 功能描述：消息处理方法
	 * 
	 * @param msg
	 *            消息对象
	 */
	@Override
	public void handleMessage(Message msg) {

		// The same 10 s limit as MAX_ALPHA_TIME_OUT in HeadPage.
		boolean bOverMax = (System.currentTimeMillis() - page.startTime) > 10000L;

		// The splash ends once, guarded by timeOver, and never in the 2700 layout. It ends when
		// alpha reaches 50, when 10 s have passed, or when supportsFeatureA is set and preReqOver
		// is true. Example: alpha reaches 50 after 41 steps (255 - 205), about 2400 ms at 60 ms
		// per sleep.
		if (!page.timeOver && (((page.alpha <= 50) || bOverMax || (MainConfig.deviceInfo.supportsFeatureA && page.preReqOver)))
				&& (MainConfig.deviceInfo.maxRows != 2700)) {
			LogUtil.logError("HeadPage", "bOverMax=" + bOverMax);
			LogUtil.logError("HeadPage", "bPreReqOver=" + page.preReqOver);
			LogUtil.logError("HeadPage", " alpha=" + page.alpha);
			page.app.loginTimedOut = true; // 登录检测已经超时..
			page.timeOver = true;
			// Polling stops on all three request views before navigating away.
			page.request20401.cancelPolling();
			page.request1209.cancelPolling();
			page.loginPage.cancelPolling();
			if (MainConfig.deviceInfo.supportsFeatureA) {
				page.notifyState(AppUtil.loadCounter, false);
			} else if ((MainConfig.deviceInfo.maxRows == 1003 && MainConfig.isLoggedIn)
					|| MainConfig.deviceInfo.maxRows != 1003) {
				// 返回主界面
				((PadViewGroup) page.app.toViewGroup(page.hostView)).showPage(
						AppUtil.loadCounter, false);
			} else if (page.firstShow) {
				page.firstShow = false;
				page.unregister();
			}
		} else {
			// The flag is cleared first so openMainPage runs only once per menu response.
			if (page.gotPageData) {
				page.gotPageData = false;
				page.openMainPage();
			}
			page.refreshView(); // 计时视图
		}
	}
}
