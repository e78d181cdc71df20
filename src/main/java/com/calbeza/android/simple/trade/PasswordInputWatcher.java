/*
 * Per-keystroke filter for the three password inputs. Text is accepted when it is empty or passes
 * the mode's test, which in maxRows 2700 mode is AppUtil.isNumeric and otherwise
 * AppUtil.isAlphanumeric. Accepted text is copied into the matching owner field; rejected text is
 * replaced by the value last copied there. Each change ends with a relayout request on the form.
 */
package com.calbeza.android.simple.trade;

import android.text.Editable;
import android.text.TextWatcher;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.base.tztEditText;

class PasswordInputWatcher implements TextWatcher {
    final PasswordChangeForm owner;
    /**
     * The input this watcher was attached to; it is compared by identity with the owner's three
     * inputs to pick which stored value to update.
     */
    private final tztEditText input;

    PasswordInputWatcher(PasswordChangeForm form, tztEditText editText) {
        owner = form;
        input = editText;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = input.getText().toString();
        switch(MainConfig.deviceInfo.maxRows) {
        case 2700: {

            if(this.input == owner.oldInput) {
                if(!AppUtil.isNullOrEmpty(text)) {
                    if(!AppUtil.isNumeric(text)) {
                        // Restoring the last accepted value fires this callback again with that
                        // value, which passes and is stored once more. Example: stored "12", typed
                        // "12a", the field shows "12" again.
                        owner.oldInput.setText(owner.oldPassword);
                        break;
                    }
                }
                // Empty text is accepted, so clearing the field also clears the stored value.
                owner.oldPassword = text;
            }
            else if(this.input == owner.newInput) {
                if(!AppUtil.isNullOrEmpty(text)) {
                    if(!AppUtil.isNumeric(text)) {
                        owner.newInput.setText(owner.newPassword);
                        break;
                    }
                }
                owner.newPassword = text;
            }
            else if(this.input == owner.confirmInput) {
                if(!AppUtil.isNullOrEmpty(text)) {
                    if(!AppUtil.isNumeric(text)) {
                        owner.confirmInput.setText(owner.confirmPassword);
                        break;
                    }
                }
                owner.confirmPassword = text;
            }

            break;
        }
        default: {
            // The same identity dispatch as above; only the character test differs.
            if(this.input == owner.oldInput) {
                if(!AppUtil.isNullOrEmpty(text)) {
                    if(!AppUtil.isAlphanumeric(text)) {
                        owner.oldInput.setText(owner.oldPassword);
                        break;
                    }
                }
                owner.oldPassword = text;
            }
            else if(this.input == owner.newInput) {
                if(!AppUtil.isNullOrEmpty(text)) {
                    if(!AppUtil.isAlphanumeric(text)) {
                        owner.newInput.setText(owner.newPassword);
                        break;
                    }
                }
                owner.newPassword = text;
            }
            else if(this.input == owner.confirmInput) {
                if(!AppUtil.isNullOrEmpty(text)) {
                    if(!AppUtil.isAlphanumeric(text)) {
                        owner.confirmInput.setText(owner.confirmPassword);
                        break;
                    }
                }
                owner.confirmPassword = text;
            }

            break;
        }
        }
        // Runs after accepted and rejected changes alike.
        owner.requestRelayout();
    }
}
