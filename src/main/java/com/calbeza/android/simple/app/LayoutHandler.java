package com.calbeza.android.simple.app;

import android.os.Handler;
import android.os.Message;

import com.calbeza.android.simple.base.Bounds;

class LayoutHandler extends Handler{

		final StartupController owner;
		
		LayoutHandler(StartupController controller){
			super();
			owner=controller;
		}

		/**
		 * Runs after LayoutWaiter set owner.bounds and builds the page at that size; a code of
		 * zero or less falls back to 2004.
		 */
		@Override
		public void handleMessage(Message msg) {
			BackgroundTask image;
			owner.settings.setupScreen(MainConfig.activity,owner.bounds);
			owner.settings.loadResources();
			
			if (owner.code<=0) owner.code=2004;
			Bounds bn=new Bounds(0,0,owner.bounds.getWidth(),owner.bounds.getHeight());
			owner.viewGroup.initLayout(bn,owner.code);

			owner.layoutThread=null;
			
			MainConfig.loadSystemSetting();
			if (MainConfig.deviceInfo.editionCode!=2900){
				owner.settings.afterLayout();
			}

			// The welcome image loads once, on its own thread, only on first launch and for
			// editions not listed here.
			if (owner.firstLaunch && MainConfig.deviceInfo.editionCode!=2700 && MainConfig.deviceInfo.editionCode!=3000 && MainConfig.deviceInfo.editionCode!=2300 && MainConfig.deviceInfo.editionCode!=1100 && MainConfig.deviceInfo.editionCode!=1900  && MainConfig.deviceInfo.editionCode!=1600 && MainConfig.deviceInfo.editionCode!=2502 && MainConfig.deviceInfo.editionCode!=2500){   
				owner.firstLaunch=false;
				
				image=new BackgroundTask(this);
				Thread thread=new Thread(image);
				thread.start();
			}
			
		}
	}
