/*
 * Works as a pass-through screen: onStart posts a message to RestartHandler, and
 * restartMainActivity picks MainActivity's start page, launches it with "restart" set to "1" and
 * finishes itself.
 */
package com.calbeza.android.simple.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.calbeza.android.simple.tool.LogUtil;

public class tztRestartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		LogUtil.logInfo("tztRestartActivity", "onStart()");
		handler.sendMessage(Message.obtain(handler, 0));
		super.onStart();
	}

	public void restartMainActivity() {
		LogUtil.logInfo("tztRestartActivity", "dealRefresh()");
		// With supportsFeatureA the current loadCounter becomes the start page; otherwise the page
		// is 2008 and loadCounter is set to 1516.
		if (MainConfig.deviceInfo.supportsFeatureA) {
			MainActivity.defaultPageId = AppUtil.loadCounter;
		} else {
			MainActivity.defaultPageId = 2008;
			AppUtil.loadCounter = 1516;
		}

		Intent intent = new Intent(tztRestartActivity.this, MainActivity.class);
		intent.putExtra("restart", "1");
		startActivity(intent);
		// Finishing here keeps this screen off the back stack.
		this.finish();
	}

	private Handler handler = new RestartHandler(this);

	@Override
	protected void onDestroy() {
		// 日志文件写入
		MainConfig.getInstance().saveLog();
		super.onDestroy();
	}
}
