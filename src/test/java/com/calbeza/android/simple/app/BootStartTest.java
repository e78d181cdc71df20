/*
 * Stores a phone number, clears the in-memory copy, then sends a boot broadcast twice: with
 * debugMode as shipped no service starts; with debugMode set, tztMsgService starts and the stored
 * number is back in MainConfig.mobileCode. The finally block restores both statics, which other
 * tests also read.
 */
package com.calbeza.android.simple.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootStartTest {

	@Test
	public void bootStartsThePushServiceForTheStoredPhoneWhereTheEditionHasIt() {
		Application app = RuntimeEnvironment.getApplication();
		MainConfig.mobileCode = "13800000000";
		MainConfig.getInstance().saveMobilePass(app, true);
		// Cleared so that the last assertion can only pass if the boot path reloads the number
		// from storage.
		MainConfig.mobileCode = "";
		boolean edition = MainConfig.deviceInfo.debugMode;
		try {
			// The shipped edition keeps the message service off.
			app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			// The broadcast's receivers run on the main looper, so it must be idled before
			// checking.
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(app).getNextStartedService());
			MainConfig.deviceInfo.debugMode = true;
			app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(tztMsgService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
			assertEquals("13800000000", MainConfig.mobileCode);
		} finally {
			MainConfig.deviceInfo.debugMode = edition;
			MainConfig.mobileCode = "";
		}
	}
}
