/*
 * A click handler that reads the clicked view's tag as an action code and hands it to
 * layout.handleAction in a FormItem with an empty label. A null view is ignored.
 */
package com.calbeza.android.simple.base;

import android.view.View;

class TagClickListener implements View.OnClickListener {
    final ContentLayout layout;

    TagClickListener(ContentLayout contentlayout) {
        layout = contentlayout;
    }

    @Override
    public void onClick(View view) {

        if (view != null) {
            // The tag must be a String; any other type makes the cast throw.
            String tag = (String) view.getTag();
            FormItem formItem = new FormItem("", tag, new Bounds(), 0);
            layout.handleAction(formItem);
        }

    }
}
