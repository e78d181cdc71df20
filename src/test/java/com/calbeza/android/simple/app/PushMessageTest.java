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

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

	@Test
	public void theServiceStoresAcknowledgesAndNotifiesTheHeldMessage() throws Exception {
		StubServer stub = new StubServer();
		stub.start();
		Application app = RuntimeEnvironment.getApplication();
		MainConfig config = MainConfig.getInstance();
		try {
			// The phone the login stored; push hours that hold now.
			MainConfig.mobileCode = "13800000000";
			config.saveMobilePass(app, true);
			MainConfig.mobileCode = "";
			config.pushBeginDate = "0000";
			config.pushEndDate = "2359";
			MainConfig.startServiceOnce(app, tztMsgService.class);
			StartRun.runServices();
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			Map<String, String> held = stub.data().table("pushmessages").get(0);
			for (int i = 0; i < 100 && !"1".equals(held.get("acked")); i++)
				StartRun.idle(100);
			assertEquals("1", held.get("acked"));
			Notification n = shadowOf(nm).getNotification(R.string.tzt_app_name);
			assertEquals("浦发银行分红预案", n.extras.getString(Notification.EXTRA_TITLE));
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(tztActivityMsg.class.getName(), open.getComponent().getClassName());
			assertEquals("600000", open.getStringExtra("Stock"));
			assertEquals("20261215", open.getStringExtra("Times"));
			assertTrue(open.getStringExtra("Message").startsWith("浦发银行公布分红预案"));
			assertTrue(config.readMessageList().startsWith("浦发银行分红预案|1|0|600000|2|20261215|"));
			assertEquals("2", config.zxId);
		} finally {
			config.stopMsgService();
			MainConfig.mobileCode = "";
			config.pushBeginDate = config.pushEndDate = "";
			stub.stop();
		}
	}
}
