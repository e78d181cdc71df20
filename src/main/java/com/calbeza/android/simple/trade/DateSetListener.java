/*
 * Copies the picked date into the form's end date fields, packs it into a yyyymmdd integer in
 * dateValue and redraws the end date text.
 */
package com.calbeza.android.simple.trade;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class DateSetListener implements DatePickerDialog.OnDateSetListener  {

  final ReverseRepoPage form;

  DateSetListener(ReverseRepoPage form) {
    this.form = form;
  }

  @Override
  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    this.form.endYear = year;
    this.form.endMonth = monthOfYear;
    this.form.endDay = dayOfMonth;

    // The picker's month is zero-based, so one is added: monthOfYear 0 with day 5 adds 105 to the
    // year times 10000.
    this.form.dateValue = this.form.endYear * 10000 + (this.form.endMonth + 1) * 100 + this.form.endDay;
    this.form.setEndDateText(this.form.endDateView);
  }
}
