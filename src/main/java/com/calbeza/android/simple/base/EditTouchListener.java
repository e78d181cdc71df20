/*
 * On each touch of a tztEditText, clears a window flag on the main activity and has the host, when
 * set, scroll to the field. It then returns the field's own listener's result, or false when it
 * has none.
 */
package com.calbeza.android.simple.base;

import android.view.MotionEvent;
import android.view.View;

import com.calbeza.android.simple.app.MainConfig;

class EditTouchListener implements View.OnTouchListener {
    final tztEditText editText;

    EditTouchListener(final tztEditText view) {
        editText = view;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        MainConfig.activity.getWindow().clearFlags(131072);

        if (editText.host != null) {
            editText.host.scrollToInput(editText.self);
        }
        if (editText.touchListener != null) {
            return editText.touchListener.onTouch(view, event);
        }
        return false;
    }
}
