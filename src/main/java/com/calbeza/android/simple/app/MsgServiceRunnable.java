/*
 * Runnable that runs the given tztMsgService's runMsgLoop on whichever thread executes it.
 */
package com.calbeza.android.simple.app;

class MsgServiceRunnable implements Runnable{
	
	final tztMsgService service;
	MsgServiceRunnable(tztMsgService _service){
		service = _service;
	}
	
	@Override
	public void run() {
		service.runMsgLoop();
	}
}
