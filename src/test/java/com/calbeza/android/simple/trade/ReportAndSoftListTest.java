/*
 * Checks the error report page 1523 and the two software lists 1285 and 1286 under Robolectric
 * against a StubServer. Reports end up in the stub's info state, where the test reads the version
 * and log text that arrived. The lists are checked through the texts shown in the window and in a
 * row's dialog.
 */
package com.calbeza.android.simple.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calbeza.android.simple.StartRun;
import com.calbeza.android.simple.app.MainActivity;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.base.FormItem;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.InfoCommands;
import stubserver.StubServer;

/** The error report (1523) and the green-software lists (1285, 1286). */
@RunWith(RobolectricTestRunner.class)
public class ReportAndSoftListTest {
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

	@Test
	public void errorReportReachesTheServerAndTheAppStartsOver() throws Exception {
		// The appended line gives the report a known text to look for in what the server received.
		MainConfig.getInstance().appendLog("测试日志\r\n");
		StartRun.step(activity, "1523");
		StartRun.idle(3000);
		List<List<String>> reports = InfoCommands.state(stub.data()).reports;
		assertEquals(1, reports.size());
		// The first field of the received report is the app's version and the second is the log
		// text.
		assertEquals(MainConfig.getInstance().fromVersion, reports.get(0).get(0));
		assertTrue(reports.get(0).get(1), reports.get(0).get(1).contains("测试日志"));
		// Once the report is sent, the app is back on the home page 1000.
		assertEquals(1000, StartRun.pageId(activity));
	}

	@Test
	public void softwareListsShowTheServersRows() throws Exception {
		StartRun.step(activity, "1285");
		String texts = StartRun.texts(activity.getWindow().getDecorView());
		assertTrue(texts, texts.contains("行情助手") && texts.contains("资讯快递") && !texts.contains("安全卫士"));
		// The page's second list, as a 1286 button hands it to the page.
		StartRun.viewGroup(activity).findFormView(null).handleAction(new FormItem(null, "1286", null, 0));
		StartRun.idle(1500);
		texts = StartRun.texts(activity.getWindow().getDecorView());
		assertTrue(texts, texts.contains("安全卫士") && !texts.contains("行情助手"));
		// Back on the first list (kept, not asked again), a row's dialog shows that row's details.
		StartRun.viewGroup(activity).findFormView(null).handleAction(new FormItem(null, "1285", null, 0));
		StartRun.idle(500);
		StartRun.tap(activity, "行情助手");
		texts = StartRun.texts(StartRun.dialog().getWindow().getDecorView());
		assertTrue(texts, texts.contains("支持自选股云同步与价格提醒。"));
	}
}
