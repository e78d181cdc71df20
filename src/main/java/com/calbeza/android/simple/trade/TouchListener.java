/*
 * Opens a GridForm entry on a second release over the same row. The first release only records the
 * row in selectedIndex and shades the touched view; a repeat release on that row calls openItem
 * when the index is valid. Every event is consumed.
 */
package com.calbeza.android.simple.trade;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener{
	final GridForm owner;
	TouchListener(GridForm form){ owner = form; }

	@Override
	public boolean onTouch(View v,MotionEvent event){
		int position = 0;

		if(event.getAction() == MotionEvent.ACTION_UP){
			position = owner.gridView.pointToPosition(0, (int)event.getY());
			if(owner.selectedIndex == position){
				if(owner.selectedIndex >= 0 && owner.items3 != null && owner.items3.size() > 0 &&
						owner.selectedIndex < owner.items3.size()) owner.openItem(owner.selectedIndex);
				owner.selectedIndex = position;
			}else{
				if(v != null) v.setBackgroundColor(Color.parseColor("#333333"));
				owner.selectedIndex = position;
			}
		}

		return(true);
	}
}
