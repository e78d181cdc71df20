/*
 * Drives three settings pages of the running app against a local stub server. It checks what the
 * screens show and also what was stored: the delivery range in the stub's state and in MainConfig,
 * the K-line parameter in the saved settings, and the invitation in Robolectric's recorded SMS.
 * Each test gets a fresh stub and app from startApp, which also dismisses a dialog when one is up.
 * stop shuts the stub after every test, whether it passed or failed.
 */
package com.calbeza.android.simple.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.telephony.SmsManager;

import com.calbeza.android.simple.StartRun;
import com.calbeza.android.simple.app.MainActivity;
import com.calbeza.android.simple.app.MainConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.InfoCommands;
import stubserver.StubServer;

/** The system menu's settings pages: push delivery, K-line parameters, recommend a friend. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
	private StubServer stub;
	private MainActivity activity;

	@Before
	public void startApp() throws Exception {
		stub = new StubServer();
		stub.start();
		activity = StartRun.start();
		if (StartRun.dialog() != null)
			StartRun.tap(activity, "确定"); // the disclaimer
	}

	@After
	public void stop() {
		stub.stop();
	}

	/**
	 * Text of the activity's views, followed by that of the dialog on top if there is one, so
	 * asserts also see messages shown in dialogs; the same text serves as the failure message.
	 */
	private String screen() {
		String s = StartRun.texts(activity.getWindow().getDecorView());
		return StartRun.dialog() == null ? s : s + StartRun.texts(StartRun.dialog().getWindow().getDecorView());
	}

	@Test
	public void deliveryTimesLoadFromTheServerAndANewRangeIsSaved() throws Exception {
		// Seeds the stub's stored range for this phone number; the page opened next reads it and
		// shows 930 and 1500 as 9:30-15:00.
		InfoCommands.state(stub.data()).pushTimes.put(MainConfig.mobileCode, new String[] { "930", "1500" });
		StartRun.step(activity, "1140");
		assertTrue(screen(), screen().contains("9:30-15:00"));
		StartRun.tap(activity, "9:30-15:00");
		StartRun.idle(100);
		// The range prompt is kept here because the time picker opens on top of it and becomes the
		// current dialog; the prompt's OK is pressed only after the picker's OK has set the new
		// start.
		Dialog prompt = StartRun.dialog();
		StartRun.tap(activity, "09:30"); // the start time's picker
		StartRun.idle(100);
		TimePickerDialog picker = (TimePickerDialog) StartRun.dialog();
		picker.updateTime(8, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartRun.idle(200);
		assertTrue(screen(), screen().contains("8:30-15:00"));
		StartRun.tap(activity, "确定");
		StartRun.idle(1500);
		assertEquals("830", InfoCommands.state(stub.data()).pushTimes.get(MainConfig.mobileCode)[0]);
		assertTrue(screen(), screen().contains("设置成功，接收时间 830-1500"));
		assertEquals("830", MainConfig.getInstance().pushBeginDate);
	}

	@Test
	public void klineParameterIsSavedAndReadBack() throws Exception {
		StartRun.step(activity, "1283");
		StartRun.type(activity, 1, "15");
		StartRun.tap(activity, "确定");
		StartRun.idle(200);
		assertTrue(screen(), screen().contains("操作成功!"));
		// Emptied first, so the 15 checked below can only have come from loadConfig.
		MainConfig.getInstance().techSetIndicate = null;
		MainConfig.getInstance().loadConfig(); // read back from the saved settings
		assertEquals("15", MainConfig.getInstance().techSetIndicate[0][2]);
		StartRun.tap(activity, "确定");
		StartRun.idle(100);
		StartRun.type(activity, 1, "");
		StartRun.tap(activity, "确定");
		StartRun.idle(200);
		assertTrue(screen(), screen().contains("参数1输入错误"));
	}

	@Test
	public void inviteGoesToTheTypedNumberBySms() throws Exception {
		StartRun.step(activity, "1026");
		// Ten digits is refused; the eleven-digit number typed below is accepted.
		StartRun.type(activity, 1, "1391234567");
		StartRun.tap(activity, "确定");
		StartRun.idle(100);
		assertTrue(screen(), screen().contains("好友手机号码不正确"));
		StartRun.tap(activity, "关闭");
		StartRun.idle(100);
		StartRun.type(activity, 1, "13912345678");
		StartRun.tap(activity, "确定");
		StartRun.idle(200);
		assertTrue(screen(), screen().contains("发送成功"));
		// Robolectric's SmsManager shadow records the parameters of the last text sent, so the
		// destination and body are read from it.
		assertEquals("13912345678", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(activity.getString(com.calbeza.R.string.tzt_Message),
				shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}
}
