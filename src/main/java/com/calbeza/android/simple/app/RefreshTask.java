package com.calbeza.android.simple.app;

import com.calbeza.android.simple.base.ContentPage;
import com.calbeza.android.simple.base.FormListener;
import com.calbeza.android.simple.tool.LogUtil;
import com.calbeza.android.simple.ui.PadStockQuoteForm;

import java.util.TimerTask;

/**
 * Timer task acting on target by mode: 0 calls onVisible(true) on a FormListener when autoRefresh is on, 1 and 2
 * only refresh, 3 toggles the quote form cursor first.
 */
public class RefreshTask extends TimerTask  {
	Object target;
	private int mode;
	private int period;
	public RefreshTask(Object v,int mode,int time){
		target = v;
		this.mode =mode;
		this.period = time;
	}
	
	@Override
	public void run() {
		try {
			if(target == null){
				// cancel() only stops later runs; this run still continues into the switch.
				cancel();
			}
			switch(mode){
			case 0:
				if(target instanceof FormListener){
					if(MainConfig.getInstance().hqRefresh){
						((FormListener)target).onVisible(true);
					}
				}
				// Mode 0 returns here, so it never reaches the ContentPage refresh below.
				return;
			case 1:			
			case 2:
				
				break;
			case 3:
				((PadStockQuoteForm)target).cursorVisible = !((PadStockQuoteForm)target).cursorVisible; 
				break;
			default:
				return;
			}
			if(target instanceof ContentPage){
				((ContentPage) target).refreshView();
			}
		} catch (Exception e) {
			LogUtil.logError("Refresh", LogUtil.stackTraceToString(e));
		}
	}	
}
