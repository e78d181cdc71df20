/*
 * Background thread that polls every 10 ms until the container reports a positive width and height
 * while the view group's contentRect is still null. It then stores those bounds on the controller
 * and posts message 0 to the controller's handler, so the layout itself runs on the handler's
 * thread. Afterwards it binds the message service when settings are unlocked.
 */
package com.calbeza.android.simple.app;

import android.os.Message;

import com.calbeza.android.simple.base.Bounds;

/** 开启布局线程 */
class LayoutWaiter extends Thread{
	final StartupController owner;
	
	LayoutWaiter(StartupController controller){
		super();
		owner=controller;
	}
	
	@Override
	public void run(){
		int w;
		int h;
		// An exception during polling or posting is printed and the outer loop polls again; only
		// reaching the return ends the thread.
		for (;;) {
			try {
				// 等待容器完成布局
				for (;;) {
					// Sleeping lets the thread see the UI thread's layout and frees the CPU.
					Thread.sleep(10);
					w = owner.container.getWidth();
					h = owner.container.getHeight();
					if ((owner.viewGroup.contentRect == null) &&
							(w > 0) && (h > 0))
						break;
				}

				owner.bounds=new Bounds(0, 0, w, h);
				owner.handler.sendMessage(Message.obtain(owner.handler, 0));
				// StartupController's constructor sets isLocked to true, so this binding runs only
				// once settings have been unlocked.
				if (!owner.settings.isLocked) owner.settings.bindMsgService(owner.viewGroup);  
				return;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
