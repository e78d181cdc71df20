/*
 * Stores the date chosen in a DatePickerDialog on the owning XjlcTradeForm, then redraws the
 * form's date field from those values.
 */
package com.calbeza.android.simple.trade;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

// 自定义日期选择监听器
class DatePickListener implements DatePickerDialog.OnDateSetListener {
    final XjlcTradeForm owner;

    DatePickListener(XjlcTradeForm owner) {
        this.owner = owner;
    }

    @Override
    public void onDateSet(DatePicker picker, int year, int month, int day) {
        // 收集年月日
        this.owner.year = year;
        // The month is stored as the picker reports it, counting from zero.
        this.owner.month = month;
        this.owner.day = day;
        // 回写
        TextView dateView = (TextView)this.owner.findViewWithTag("tellermoney_ht_tellermoneydate");
        this.owner.setDateText(dateView);
    }
}
