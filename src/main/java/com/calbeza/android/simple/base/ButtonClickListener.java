/*
 * Click handler for a footer button. It finds the list index whose decimal string equals the
 * button's tag, takes the action code from footerButtons at that index, and passes that code to
 * layout.handleAction inside a FormItem.
 */
package com.calbeza.android.simple.base;

import android.view.View;
import android.widget.Button;

class ButtonClickListener implements View.OnClickListener {
    final ContentLayout layout;
    private final Button button;
    private final int index;

    ButtonClickListener(ContentLayout contentlayout, Button button1, int i) {
        layout = contentlayout;
        button = button1;
        index = i;
    }

    @Override
    public void onClick(View view) {
        String s = "";
        // Each index is compared with the tag as text, so a tag of "2" picks footerButtons[2][1].
        // When index is above 0, only the matched button stays focusable in touch mode and takes
        // focus.
        for (int i = 0; i < layout.buttonList.size(); i++) {
            if (button.getTag().toString().equals(new StringBuilder(String.valueOf(i)).toString())) {
                s = layout.footerButtons[i][1];
                if (index > 0) {
                    ((Button) layout.buttonList.elementAt(i)).setFocusableInTouchMode(true);
                    ((Button) layout.buttonList.elementAt(i)).requestFocus();
                }
            } else if (index > 0) {
                ((Button) layout.buttonList.elementAt(i)).setFocusableInTouchMode(false);
            }
        }
        // If no index matches, or the stored code is empty, nothing is dispatched.
        if (s.length() > 0) {
            layout.handleAction(new FormItem("", s, new Bounds(0, 0, 0, 0), 0));
        }

    }
}
