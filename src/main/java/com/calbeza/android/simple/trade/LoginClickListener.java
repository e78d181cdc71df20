/*
 * Handles the login button of LoginFormView. While no load is running it rejects an empty password
 * with a prompt. Otherwise it stores the password on the shared trade account in MainConfig,
 * resets the app, sets login stage 1 and calls onVisible, which queues the login request.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

import com.calbeza.android.simple.app.MainConfig;

class LoginClickListener implements View.OnClickListener {
    final LoginFormView page;

    LoginClickListener(LoginFormView loginForm) {
        this.page = loginForm;
    }

    public void onClick(View view) {
        if (!this.page.loading) {
            this.page.accountField.getText().toString();
            String password = this.page.passwordEdit.getText().toString();
            if (password.equals("")) {
                this.page.setPendingText("交易密码不能为空", 0);
                return;
            }
            MainConfig.tradeAccountA = MainConfig.tradeAccountC;
            MainConfig.tradeAccountA.accountType = MainConfig.tradeAccountC.accountType;
            MainConfig.tradeAccountA.password = password;
            MainConfig.tradeAccountA.extra = "";
            this.page.app.reset();
            this.page.loginStage = 1;
            this.page.onVisible(false);
        }
    }
}
