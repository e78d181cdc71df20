/*
 * Watches a stock code field. Once it holds at least six characters that differ from the form's
 * stockCode, it stores the new code, clears submitted, reloads the form through onVisible(true)
 * and hides the soft keyboard. Every edit requests a relayout.
 */
package com.calbeza.android.simple.trade;

import android.text.Editable;
import android.text.TextWatcher;

import com.calbeza.android.simple.base.tztEditText;

class InputWatcher implements TextWatcher {

  final ReverseRepoPage form;
  private final tztEditText editText;
  
  InputWatcher(ReverseRepoPage form, tztEditText editText) {
    this.form = form;
    this.editText = editText;
  }

  @Override
  public void afterTextChanged(Editable s) {
    // DO NOTHING
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    // DO NOTHING
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    String code = this.editText.getText().toString();
    if(code.length() >= 6 && !code.equals(this.form.stockCode)) {
      // The code switch happens only when this field's hash matches the hash of the form's
      // stockCodeInput.
      if(this.editText.hashCode() == this.form.stockCodeInput.hashCode()) {
        this.form.stockCode = code;
        this.form.submitted = false;
        this.form.onVisible(true);

        this.form.app.hideSoftInputs();
      }
    }
    
    this.form.requestRelayout();
  }
}
