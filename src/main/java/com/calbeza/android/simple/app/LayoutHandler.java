/*
 * Runs on the handler's thread once LayoutWaiter has posted the container size. It sets up the
 * screen and loads images, then lays out the view group over bounds that start at 0,0. It then
 * loads system settings, and display settings unless maxRows is 2900. On first launch it also
 * starts BackgroundTask on a new thread, unless maxRows is one of the listed values.
 */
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

		@Override
		public void handleMessage(Message msg) {
			BackgroundTask image;
			owner.settings.initScreen(MainConfig.activity,owner.bounds);
			owner.settings.loadImages();
			
			// A code of zero or below falls back to 2004 before layout, so layoutRegions never
			// receives a non-positive code.
			if (owner.code<=0) owner.code=2004;
			Bounds bn=new Bounds(0,0,owner.bounds.getWidth(),owner.bounds.getHeight());
			owner.viewGroup.layoutRegions(bn,owner.code);

			// Clearing layoutThread marks the waiter as finished, since it returns right after
			// posting.
			owner.layoutThread=null;
			
			MainConfig.loadSystemSetting();
			if (MainConfig.deviceInfo.maxRows!=2900){
				owner.settings.loadDisplaySettings();
			}

			// firstLaunch is cleared before the thread starts, so a later message on this handler
			// will not start a second BackgroundTask.
			if (owner.firstLaunch && MainConfig.deviceInfo.maxRows!=2700 && MainConfig.deviceInfo.maxRows!=3000 && MainConfig.deviceInfo.maxRows!=2300 && MainConfig.deviceInfo.maxRows!=1100 && MainConfig.deviceInfo.maxRows!=1900  && MainConfig.deviceInfo.maxRows!=1600 && MainConfig.deviceInfo.maxRows!=2502 && MainConfig.deviceInfo.maxRows!=2500){   
				owner.firstLaunch=false;
				
				image=new BackgroundTask(this);
				Thread thread=new Thread(image);
				thread.start();
			}
			
		}
	}
