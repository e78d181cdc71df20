/*
 * Activity opened for a push notification. onCreate reads the title, message, times and stock from
 * its intent and cancels the shown notification. When the message service has no view group, it
 * also stores those values as params. Each onStart posts message 0 to ActivityMsgHandler through
 * refresh2. dealPushMsg either shows page 1154 in the existing view group or starts MainActivity
 * with a chosen default page, and in both cases saves the log and finishes.
 */
package com.calbeza.android.simple.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.calbeza.android.simple.base.ContentPage;

public class tztActivityMsg extends Activity{
	/**
	 * Returns the instance from the most recent onCreate, or null if none has run yet.
	 */
	public static tztActivityMsg getInstance() {
		return m_this;
	}

	private Handler m_Handler = new ActivityMsgHandler(this);
	public void refresh2() {
		com.calbeza.android.simple.tool.LogUtil.logInfo("tztActivityMsg", "refresh()");
		// Posts message 0 so that ActivityMsgHandler does the work, not the caller.
		m_Handler.sendMessage(Message.obtain(m_Handler, 0));
	}

	// 取消信息
	public void cancelNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The id the push notification was shown with.
		notificationManager.cancel(com.calbeza.R.string.tzt_app_name);
	}
	/** 获取本程序运行任务 */
	ActivityManager activityManager;
	/** 包名 */
	String packageName;
	private String pushTitle;
	private String pushMessage;
	private String pushTimes;
	private String pushStock;
	private ViewGroupBase viewGroup;

	/**
	 * Replaces the view group that dealPushMsg will use, then posts a refresh.
	 */
	public void refreshView(ViewGroupBase vp) {
		viewGroup = vp;
		refresh2();
	}
	/** 处理PUSH消息源 */
	public void dealPushMsg() {
		com.calbeza.android.simple.tool.LogUtil.logError("tztActivityMsg", "dealPushMsg");
		// A view group is present only if one was found at onCreate or given to refreshView.
		if (viewGroup != null) {
			com.calbeza.android.simple.tool.LogUtil.logInfo("tztActivityMsg","dealPushMsg m_pViewGroup != null");
			if (MainConfig.getInstance().needStartMain){
					startActivity(new Intent(this, MainActivity.class));			
			}
			View v = viewGroup.headerView;
			ContentPage page = null;
			// The header may be a MyScrollView that wraps the page, in which case its child is the
			// page.
			if (v instanceof MyScrollView) {
				v = ((MyScrollView) v).child;
			}
			page = (ContentPage) v;
			// Exceptions from setting the title or showing page 1154 are swallowed, and the method
			// still saves the log and finishes.
			try {
				// When no push title param is stored, the push title followed by a fixed suffix is
				// stored in its place.
				if (AppUtil.isNullOrEmpty(AppUtil
					.getParamValue("PARAM_PUSH_TITLE", false))) {
					AppUtil.setParam("PARAM_PUSH_TITLE", pushTitle + "默认");
				}
				// supportsFeatureA decides between notifying the page and having the view group,
				// cast to PadViewGroup, show the sub-page.
				if (MainConfig.deviceInfo.supportsFeatureA)
					page.notifyState(1154, true);
				else
					((PadViewGroup) viewGroup).showSubPage(1154);
			} catch (Exception e) {
			}
		} else {
			// 没有实例的时候，会自动调用startActivity
			if (MainConfig.deviceInfo.supportsFeatureA) {
				// Without a view group, the page choice is left in static fields for MainActivity
				// to read when it starts.
				MainActivity.defaultPageId = 1154;
			} else {
				MainActivity.defaultPageId = 2008;	//第一个页
				AppUtil.loadCounter=1154;				//二级页面
			}
			startActivity(new Intent(this, MainActivity.class));
		}
		// Runs on both branches, so the log is saved and this activity finishes whether or not a
		// view group existed.
		MainConfig.getInstance().saveLog();
		finish();
	}

	private static tztActivityMsg m_this;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// m_this is replaced on every create and is not cleared in onDestroy.
		m_this = this;
		com.calbeza.android.simple.tool.LogUtil.logError("tztActivityMsg", "onCreate");
		MainApplication.getInstance();
		// 获取本程序运行任务
		activityManager = (ActivityManager) this
				.getSystemService(this.ACTIVITY_SERVICE);
		// 包名
		packageName = this.getPackageName();

		// 源内容
		pushTitle = this.getIntent().getStringExtra("Title");
		pushMessage = this.getIntent().getStringExtra("Message");
		pushTimes = this.getIntent().getStringExtra("Times");
		pushStock = this.getIntent().getStringExtra("Stock");

		viewGroup = tztMsgService.getViewGroup();

		// With no view group, the push values are stored as params, which dealPushMsg's title
		// check can later find.
		if (viewGroup == null) {
			AppUtil.setParam("PARAM_PUSH_TITLE", pushTitle);
			AppUtil.setParam("PARAM_PUSH_MESSAGE", pushMessage);
			AppUtil.setParam("PARAM_PUSH_STOCK", pushStock);
		}
		com.calbeza.android.simple.tool.LogUtil.logError("tztActivityMsg", "onCreate end");
		cancelNotification();// 取消通知
	}

		
	@Override
	protected void onDestroy() {
		// The log is also saved here, so it is written both in dealPushMsg and when the activity
		// is destroyed.
		MainConfig.getInstance().saveLog();
		super.onDestroy();
	}
	@Override
	protected void onStart() {
		com.calbeza.android.simple.tool.LogUtil.logInfo("", "onStart");
		// Every start posts message 0 to ActivityMsgHandler.
		refresh2();
		super.onStart();
	}
}
