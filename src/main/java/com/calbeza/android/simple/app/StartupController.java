/*
 * Drives app startup for an activity. The constructor maps the requested page id to a content code
 * and locks settings. start() applies startup state, launches LayoutWaiter to wait for the
 * container's size and asks MainConfig to detect the connection type. LayoutWaiter, LayoutHandler
 * and ScrollListener all work through this object's fields bounds, code, firstLaunch, viewGroup
 * and settings.
 */
package com.calbeza.android.simple.app;

import android.app.Activity;
import android.os.Handler;
import android.widget.LinearLayout;

import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.FormBase;

public class StartupController{
	
	//公共属性值
	public int      	code;									//当前显示的内容编号
	public boolean   	firstLaunch=true;				//是否第一次启动
	//私有属性值
	private int 			pendingCode=0;			//延时加载内容编号
	private int 			pendingIndex=0;			//延时传递参数值
	private String 			pendingTitle;				//延时页面标题
	
	//变量
	MainConfig settings=MainConfig.getInstance();						//本程序的封装对象
	LinearLayout container;						//内容容器
	public ViewGroupBase viewGroup;					//平台控件根容器
	
	LayoutWaiter layoutThread;					//布局统计进程
	Bounds bounds;									//平台布局对象
	
	public Handler handler=new LayoutHandler(this);			//布局统计处理器

	
	private StartupController(Activity activity,  int pageId) {
		code=pageId;
		MainConfig.activity=activity;
		// isLocked is set here and never cleared in this class; while it stays set, the
		// ScrollListener and the message-service binding are skipped.
		settings.isLocked = true;
		// Page ids of 30000 and above that match a listed case are replaced by a fixed content
		// code; any other id is kept as given.
		if (code>=30000){
			switch (code) {
			case 0x7531:
				code=1002;
				break;
			case 0x7532:
				code=1003;
				break;
			case 0x7533:
				code=1004;
				break;
			case 0x7534:
				code=1604;
				break;
			case 0x7535:
				code=1605;
				break;
			case 0x7537:
				code=1607;
				break;
			}
		}
	}
		
	public StartupController(Activity activity, int layoutId, int groupId, int pageId) {
			this(activity,pageId);
			// container and viewGroup are found by id in the activity's current layout, so the
			// activity must already hold its content view before this runs.
			container= (LinearLayout) activity.findViewById(layoutId);
			viewGroup= (ViewGroupBase) activity.findViewById(groupId);
	   }

	private void applyStartupState() {

		// maxRows 1001 or 2800 turns off the first-launch welcome image update in LayoutHandler.
		if ((MainConfig.deviceInfo.maxRows==1001)||(MainConfig.deviceInfo.maxRows==2800)){
			firstLaunch=false;
		}

		// Outside demo mode, and for every code except 2008, loadCounter takes the device's
		// layoutMode.
		if (!MainConfig.isDemoMode() && code!=2008){
			AppUtil.loadCounter=MainConfig.deviceInfo.layoutMode;
		}
		if (!settings.isLocked) viewGroup.setLayoutListener(new ScrollListener(this));
	}
	
	public void start(){
		// bounds is set only by LayoutWaiter, so a call after layout has been measured does
		// nothing.
		if (bounds==null){
			if (pendingTitle!=null) FormBase.title=pendingTitle;
			applyStartupState();
			// The waiter reads container and viewGroup, so both lookups in the four-argument
			// constructor must have succeeded.
			layoutThread=new LayoutWaiter(this);
			layoutThread.start();
			MainConfig.detectConnectType();
		}
	}
	
}
