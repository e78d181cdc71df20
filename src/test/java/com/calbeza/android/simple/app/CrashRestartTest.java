/*
 * Runs the app against the stub server, forces a main-thread crash, then checks the chain that
 * follows: the report in the log buffer, the process kill, the restart screen started, which
 * starts MainActivity with restart "1" and finishes, and the restarted app on the same page as
 * before. The finally block resets the statics this changes.
 */
package com.calbeza.android.simple.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calbeza.android.simple.StartRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CrashRestartTest {

	@Test
	public void aCrashAwayFromTheStartPageRecordsTheReportAndRestarts() throws Exception {
		StubServer stub = new StubServer();
		stub.start();
		// Saved because the run changes this static, and later tests must see the value from
		// before.
		int counter = AppUtil.loadCounter;
		try {
			MainActivity activity = StartRun.start();
			int home = StartRun.pageId(activity);
			StartRun.crash();
			assertTrue(MainConfig.getInstance().getLogBuffer().contains("crash step"));
			// Robolectric records the kill instead of ending the test JVM.
			assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
			Intent restart = shadowOf(activity).getNextStartedActivity();
			assertEquals(tztRestartActivity.class.getName(), restart.getComponent().getClassName());
			tztRestartActivity screen = Robolectric.buildActivity(tztRestartActivity.class, restart).setup().get();
			// Lets the restart screen post its start of MainActivity before that is read.
			StartRun.idle(100);
			Intent main = shadowOf(screen).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
			assertEquals("1", main.getStringExtra("restart"));
			assertTrue(screen.isFinishing());
			// A phone keeps its page (the home page in loadCounter); only a pad resets to 2008/1516.
			assertEquals(home, MainActivity.defaultPageId);
			// start idles until the splash is replaced, so the page id read next is the settled
			// one.
			MainActivity restarted = StartRun.start();
			assertEquals(home, StartRun.pageId(restarted));
			assertTrue(StartRun.texts(restarted.getWindow().getDecorView()).contains("行情"));
		} finally {
			MainActivity.defaultPageId = 0;
			AppUtil.loadCounter = counter;
			stub.stop();
		}
	}
}
