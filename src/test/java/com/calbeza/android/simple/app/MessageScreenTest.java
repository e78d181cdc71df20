/*
 * Robolectric tests of the message screen tztActivityMsg, each run against a started StubServer.
 * Each test stores one pipe-separated message with MainConfig.saveMessageList and opens the screen
 * with the same title, text and stock as intent extras. It then checks through StartRun where
 * MainActivity lands. The first test drives the screen on its own and follows the MainActivity it
 * starts into the inbox and stock pages. The second opens the message over a MainActivity already
 * shown, then returns to the home page. Both stop the stub in finally, so a failed assertion still
 * stops the server.
 */
package com.calbeza.android.simple.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calbeza.R;
import com.calbeza.android.simple.StartRun;
import com.calbeza.android.simple.base.FormBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MessageScreenTest {

	@Test
	public void theMessageScreenOpensTheInboxWithTheStoredMessage() throws Exception {
		StubServer stub = new StubServer();
		stub.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			// A notification under the app-name id is posted first, so the later size check shows
			// that opening the message screen removes it.
			nm.notify(R.string.tzt_app_name, new Notification());
			MainConfig.getInstance().saveMessageList("浦发银行分红预案|3|每10股派现3元。|600000|2|20261215|\r\n", false);
			Intent open = new Intent(app, tztActivityMsg.class).putExtra("Title", "浦发银行分红预案")
					.putExtra("Message", "每10股派现3元。").putExtra("Times", "20261215").putExtra("Stock", "600000");
			tztActivityMsg screen = Robolectric.buildActivity(tztActivityMsg.class, open).setup().get();
			StartRun.idle(100);
			// The screen finishes itself, leaves the stock code in PARAM_PUSH_STOCK and starts
			// MainActivity.
			assertTrue(screen.isFinishing());
			assertEquals(0, shadowOf(nm).size());
			assertEquals("600000", AppUtil.getParamValue("PARAM_PUSH_STOCK", false));
			assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			// The main screen it starts opens the inbox, which shows the message; its button opens the stock.
			MainActivity main = StartRun.start();
			assertEquals(1154, StartRun.pageId(main));
			assertTrue(StartRun.texts(StartRun.dialog().getWindow().getDecorView()).contains("每10股派现3元。"));
			StartRun.tap(main, "进入个股");
			StartRun.idle(300);
			assertEquals(1600, StartRun.pageId(main));
			assertEquals("600000", FormBase.title);
		} finally {
			// defaultPageId is static, so it is reset here to keep the page this run chose from
			// carrying into later tests in the same process.
			MainActivity.defaultPageId = 0;
			stub.stop();
		}
	}

	@Test
	public void aMessageOpenedFromTheHomePageShownAgainStaysOverTheInbox() throws Exception {
		StubServer stub = new StubServer();
		stub.start();
		try {
			MainActivity main = StartRun.start();
			// The activity walks through the home page and page 1150 before the message screen is
			// built over it.
			StartRun.step(main, "tap:确定");
			StartRun.step(main, "1150");
			StartRun.step(main, "tap:首页");
			StartRun.step(main, "1150");
			MainConfig.getInstance().saveMessageList("浦发银行分红预案|3|每10股派现3元。|600000|2|20261215|\r\n", false);
			Robolectric.buildActivity(tztActivityMsg.class, new Intent(main, tztActivityMsg.class).putExtra("Title", "浦发银行分红预案")
					.putExtra("Message", "每10股派现3元。").putExtra("Times", "20261215").putExtra("Stock", "600000")).setup();
			StartRun.step(main, "tap:首页");
			assertEquals(1154, StartRun.pageId(main));
			// Closing the dialog keeps page 1154 on screen, and the stored message title is still
			// listed there.
			StartRun.step(main, "tap:关闭");
			assertEquals(1154, StartRun.pageId(main));
			assertTrue(StartRun.texts(main.getWindow().getDecorView()).contains("浦发银行分红预案"));
		} finally {
			stub.stop();
		}
	}
}
