/*
 * Shows a fading splash screen and, while it fades, runs a chain of startup requests. The
 * constructor creates the login, menu and quote views and calls onHide. onHide builds one of two
 * welcome layouts, and startFade starts a HeadPageTimer thread. Each fadeStep lowers alpha and
 * posts it to HeadPageHandler, which repaints the page or ends the splash. The next request is
 * chosen by pageType in onVisible: command 2, then 20190, then 20401 if firstScreenMode is 1.
 * onDataLoaded and onError set pageType again, and encode sends each packet to the view that owns
 * that command. The flags gotPageData, preReqOver and timeOver are shared by the timer thread, the
 * handler and the response callbacks.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.PadViewGroup;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.app.ViewGroupBase;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ConfigFile;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.ContentPage;
import com.calbeza.android.simple.tool.BitmapWrapper;
import com.calbeza.android.simple.ui.FunctionGridForm;

import java.io.IOException;

public class HeadPage extends ContentLayout {

	public static int[] STAGES = { 0, 1, 2 };

	public ViewGroupBase container;
	/**
	 * Created in the constructor, so it is bound to the looper of the thread that builds the page.
	 * The timer thread posts through it, which keeps view updates on that thread.
	 */
	private Handler handler2; // 定时器

	ContentPage fundPage;// 资金查询
	/**
	 * Selects the request onVisible sends: 2000 sends command 2, 1209 sends 20190 and 20401 sends
	 * 20401. Any other value makes onVisible choose a starting type.
	 */
	int pageType;

	LoginView loginPage; // 登陆控件

	MenuView request1209; // 主界面

	QuoteTableView request20401; // 第一屏action

	final void unregister() {
		MainConfig.getInstance().handleLoginRequired(this);
	}

	/**
	 * 
	 * @param activity
	 *            Activity回调
	 * @param hostView
	 *            父视图
	 * @param pageType
	 *            页面类型&请求ID
	 */
	public HeadPage(Activity activity, View hostView, int pageType,
			Bounds rect){
		super(activity, hostView,rect,pageType,false);
		loginPage = new LoginView(MainConfig.activity,
				this.app.toViewGroup(this.hostView), 2000, new Bounds());
		request1209 = new MenuView(MainConfig.activity,
				this.app.toViewGroup(this.hostView), 1209, new Bounds());
		request20401 = new QuoteTableView(MainConfig.activity,
				this.app.toViewGroup(this.hostView), new Bounds(), false);
		handler2 = new HeadPageHandler(this);
		this.app.toViewGroup(this.hostView).findFormView(null);
		fundPage=(ContentPage) MainConfig.deviceInfo.createView(activity, hostView, 2000, rect);
		state.colorIndex = pageType;
		container = (ViewGroupBase) hostView;
		// Builds the welcome UI and starts the fade timer, so fading begins as soon as the page is
		// constructed.
		onHide();
		// The disclaimer is shown only in the maxRows 2700 layout and only while dutyShownCount is
		// still zero. The counter is raised first so later pages skip it.
		if ((MainConfig.deviceInfo.maxRows == 2700)&&(app.dutyShownCount<=0)&&
				(MainConfig.deviceInfo.maxRows!=1600))
		{ // 显示免责条款
			app.dutyShownCount++;
			showMessage(1941,"免责条款",app.getPageUrl("tzt_duty.html"),3);
		}
		
	}

	/**
	 * alpha drops by 5 per step, so a full fade takes 51 steps. The first step runs without a
	 * sleep and each later step waits 60 ms, giving about 3000 ms, or 9000 ms at 180 ms in runMode
	 * 1.
	 */
	final int MAX_ALPHA = 255;
	int alpha = 255;// 透明层
	final int MACINTOSH_ALPHA_TIME = 60;
	boolean firstShow = true;

	/**
	 * gotPageData is set by the 20190 response and consumed by the handler. preReqOver marks the
	 * request chain as finished. timeOver is set once by the handler when the splash ends, and
	 * after that onError stops retrying.
	 */
	boolean gotPageData = false;
	boolean preReqOver = false;
	boolean timeOver = false; // 登录检查&请求超时

	ScrollView scrollView2;

	private ImageView upArrowImage;
	public int lastSelected = -1;

	/**
	 * The timer loop runs while stage is below 2. 0 means no step has run yet, and only fadeStep
	 * sets 2.
	 */
	int stage; // 0 开始, 1 动画中, 2 结束

	/**
	 * Called by the handler once per menu response. It acts only when supportsFeatureA is false:
	 * it opens the left frame if there is no stock frame yet, and otherwise only asks for the
	 * content bounds.
	 */
	public void openMainPage() {
		if (!MainConfig.deviceInfo.supportsFeatureA) {
			if (((PadViewGroup) app.toViewGroup(hostView)).stockFrame == null) {
				// 闪屏(登陆界面关闭)
				((PadViewGroup) app.toViewGroup(hostView)).showLeftFrame(
						AppUtil.loadCounter, false);
			} else {
				((PadViewGroup) app.toViewGroup(hostView))
						.getContentBounds();
			}
		}
	}

	private ImageView loginButton;

	private ImageView welcomeImage;

	/**
	 * 欢迎界面构造(标准版)
	 */
	public void buildWelcome() {
		welcomeImage = new ImageView(MainConfig.activity);
		scrollView2 = new ScrollView(MainConfig.activity);
		scrollView2.setLayoutParams(new LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.FILL_PARENT,
				android.widget.LinearLayout.LayoutParams.FILL_PARENT));
		scrollView2.setVerticalFadingEdgeEnabled(false);
		scrollView2.addView(welcomeImage);
		this.addView(scrollView2);

		// The image comes from config file 23 unless maxRows is 1001. It falls back to the bundled
		// drawable and is scaled to the screen size. Exceptions are swallowed, so the image may
		// stay empty, but the fade still starts.
		Bitmap btp = null;
		try {

			if (MainConfig.deviceInfo.maxRows != 1001) {// 从存根文件拿
				ConfigFile file = new ConfigFile(23, false);
				if (file.file.exists()) {
					btp = BitmapFactory.decodeStream(file.input);

				}
			}
			// Reached when the file is absent, could not be decoded, or was skipped for maxRows
			// 1001.
			if (btp == null) {
				BitmapWrapper bmpw = new BitmapWrapper(MainConfig.activity,
						AppUtil.getDrawableId(this.getContext(),
								"tzt_welcomeimg"));
				btp = bmpw.bitmap;

			}
			if (btp != null) {
				BitmapWrapper bmpw = new BitmapWrapper(btp);
				bmpw.scaleBitmap(this.app.screenWidth, this.app.screenHeight);
				welcomeImage.setImageBitmap(bmpw.bitmap);
			}
		} catch (Exception localException) {
		}
		startFade();
	}

	/**
	 * 欢迎界面构造(带功能菜单)
	 */
	public void buildHeadPage() {
		scrollView2 = new ScrollView(MainConfig.activity);
		scrollView2.setLayoutParams(new LinearLayout.LayoutParams(getContentWidth(), getContentHeight()));
		scrollView2.setVerticalFadingEdgeEnabled(false);

		FunctionGridForm gridFore = new FunctionGridForm(MainConfig.activity,
				hostView, 1000, new Bounds(layoutMetrics.left, layoutMetrics.top,
						layoutMetrics.right, layoutMetrics.bottom));
		gridFore.markLoaded();
		gridFore.finishRefresh();

		// The welcome panel gets the height left above the grid, and the outer panel is one screen
		// taller so the grid fits below it and is reached by scrolling up. Example: content height
		// 800 and top offset 100 give a welcome panel of 700 and an outer panel of 1500 (700 +
		// 800).
		int nGridHeight = getContentHeight() - gridFore.getTopOffset();
		LinearLayout panelOut = createButtonRow(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.VERTICAL);

		panelOut.setLayoutParams(new LinearLayout.LayoutParams(getContentWidth(), getContentHeight()
				+ nGridHeight));
		panelOut.setOrientation(LinearLayout.VERTICAL);

		panelOut.setGravity(Gravity.CENTER);

		panelOut.setPadding(0, 0, 0, 0);

		// welcome
		LinearLayout panelWelcome = createButtonRow(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.VERTICAL);

		panelWelcome.setLayoutParams(new LinearLayout.LayoutParams(getContentWidth(), nGridHeight));
		panelWelcome.setPadding(0, 0, 0, 0);
		panelWelcome.setOrientation(LinearLayout.VERTICAL);
		panelWelcome.setGravity(Gravity.CENTER);
		panelWelcome.setBackgroundResource(AppUtil.getDrawableId(
				this.getContext(), "tzt_welcomeimg"));

		LinearLayout layout = createButtonRow(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.VERTICAL);

		// A spacer one quarter of the content height tall, which pushes the login button down.
		layout.setLayoutParams(new LinearLayout.LayoutParams(getContentWidth(), getContentHeight() / 4));
		layout.setPadding(0, 0, 0, 0);
		panelWelcome.addView(layout);

		// 登录按钮
		layout = createButtonRow(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.VERTICAL);

		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		loginButton = new ImageView(MainConfig.activity);
		loginButton.setImageResource(AppUtil.getDrawableId(this.getContext(),
				"tzt_huaxi_headpagetojylogin"));
		loginButton.setOnClickListener(new WelcomeClickListener(this));

		layout.addView(loginButton);

		panelWelcome.addView(layout);

		// 向上箭头
		layout = createButtonRow(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.VERTICAL);

		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// In this layout the arrow is the only view whose alpha blinks.
		upArrowImage = new ImageView(MainConfig.activity);
		upArrowImage.setImageResource(AppUtil.getDrawableId(this.getContext(),
				"tzt_huaxi_headpageuparrow"));

		layout.addView(upArrowImage);

		panelWelcome.addView(layout);

		panelOut.addView(panelWelcome);

		layout = createButtonRow(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.VERTICAL);

		layout.setLayoutParams(new LinearLayout.LayoutParams(getContentWidth(), getContentHeight()));
		layout.setPadding(0, 0, 0, 0);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.addView(gridFore);
		panelOut.addView(layout);

		scrollView2.addView(panelOut);
		this.addView(scrollView2);
		startFade();
	}

	/**
	 * 启动透明动画线程
	 */
	public void startFade() {
		// The builder that ran created only one of the two images, and both onHide and this method
		// choose it with the same maxRows test. startTime and stage are reset here. Each call
		// starts a new timer thread.
		if (MainConfig.deviceInfo.maxRows == 2700) {
			// 更新按钮的透明度
			upArrowImage.setAlpha(alpha);
		} else {
			welcomeImage.setAlpha(alpha);
		}
		this.startTime = System.currentTimeMillis();
		stage = 0;
		new Thread(new HeadPageTimer(this)).start();
	}

	ResponsePacket waitRequest = null;

	long startTime; // 起始时间
	private final int MAX_ALPHA_TIME_OUT = 1000 * 10;
	Message message = new Message();

	/**
	 * Runs on the timer thread once per tick. In the 2700 layout alpha wraps back to 255, so the
	 * button keeps blinking and stage is never set to 2 here. Otherwise stage 2 stops the loop
	 * after this last message. alpha travels as the message's what value.
	 */
	final void fadeStep() {
		alpha -= 5;
		if (alpha <= 0) {
			if (MainConfig.deviceInfo.maxRows == 2700) {
				alpha = MAX_ALPHA; // 循环闪动按钮,直至请求数据成功
			} else {
				stage = 2;
			}
		}
		this.handler2.sendMessage(Message.obtain(this.handler2, alpha));
	}

	@Override
	public boolean onKeyBack(int key) {

		// The back key asks the host view group to confirm exit. The method returns false for
		// every key.
		switch (key) {
		case KeyEvent.KEYCODE_BACK: {
			ViewGroupBase view = this.app.toViewGroup(hostView);
			if (view != null) {
				view.confirmExit();
			}
		}
			break;
		}
		return false;
	}

	@Override
	public void onHide() {
		// Every call rebuilds the UI from scratch and starts another fade.
		this.removeAllViews();
		if (MainConfig.deviceInfo.maxRows == 2700) {
			this.buildHeadPage();
		} else {
			this.buildWelcome();
		}
	}

	@Override
	public void onError(String stock, int errcode, ResponsePacket poHi) {
		if (this.loading) {
			this.onPageAction(false, true, 100);
		}
		// Errors with code -1 are dropped. The others are also ignored once the splash has ended,
		// once alpha is at or below 50 after more than 10000 ms, or once the chain has finished.
		if (errcode == -1) {
			return;
		}
		boolean bOverMax = (System.currentTimeMillis() - this.startTime) > MAX_ALPHA_TIME_OUT;
		if (timeOver || (alpha <= 50 && bOverMax) || preReqOver) {
			return;
		}
		// The request that failed is sent again. 20190 goes back through pageType 1209 and command
		// 2 goes back through 2000. 20401 is retried only outside demo mode and when
		// firstScreenMode is 1.
		switch (poHi.command) {
		case 20190:
			pageType = 1209;
			onVisible(false);
			return;
		case 20401:
			// 登陆之后请求
			if (MainConfig.isDemoMode()) { // 演示版..
				return;
			}
			if (this.app.firstScreenMode == 1) {
				pageType = 20401;
				onVisible(false);
			}
			return;
		case 2: {
			pageType = 2000;
			this.onVisible(false);
			return;
		}
		}
	}

	@Override
	public synchronized void onDataLoaded(ResponsePacket info) {
		switch (info.command) {
		// The activation response goes to fundPage when maxRows is 1600 and to loginPage
		// otherwise. The chain then moves on to 20190.
		case 2: {
			if (MainConfig.deviceInfo.maxRows == 1600) {
				((LoginView) fundPage).handleActivateResponse(info);
			} else {
				loginPage.handleActivateResponse(info);
			}
			pageType = 1209;
			// 安全信息结束后请求数据权限
			this.onVisible(false);
		}
			break;
		// The menu data completes the chain in demo mode or when firstScreenMode is not 1.
		// Otherwise the chain continues to the quote request.
		case 20190:
			request1209.onLoginData(info);
			gotPageData = true;
			if (MainConfig.isDemoMode()) { // 演示版..
				preReqOver = true;
				return;
			}
			if (this.app.firstScreenMode == 1) {
				pageType = 20401;
				onVisible(false);
			} else {
				preReqOver = true;
			}
			break;
		case 20401:
			request20401.parseQuoteResponse(info);
			if (MainConfig.deviceInfo.maxRows == 1600) {
				pendingText = "";
			}
			preReqOver = true;
			break;
		default:
			break;
		}
	}

	@Override
	public byte[] encode(ResponsePacket req) throws IOException {
		switch (req.command) {
		case 2:
			return MainConfig.deviceInfo.maxRows == 1600 ? fundPage.encode(req)
					: loginPage.encode(req);

		case 20190:
			return request1209.encode(req);
		case 20401:
			return request20401.encode(req);
		}
		// Commands not listed here produce no body.
		return null;
	}

	@Override
	public void refreshView() {
		if(MainConfig.deviceInfo.maxRows == 2700){
			// Null checks are needed because each layout builds only one of the two images.
			if (upArrowImage != null) {
				upArrowImage.setAlpha(alpha);
			}
		}else{
			if (welcomeImage != null) {
				welcomeImage.setAlpha(alpha);// 设置透明度
			}
		}
		super.refreshView();
	}

	@Override
	public void onVisible(boolean done) {

		// 锁定,发起请求
		this.loading = true;
		// Cleared so that the default branch queues nothing itself. The recursive call it makes
		// queues the request instead.
		waitRequest = null;

		switch (pageType) {
		case 2000:
			waitRequest = new ResponsePacket(2, 3, this);
			break;
		case 1209: // 数据权限, 客户信息
			waitRequest = new ResponsePacket(20190, 0, this);
			break;
		case 20401:
			waitRequest = new ResponsePacket(pageType, 0, this);
			break;
		// Picks the starting type. With supportsFeatureP it starts at 2000. Otherwise it goes to
		// 1209 while no menu data has arrived, then to 20401 if firstScreenMode is 1, and if
		// neither applies nothing is sent.
		default:
			if (MainConfig.deviceInfo.supportsFeatureP) {
				pageType = 2000;
				this.onVisible(done);
			} else {
				if (!gotPageData) {
					pageType = 1209;
					this.onVisible(done);
				} else {
					if (this.app.firstScreenMode == 1) {
						pageType = 20401;
						this.onVisible(done);
						return;
					}
				}
			}
			return;
		}
		if (waitRequest != null) {
			// The done flag is stored on the packet and also selects which LinkManager instance
			// queues it.
			waitRequest.ready = done;
			LinkManager.getInstance(waitRequest.ready).addAction(waitRequest);
		}
	}

}
