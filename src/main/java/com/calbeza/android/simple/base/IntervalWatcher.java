/*
 * Checks the push-interval field after every edit. When a non-empty value is below 1, or the value
 * is above 10, it opens a warning dialog with count -1, which has no buttons.
 */
package com.calbeza.android.simple.base;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.calbeza.android.simple.app.AppUtil;

class IntervalWatcher implements TextWatcher {
    private final Context context;
    private final View view;
    final PromptDialog owner;

    IntervalWatcher(PromptDialog owner, Context context, View view) {
        this.owner = owner;
        this.context = context;
        this.view = view;
    }

    @Override
    public void afterTextChanged(Editable paramEditable) {
        String number = owner.inputField.getText().toString();
        int numeral = AppUtil.parseIntOr(number);
        // Example: typing 1 then 5 passes at "1" but warns at "15", and "0" gives the below-range
        // warning. Each bad edit opens another dialog.
        if(!AppUtil.isNullOrEmpty(number) && numeral < 1) {
            new PromptDialog(context, view, 0, "", "推送间隔必须大于1分钟", -1);
        } else if(numeral > 10) {
            new PromptDialog(context, view, 0, "", "推送间隔必须小于10分钟", -1);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
    }

    @Override
    public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
    }
}
