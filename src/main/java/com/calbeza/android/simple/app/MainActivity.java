/*
 * Hosts the app's view group container and wires activity lifecycle, key, menu and window events
 * into it and into the shared MainConfig. onCreate builds a StartupController, registers its view
 * group with the crash handler, then starts it. Pause and state saving store the current view
 * group in ViewGroupHolder. onResume replays a pending request as a view group result, and focus
 * changes record the status bar and bottom insets.
 */
package com.calbeza.android.simple.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.calbeza.R;
import com.calbeza.android.simple.tool.LogUtil;

/**
 * 主入口.
 */
public class MainActivity extends Activity {

	/**
	 * 默认分页.
	 */
	public static int defaultPageId;

	/**
	 * main->页面切换<-viewGroup.
	 */
	public static int pendingAction = 0;

	/**
	 * 程序核心.
	 */
	public MainConfig core = MainConfig.getInstance();

	public int state = 0;

	/**
	 * ViewGroup容器.
	 */
	StartupController container;

	/**
	 * 保存页面和栈.
	 */
	public void persistState() {
		// The view group is stored only once both it and its navigator exist.
		if (container.viewGroup != null && container.viewGroup.navigator != null) {
			ViewGroupHolder.setCurrent(container.viewGroup);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		LogUtil.logError("", "onConfigurationChanged()");
		super.onConfigurationChanged(config);
		// Rotation is handled only with the debug flag and feature A; the view group must then be
		// a PhoneViewGroup. Landscape shows page 1588, which PhoneViewGroup lays out over the full
		// screen, and portrait restores the bars and steps the navigator back.
		if (MainConfig.isDebugFlag() && MainConfig.deviceInfo.supportsFeatureA) {
			PhoneViewGroup instance = (PhoneViewGroup) container.viewGroup;
			if (core.isLandscape()) {
				instance.showPage(1588);
			} else if (core.isPortrait()) {
				instance.ensureIndicators();
				PageNavigator navigator = instance.navigator;
				navigator.goBack(-1);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.logError("", "onCreate()");
		// Any value of zero or less falls back to page 2004.
		if (MainActivity.defaultPageId <= 0) {
			MainActivity.defaultPageId = 2004;
		}
		// 隐藏标题栏.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 指定布局内容.
		setContentView(AppUtil.getLayoutId(this, "tzt_main"));
		// 获取分组容器对象.
		container = new StartupController(this, R.id.tztViewGroupLinearLayout, R.id.tztViewGroup,
				MainActivity.defaultPageId);
		CrashHandler.getInstance().setRootView(container.viewGroup); // it reads the page on screen
		// Cleared before start so startup code reading started sees false.
		MainConfig.getInstance().started = false;
		container.start();

		if (core.connectType == 1) {
			core.showToast(getString(R.string.tzt_WapWelcome));
		}

		// Every device except one with maxRows 1900 pans the window for the soft keyboard instead
		// of resizing it.
		if (MainConfig.deviceInfo.maxRows != 1900) {
			core.panMode = true;
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 加载Menu.
		boolean result = false;
		if (MainConfig.deviceInfo.supportsFeatureA) {
			// With feature A the menu key opens popup 1514 over the view group instead of the
			// system menu.
			core.showPopupView(1514, null, null, container.viewGroup);
			result = true;
		} else {
			result = super.onCreateOptionsMenu(menu);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		MainConfig.getInstance().saveConfig();
		super.onDestroy();
		LogUtil.logError("onDestroy", "onDestroy");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key events are always reported as handled, whatever the view group does with them.
		container.viewGroup.onKeyDown(keyCode, event);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		container.viewGroup.onKeyUp(keyCode, event);
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.logError("", "onPause");
		persistState();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = true;
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		core.stopped = false;
		MainConfig.detectConnectType();
		LogUtil.logError("", "onResume");
		// The pending request is delivered once and reset to 0, so the next resume does not replay
		// it.
		if (pendingAction > 0 && container.viewGroup != null) {
			this.container.viewGroup.onRequestResult(pendingAction);
			pendingAction = 0;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		persistState();
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
		core.stopped = true;
		LogUtil.logError("", "onStop");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Rect rect = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		int topHeight = rect.top;
		// With no top offset, the bottom inset is the part of the screen below the visible frame,
		// e.g. screenHeight 1920 and rect.bottom 1800 give 120; otherwise the top offset is kept
		// and the bottom inset is 0.
		if (topHeight == 0) {
			core.topInset = 0;
			core.bottomInset = core.topInset == 0 ? core.screenHeight - rect.bottom : 0;
		} else {
			core.topInset = topHeight;
			core.bottomInset = 0;
		}
	}
}
