/*
 * Shows a login form and sends the login request. The form has an account row, a masked password
 * field, and a row with a login button and a back button. onVisible is the entry point: at stage 0
 * it builds the form through onHide. After LoginClickListener stores the password and sets stage
 * 1, onVisible queues a ResponsePacket with LinkManager. The loading flag set in onVisible makes
 * later login clicks do nothing.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.MyScrollView;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.base.Bounds;

public class LoginFormView extends TradeLoginView {
    /**
     * The listener is created here because onHide attaches it to the login button.
     */
    public LoginFormView(Activity parent, View callback, int pageType, Bounds rect) {
        super(parent, callback, pageType, rect);
        this.loginClickListener = new LoginClickListener(this);
    }

    public void onVisible(boolean reload) {
        // Nothing happens when app.checkLogin returns true. Otherwise loading is set before the
        // stage is examined, and a stage other than 0 or 1 leaves it set without sending anything.
        if (!this.app.checkLogin(this.state.colorIndex, reload, this.app.toViewGroup(this.hostView))) {
            this.loading = true;
            ResponsePacket packet = null;
            switch (this.loginStage) {
                case 0:
                    onHide();
                    retryLoad();
                    break;
                case 1:
                    // Stage 1 is set by LoginClickListener after it writes the password to
                    // MainConfig.tradeAccountA.
                    packet = new ResponsePacket(100, 1, this, 0);
                    break;
            }
            if (packet != null) {
                // The reload flag is carried on the packet and also picks the LinkManager
                // instance.
                packet.ready = reload;
                LinkManager.getInstance(packet.ready).addAction(packet);
            }
        }
    }

    public void onHide() {
        int height;
        // A host that is already a MyScrollView takes the rows directly. Any other host gets a
        // ScrollView wrapping a vertical LinearLayout, sized to the screen minus the title bar in
        // full-screen mode or to the content height otherwise.
        if (this.hostView instanceof MyScrollView) {
            this.scrollView = null;
            this.headerBar = null;
            this.visible = true;
        } else {
            this.visible = false;
            this.scrollView = new ScrollView(getContext());
            if (this.state.fullScreen) {
                height = MainConfig.getScreenHeight() - MainConfig.getTitleHeight();
            } else {
                height = getContentHeight();
            }
            this.scrollView.setLayoutParams(new LinearLayout.LayoutParams(-1, height));
            this.headerBar = new LinearLayout(getContext());
            this.headerBar.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            this.headerBar.setOrientation(1);
            this.scrollView.addView(this.headerBar);
        }
        this.accountRow = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellheader"), 1);
        this.accountField = createBorderedTextView(MainConfig.tradeAccountC.account, AppUtil.getDrawableId(getContext(), "tzt_querystock_srk"), this.app.mainFont, -1, 8);
        this.accountField.setTextColor(-16777216);
        this.accountRow.addView(this.accountField);
        this.passwordRow = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 0);
        this.passwordEdit = createEditText("请输入交易密码", -1, -2);
        // 129 is TYPE_CLASS_TEXT combined with TYPE_TEXT_VARIATION_PASSWORD, so typed characters
        // are masked.
        this.passwordEdit.setInputType(129);
        this.passwordRow.addView(this.passwordEdit);
        this.topBar = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellfooter"), 2);
        String loginText = new StringBuilder(String.valueOf(MainConfig.deviceInfo.maxRows == 2700 ? "立即" : "")).append("登录").toString();
        int buttonWidth = this.app.toPixels(80);
        this.leftButton = createButton(loginText, buttonWidth, 0);
        this.leftButton.setOnClickListener(this.loginClickListener);
        this.rightButton = createButton("返回", this.app.toPixels(80), this.app.toPixels(40));
        this.rightButton.setOnClickListener(this.backListener);
        this.topBar.addView(this.leftButton);
        this.topBar.addView(this.rightButton);
        // headerBar is null exactly when visible is true, so this tests for the MyScrollView case.
        if (this.headerBar == null || this.visible) {
            addView(this.accountRow);
            addView(this.passwordRow);
            addView(this.topBar);
            return;
        }
        this.headerBar.addView(this.accountRow);
        this.headerBar.addView(this.passwordRow);
        this.headerBar.addView(this.topBar);
        addView(this.scrollView);
    }
}
