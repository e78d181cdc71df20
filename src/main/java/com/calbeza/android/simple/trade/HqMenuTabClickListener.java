/*
 * Handles a tap on one tab of a HqMenuBar: it finds the tab's index, moves touch focus to that
 * tab, and then dispatches the action stored for that index in the bar's footerButtons table. Row
 * j of the table is read as title in column 0, action in column 1 and sort setting in column 3.
 * When isQuoteCode holds for the page type, the action goes out through global params and
 * setInfoParam before the content view's title changes; otherwise it is passed to handleAction.
 */
package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.Button;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.FormItem;

class HqMenuTabClickListener implements View.OnClickListener {

	// Fields
	final HqMenuBar owner;
	private final Button button;

	HqMenuTabClickListener(HqMenuBar menuBar, Button button) {
		super();
		
		this.owner = menuBar;
		this.button = button;
	}

	@Override
	public void onClick(View view) {		
		// Stays 0 when no index matches the tag, so the first row of footerButtons is then used.
		int j = 0;
		for (int i = 0; i < owner.buttonList2.size(); i++) {			
			// Tags hold the tab's position as decimal text, so a tag of "2" matches only i == 2.
			if (button.getTag().toString().equals(new StringBuilder(String.valueOf(i)).toString())) {
				j = i;									
				// When focus is locked for this page type the matched tab does not take focus, but
				// every other tab still loses touch-mode focusability.
				if (!owner.app.isFocusLocked(owner.state.colorIndex)){
					Button buttons = (Button)owner.buttonList2.elementAt(i);
					buttons.setFocusableInTouchMode(true);
					buttons.requestFocus();					
				}
			} else {
				Button buttons = (Button)owner.buttonList2.elementAt(i);
				buttons.setFocusableInTouchMode(false);						
			}
		}
		
		String action = owner.footerButtons[j][1];
		// An empty action string ends the click after the focus changes.
		if (action.length() > 0) {
			// Quote pages hold the menu table (MenuView's PARAM_HQMENUBUTTONS for 1505/1208).
			if (owner.app.isQuoteCode(owner.state.colorIndex)) {
				AppUtil.setParam("PARAM_TITLE", owner.footerButtons[j][0]);
				AppUtil.setParam("PARAM_HQMENUACTION", action);				
				// PARAM_SORT is written only when column 3 is longer than five characters.
				if (owner.footerButtons[j][3].length() > 5)
					AppUtil.setParam("PARAM_SORT", owner.footerButtons[j][3]);
				
				// Column 1 is used twice: as the PARAM_HQMENUACTION text above and, parsed with
				// parseIntOr, as the numeric id here.
				owner.app.setInfoParam(AppUtil.parseIntOr(owner.footerButtons[j][1]), j, owner.state.cellValues);
				owner.contentView.onTitleChanged(new StringBuilder(String.valueOf(action)).toString());
			}
			else {		
				// On trade query pages (the search bar) the action travels as a FormItem with empty text, zero
				// bounds and code 0.
				FormItem item = new FormItem("", action, new Bounds(0, 0, 0, 0), 0);
				owner.contentView.handleAction(item);
			}
		}	
	}

}
