/*
 * Turns a key press into a query edit. It reads the Integer key code from the view tag and asks
 * the keyboard for the new text. It commits that text only when the result is non-null and an
 * input view exists.
 */
package com.calbeza.android.simple.tool;

import android.view.View;

class KeyClickListener implements View.OnClickListener {
	final VirtualKeyboard keyboard;
	
	KeyClickListener(VirtualKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			// A key without a tag keeps -1, which handleKey sends to its default branch.
			int keycode = -1;
			if(v.getTag() != null) {
				keycode = (Integer) v.getTag();
			}
			String oldStr = "";
			if (keyboard.inputView != null) {
				oldStr = keyboard.getInputText();
			}
			String newStr = keyboard.handleKey(keycode, oldStr, v);
			if ((newStr != null) && (keyboard.inputView != null)) {
				keyboard.commitInput(newStr);
			}
		}
	}
}
