package com.calbeza.android.simple.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calbeza.android.simple.StartRun;
import com.calbeza.android.simple.app.AppConfigLoader;
import com.calbeza.android.simple.app.MainActivity;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.ViewGroupBase;
import com.calbeza.android.simple.base.Bounds;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StartCommands;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
	static final String PHONE = "13800000000";
	private StubServer stub;

	@Before
	public void startStub() throws Exception {
		stub = new StubServer();
		stub.start();
		// A new process: nothing logged in, nothing read from storage yet.
		MainConfig.isLoggedIn = false;
		MainConfig.mobileCode = "";
		MainConfig.checkKey = "";
	}

	@After
	public void stopStub() throws InterruptedException {
		stub.stop();
		// A closed listener frees its port once its accept thread has woken up.
		Thread.sleep(200);
	}

	/** The home page after the start, its disclaimer closed. */
	static MainActivity home() throws InterruptedException {
		MainActivity activity = StartRun.start();
		if (StartRun.dialog() != null)
			StartRun.step(activity, "tap:确定");
		return activity;
	}

	static void login(MainActivity activity) throws InterruptedException {
		StartRun.type(activity, 1, PHONE);
		StartRun.step(activity, "tap:立即登陆");
	}

	private static String lastLogin() {
		return StartCommands.logins.get(StartCommands.logins.size() - 1);
	}

	@Test
	public void theHomeFieldLogsInAndTheStoredPhoneLogsInAgainAfterARestart() throws Exception {
		MainActivity activity = home();
		login(activity);
		assertTrue(MainConfig.isLoggedIn);
		assertEquals(stub.data().keys.get(PHONE), MainConfig.checkKey);
		// The home page's first news tab was held back by the login gate; it opens now.
		assertEquals(1150, StartRun.pageId(activity));

		MainConfig.isLoggedIn = false;
		MainConfig.mobileCode = "";
		MainConfig.checkKey = "";
		int logins = StartCommands.logins.size();
		StartRun.start();
		StartRun.idle(500);
		// The new activity's login page read the stored phone and key and logged in with them.
		assertEquals(PHONE, MainConfig.mobileCode);
		assertTrue(MainConfig.isLoggedIn);
		assertTrue(StartCommands.logins.size() > logins);
		assertEquals(stub.data().keys.get(PHONE), MainConfig.checkKey);
	}

	@Test
	public void anEmptyOrMalformedPhoneIsRefusedWithTheCodesMessage() throws Exception {
		MainActivity activity = home();
		int logins = StartCommands.logins.size();
		for (String phone : new String[] { "", "1380000000", "23800000000" }) {
			StartRun.type(activity, 1, phone);
			StartRun.tap(activity, "立即登陆");
			StartRun.idle(300);
			String texts = StartRun.texts(StartRun.dialog().getWindow().getDecorView());
			assertTrue(texts, texts.contains("请输入正确的手机号码！"));
			StartRun.dialog().dismiss();
		}
		assertFalse(MainConfig.isLoggedIn);
		assertEquals(logins, StartCommands.logins.size());
	}

	@Test
	public void theLoginTypeChoosesTheLoginCommand() throws Exception {
		MainActivity activity = home();
		login(activity);
		assertEquals("10000 " + PHONE, lastLogin());
		Field type = AppConfigLoader.class.getField("maxColumns");
		type.setAccessible(true);
		try {
			for (int t : new int[] { 2, 3 }) {
				type.setInt(MainConfig.deviceInfo, t);
				MainConfig.isLoggedIn = false;
				// The login page logs the phone it holds in by itself.
				StartRun.step(activity, "2001");
				assertTrue(MainConfig.isLoggedIn);
				assertEquals((t == 2 ? "223 " : "204 ") + PHONE, lastLogin());
			}
		} finally {
			type.setInt(MainConfig.deviceInfo, 0);
		}
	}

	@Test
	public void afterLoginTheGatesLetThePagesTheyHeldBackThrough() throws Exception {
		MainActivity activity = home();
		ViewGroupBase group = StartRun.viewGroup(activity);
		Bounds bounds = new Bounds(0, 0, 480, 600);
		assertTrue(group.navigator.createPage(activity, group, 1001, bounds, true, false) instanceof LoginView);
		assertTrue(group.navigator.createPage(activity, group, 1150, bounds, true, false) instanceof LoginView);
		// Menus and local pages need no login.
		assertTrue(group.navigator.createPage(activity, group, 1206, bounds, true, false) instanceof MenuView);
		login(activity);
		assertFalse(group.navigator.createPage(activity, group, 1001, bounds, true, false) instanceof LoginView);
		assertTrue(group.navigator.createPage(activity, group, 1150, bounds, true, false) instanceof InfoListView);
		// Trade pages still wait for the trade login.
		MainConfig.isTradeLoggedIn = false;
		assertTrue(group.navigator.createPage(activity, group, 2101, bounds, true, false) instanceof TradeLoginView);
	}
}
