/*
 * Tests tztMsgService, which receives push messages, stores them through MainConfig and
 * acknowledges them. The first test runs the service against a StubServer that holds one message,
 * and waits until the stub marks it acked. The second writes raw frames over a loopback socket,
 * calls receiveData, and reads the acknowledgements the service writes back. The third checks
 * isInTradingTime against the push hours. Each test sets fields on the MainConfig singleton, such
 * as pushBeginDate, pushEndDate and zxId, and restores them in finally because the singleton
 * outlives the test.
 */
package com.calbeza.android.simple.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calbeza.R;
import com.calbeza.android.simple.StartRun;

import com.calbeza.android.simple.base.ConnectState;
import com.calbeza.android.simple.base.SocketConnection;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
			// A window of 0000 to 2359 covers the whole day, so the hours check passes whenever
			// the test runs.
			config.pushBeginDate = "0000";
			config.pushEndDate = "2359";
			MainConfig.startServiceOnce(app, tztMsgService.class);
			StartRun.runServices();
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			Map<String, String> held = stub.data().table("pushmessages").get(0);
			// The loop polls up to 100 times at 100 ms, about ten seconds, for the stub to record
			// the acknowledgement. A timeout then shows up as the assertion failing.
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
			assertEquals("浦发银行分红预案|3|浦发银行公布分红预案：每10股派现3元。|600000|2|20261215|\r\n", config.readMessageList());
			// zxId moves to the stored message's zxid field, 2.
			assertEquals("2", config.zxId);
		} finally {
			// Stopping the service and resetting the singleton's fields keeps them out of later
			// tests.
			config.stopMsgService();
			MainConfig.mobileCode = "";
			config.pushBeginDate = config.pushEndDate = "";
			config.zxId = "1";
			stub.stop();
		}
	}

	/**
	 * Push payloads and acknowledgement bodies are GBK text.
	 */
	private static final Charset GBK = Charset.forName("GBK");

	@Test
	public void framesAreSplitStoredOncePerZxidAndAcknowledgedById() throws Exception {
		MainConfig config = MainConfig.getInstance();
		config.pushBeginDate = "0000";
		config.pushEndDate = "2359";
		config.zxId = "1";
		tztMsgService service = Robolectric.buildService(tztMsgService.class).get();
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The service's connection is opened straight to a loopback ServerSocket on a free
			// port and marked open, so no connect logic of the service runs.
			service.connection = new SocketConnection(2, true);
			service.connection.open("127.0.0.1", server.getLocalPort());
			service.connectState = ConnectState.TConnectOpen;
			Socket peer = server.accept();
			// Both frames carry ZXID 7; only the first has account type 3 and a stock code.
			byte[] first = frame("MessageID=501\r\nTitle=ETF甲\r\nMessage=正文\r\nZXID=7\r\nAccountType=3\r\nStockCode=600000\r\n");
			byte[] again = frame("MessageID=502\r\nTitle=乙\r\nZXID=7\r\n");
			// A stray byte, a message and part of the next; then its rest and one without an id.
			receive(service, peer, new byte[] { 1 }, first, Arrays.copyOf(again, 9));
			receive(service, peer, Arrays.copyOfRange(again, 9, again.length), frame("Title=丙\r\n"));
			// Type 3 keeps the message text in the volume field; the same zxid is stored once.
			assertEquals("ETF甲|3|正文|600000|7||\r\n", config.readMessageList());
			assertEquals("7", config.zxId);
			DataInputStream in = new DataInputStream(peer.getInputStream());
			// Each frame with a MessageID gets Action 20251 back, with that id as AccountIndex.
			// This includes 502, whose repeated zxid was not stored.
			assertEquals("Action=20251\r\nAccountIndex=501", ack(in));
			assertEquals("Action=20251\r\nAccountIndex=502", ack(in));
			// After a pause no bytes are left, so the stray byte and the frame without an id got
			// no acknowledgement.
			Thread.sleep(200);
			assertEquals(0, in.available());
		} finally {
			config.pushBeginDate = config.pushEndDate = "";
			config.zxId = "1";
		}
	}

	@Test
	public void theHoursWindowTakesBothEdgesAndFallsBackToEightToTwenty() throws Exception {
		MainConfig config = MainConfig.getInstance();
		tztMsgService service = Robolectric.buildService(tztMsgService.class).get();
		// Near the end of a minute the test waits, so this reading and the service's own clock
		// fall in the same minute.
		if (Calendar.getInstance().get(Calendar.SECOND) > 57)
			Thread.sleep(3000);
		Calendar now = Calendar.getInstance();
		try {
			// Begin and end both equal to the current minute still count as inside, so both edges
			// are inclusive. One minute either side is outside.
			config.pushBeginDate = config.pushEndDate = hhmm(now, 0);
			assertTrue(service.isInTradingTime());
			config.pushBeginDate = config.pushEndDate = hhmm(now, 1);
			assertFalse(service.isInTradingTime());
			config.pushBeginDate = config.pushEndDate = hhmm(now, -1);
			assertFalse(service.isInTradingTime());
			// Shorter than HMM: the default hours.
			config.pushBeginDate = config.pushEndDate = "9";
			int h = now.get(Calendar.HOUR_OF_DAY);
			// The default window runs from 8:00 up to and including 20:00.
			assertEquals(h >= 8 && h < 20 || h == 20 && now.get(Calendar.MINUTE) == 0, service.isInTradingTime());
		} finally {
			config.pushBeginDate = config.pushEndDate = "";
		}
	}

	/**
	 * Gives the time shifted by the given minutes as HHMM, the form the push hours take; 09:59
	 * plus 1 gives 1000.
	 */
	private static String hhmm(Calendar now, int minutes) {
		Calendar c = (Calendar) now.clone();
		c.add(Calendar.MINUTE, minutes);
		return String.format("%02d%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}

	private static byte[] frame(String text) {
		byte[] p = text.getBytes(GBK);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The six-byte head has two fixed bytes, the payload length in one byte and three zero
		// bytes.
		out.write(new byte[] { (byte) 0xD3, 0x07, (byte) p.length, 0, 0, 0 }, 0, 6);
		out.write(p, 0, p.length);
		return out.toByteArray();
	}

	/** Sends the parts as one write and lets the service read them. */
	private static void receive(tztMsgService service, Socket peer, byte[]... parts) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts)
			out.write(p);
		peer.getOutputStream().write(out.toByteArray());
		peer.getOutputStream().flush();
		// Waits up to about a second until every byte written is readable on the service side, so
		// one receiveData call sees the whole write.
		for (int i = 0; i < 100 && service.getConnection().available() < out.size(); i++)
			Thread.sleep(10);
		service.receiveData();
	}

	/**
	 * Reads one acknowledgement: the six-byte head, then as many body bytes as head[2] gives, read
	 * unsigned.
	 */
	private static String ack(DataInputStream in) throws Exception {
		byte[] head = new byte[6];
		in.readFully(head);
		byte[] body = new byte[head[2] & 0xff];
		in.readFully(body);
		return new String(body, GBK);
	}
}
