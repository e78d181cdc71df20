/*
 * Builds a form where the user enters a friend's phone number and sends that friend an invitation
 * by SMS. onHide lays out a recommendation text, a numeric phone field and a prompt, followed by
 * footer buttons. The submit action calls sendInviteSms, which checks the number, sends the text
 * stored in the tzt_Message resource through SmsManager and reports the outcome in a message. The
 * cancel action and a change away from this view's page both go back.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.telephony.SmsManager;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbeza.R;
import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.FormItem;
import com.calbeza.android.simple.base.tztEditText;

public class FriendInviteView extends ContentLayout {

	private String phoneNumber;
	/**
	 * Recreated on every rebuild, so sendInviteSms always reads the field currently on screen.
	 */
	private tztEditText phoneField;

	public FriendInviteView(Activity parent, View hostView, int barId, Bounds layoutMetrics) {
		super(parent, hostView, layoutMetrics, barId, false);
		this.state.colorIndex = barId;
		this.onFinish();
	}

	public void sendInviteSms() {
		// Only input of exactly 11 characters is sent; a missing field, empty text or any other
		// length shows the bad-number message.
		if (phoneField != null && !AppUtil.isNullOrEmpty(phoneField.getText().toString()) && phoneField.getText().toString().length() == 11) {
			this.app.hideSoftInputs();
			phoneNumber = phoneField.getText().toString();
			try {
				String msg = this.getResources().getString(R.string.tzt_Message);
				SmsManager smsManager = SmsManager.getDefault();
				Intent it = new Intent();
				// The sent-status broadcast carries an empty Intent; its result is not observed
				// here.
				PendingIntent pi = PendingIntent.getBroadcast(MainConfig.activity, 0, it, 0);
				smsManager.sendTextMessage(phoneNumber, null, msg, pi, null);
				// Success is reported as soon as sendTextMessage returns without throwing, not
				// when delivery is confirmed.
				showMessage(this.state.colorIndex, "提示信息", "发送成功。", 1);
			} catch (Exception e) {
				// Any exception counts as a failure, including a SecurityException raised when the
				// app lacks SMS permission.
				showMessage(1941, "提示信息", "发送失败。", 3);
			}
		} else {
			showMessage(1941, "提示信息", "好友手机号码不正确。", 3);
		}
	}

	public void showTitleBar() {
		this.showNotice(this.state.title, "", "");
	}

	@Override
	public void onPageSizeChanged(int prevId, int currId) {
		// Only a change away from this view's own page id triggers going back.
		if (prevId == this.state.colorIndex) {
			goBack();
		}
	}

	@Override
	public void handleAction(FormItem button) {
		switch (button.code) {
		case 1104:
			sendInviteSms();
			break;
		case 1105:
			goBack();
			break;
		default:
			super.handleAction(button);
		}
	}

	@Override
	public void onFinish() {
		if (MainConfig.deviceInfo.supportsFeatureA) {
			// Title falls back from the current title to the PARAM_TITLE parameter and then to a
			// fixed default.
			if (AppUtil.isNullOrEmpty(this.state.title)) {
				this.state.title = AppUtil.getParamValue("PARAM_TITLE", false);
			}
			if (AppUtil.isNullOrEmpty(this.state.title)) {
				this.state.title = "推荐好友";
			}
			this.showTitleBar();
		}
	}

	@Override
	public void onVisible(boolean refreshing) {
		// Each showing rebuilds the form, so any number typed earlier is cleared.
		onHide();
		retryLoad();
	}

	@Override
	public void onHide() {
		removeAllViews();

		if (MainConfig.deviceInfo.supportsFeatureA) {
			addView(createTextView(this.state.title));
		}

		LinearLayout reco = createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellheader"), 0);
		TextView m = createBorderedTextView("", Color.WHITE, this.app.mainFont, -1, 0);
		m.setSingleLine(false);
		m.setText(R.string.tzt_Recommend);
		reco.addView(m);
		addView(reco);

		LinearLayout phono = createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellcenter"), 1);
		phono.setOrientation(LinearLayout.VERTICAL);
		phono.addView(createBorderedTextView(this.getResources().getString(R.string.tzt_FriendPhone), Color.WHITE, this.app.mainFont, -1, 0));

		phoneField = createEditText("", -1, -2);
		// Numeric input type brings up a digit keyboard; the length check in sendInviteSms still
		// guards the value.
		phoneField.setInputType(InputType.TYPE_CLASS_NUMBER);
		phoneField.setHint(R.string.tzt_FriendPhone);
		phono.addView(phoneField);

		addView(phono);

		LinearLayout doo = createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellcenter"), 1);
		m = createBorderedTextView("", Color.WHITE, this.app.mainFont, -1, 0);
		m.setSingleLine(false);
		m.setText(R.string.tzt_Prompt);
		doo.addView(m);
		addView(doo);

		loadFooter();
	}
}
