package com.calbeza.android.simple.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calbeza.android.simple.StartRun;
import com.calbeza.android.simple.trade.GridTabPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startGetsPastTheSplashToTheHomeGrid() throws Exception {
		StubServer stub = new StubServer();
		stub.start();
		try {
			MainActivity activity = StartRun.start();
			// The splash loads the menus (20190) from the server, then opens the edition's start
			// page 1000, the tabbed eight-grid, which needs no phone login.
			assertTrue(MainConfig.lastResult > 0);
			assertEquals(1000, StartRun.pageId(activity));
			assertTrue(StartRun.viewGroup(activity).findFormView(null) instanceof GridTabPage);
			String texts = StartRun.texts(activity.getWindow().getDecorView());
			assertTrue(texts, texts.contains("排名") && texts.contains("资讯"));
		} finally {
			stub.stop();
		}
	}
}
