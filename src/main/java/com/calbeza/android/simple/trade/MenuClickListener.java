/*
 * Handles taps on menu items whose view tag holds an action number.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.ResponsePacket;

class MenuClickListener implements View.OnClickListener  {
    
	final MenuPage menu;
	
	MenuClickListener(MenuPage pane){
		this.menu = pane;
	}
	
	@Override
	public void onClick(View v) {
		try {
			// A null tag throws here and the catch below absorbs it. A tap on the item that is
			// already the current menuAction does nothing.
			int tag = AppUtil.parseIntOr(v.getTag().toString());
			if (menu.menuAction!=tag){
				// When not logged in and the code is not local: with no mobile code set it
				// notifies state 2001, otherwise it asks the app to require login. The item opens
				// only in the other cases.
				if (!MainConfig.isLoggedIn && 
					(!MainConfig.isLocalCode(tag))){
					if (AppUtil.isNullOrEmpty(MainConfig.mobileCode)){
						menu.notifyState(2001,false);
					}else {
						menu.app.handleLoginRequired(menu);
					}
				} else {
					menu.setItem(new ResponsePacket(tag, 0, null));
				}
			}
		} catch (Exception localException1) {
	 		 localException1.printStackTrace();
		}

	}

}
