/*
 * Handler that acts only on message 1600 and ignores every other what value. With an account type
 * of zero or below, it builds a StockQueryForm over zero-size bounds, gives it the shared
 * FormBase.title as its code and calls onVisible(false). Otherwise it asks the view group to go
 * back to the mode given by the account type.
 */
package com.calbeza.android.simple.app;

import android.os.Handler;
import android.os.Message;

import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.FormBase;
import com.calbeza.android.simple.trade.StockQueryForm;

class ReloadHandler extends Handler {
		
		final PadViewGroup group;
		
		ReloadHandler(PadViewGroup vg){
			super();
			group=vg;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1600:
				if (FormBase.accountType<=0){
					StockQueryForm f = new StockQueryForm(MainConfig.activity,group.self,null,null,0,new Bounds(0,0,0,0));
					// The title is copied into the form's code before onVisible runs.
					f.code = FormBase.title;
					f.onVisible(false);
				}else{
					group.backToMode(FormBase.accountType);
				}
				break;
			}
		}

	}
