/*
 * Keeps the form's selected type in step with the spinner: the position becomes widthHint, that
 * row's label becomes passwordLabel, and each input that already exists gets its hint rebuilt with
 * the label. submit later reads the type code from the same row.
 */
package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.AdapterView;

class PasswordTypeSelectedListener implements AdapterView.OnItemSelectedListener {
    final PasswordChangeForm owner;

    PasswordTypeSelectedListener(PasswordChangeForm form) {
        owner = form;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        owner.widthHint = position;
        owner.passwordLabel = owner.passwordTypes[owner.widthHint][0];
        if(owner.oldInput != null) {
            owner.oldInput.setHint("\u539F" + owner.passwordLabel);
        }

        if(owner.newInput != null) {
            owner.newInput.setHint("\u65B0" + owner.passwordLabel);
        }

        if(owner.confirmInput != null) {
            owner.confirmInput.setHint("\u786E\u8BA4" + owner.passwordLabel);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
