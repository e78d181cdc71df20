/*
 * Opens a date picker, but only for the form's end date view. The picker starts at the form's
 * calYear, calMonth and calDay, and the chosen date goes to form.dateListener.
 */
package com.calbeza.android.simple.trade;

import android.app.DatePickerDialog;
import android.view.View;

import com.calbeza.android.simple.app.MainConfig;

class DatePickerClickListener implements View.OnClickListener {

  final ReverseRepoPage form;

  DatePickerClickListener(ReverseRepoPage form) {
    this.form = form;
  }
  
  @Override
  public void onClick(View v) {
    if(v == null || v != this.form.endDateView)
      return;

    DatePickerDialog dialog = new DatePickerDialog(
        MainConfig.activity, this.form.dateListener, this.form.calYear, this.form.calMonth, this.form.calDay);
    dialog.show();
  }
}
