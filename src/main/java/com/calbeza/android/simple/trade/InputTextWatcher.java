package com.calbeza.android.simple.trade;

import android.text.Editable;
import android.text.TextWatcher;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.base.tztEditText;

class InputTextWatcher implements TextWatcher {
	/**
	 * Instance reference, hidden synthetic reference for inner class.
	 */
	final TransferView page;
	private final tztEditText input;

	/**
	 * Initialize the InputTextWatcher instance.
	 * 
	 * @param transferView
	 *            the TransferView instance
	 * @param inputField
	 *            the tztEditText instance for the text box
	 */
	InputTextWatcher(TransferView transferView, tztEditText inputField) {
		page = transferView;
		input = inputField;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.text.TextWatcher#onTextChanged(java.lang.CharSequence,
	 * int, int, int)
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String msg = input.getText().toString();
		// The two password inputs accept only empty or numeric text. Other text is replaced with
		// the last accepted value. That setText call re-enters this method with the restored
		// value, which then passes the check.
		if (input == page.bankPasswordInput) {
			if (AppUtil.isNullOrEmpty(msg) || AppUtil.isNumeric(msg))
				page.statusMessage = msg;
			else
				page.bankPasswordInput.setText(page.statusMessage);
		} else if (input == page.fundPasswordInput) {
			if (AppUtil.isNullOrEmpty(msg) || AppUtil.isNumeric(msg))
				page.errorMessage = msg;
			else
				page.fundPasswordInput.setText(page.errorMessage);
		}

		// Runs after every change, including a rejected one.
		page.requestRelayout();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence,
	 * int, int, int)
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	@Override
	public void afterTextChanged(Editable s) {
	}
}
