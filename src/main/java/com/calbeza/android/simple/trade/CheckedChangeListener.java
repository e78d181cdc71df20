/*
 * Enables clicks on the form's end date view while the compound button is checked, and disables
 * them while it is unchecked.
 */
package com.calbeza.android.simple.trade;

import android.widget.CompoundButton;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

  final ReverseRepoPage form;

  CheckedChangeListener(ReverseRepoPage form) {
    this.form = form;
  }
  
  @Override
  public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
    if(isChecked) {
      this.form.endDateView.setClickable(true);
    } else {
      this.form.endDateView.setClickable(false);
    }
  }
}
