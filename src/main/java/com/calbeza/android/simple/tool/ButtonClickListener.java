/*
 * Forwards a click to the owning button's attached view, but only when the clicked view's tag text
 * matches that button. The call is a form action when the device flag is set and a message
 * otherwise.
 */
package com.calbeza.android.simple.tool;

import android.view.View;

import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.PadViewGroup;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.FormItem;

class ButtonClickListener implements View.OnClickListener {
	final MyButton button;
	
	ButtonClickListener(MyButton button) {
		this.button = button;
	}

	@Override
	public void onClick(View v) {
		// The tag must be non-null, since this comparison runs before the try block.
		if(v.getTag().toString().equals(button.tagText)) {
			try{
				if(MainConfig.deviceInfo.supportsFeatureA)
					((ContentLayout)button.attachedView).handleAction(new FormItem("",button.tagText, null, 0));
				else
					((PadViewGroup)button.attachedView).onMessage(button.tagText);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}

}
