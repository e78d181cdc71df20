/*
 * Runnable that calls MainConfig's updateWelcomeImage on whatever thread runs it; LayoutHandler
 * starts it on a new thread.
 */
package com.calbeza.android.simple.app;

class BackgroundTask implements Runnable{
		final LayoutHandler viewHandler;
		BackgroundTask(LayoutHandler viewer){
			viewHandler=viewer;
		}
		public void run() {
			MainConfig.getInstance().updateWelcomeImage();
		}
	}
