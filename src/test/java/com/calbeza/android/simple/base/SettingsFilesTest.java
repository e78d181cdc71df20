/*
 * Tests the settings readers. IniReader is run on inline GBK text, while SystemSettings and
 * MainConfig.findConfigLine are run on ini files read from src/main/assets. ConfigFile is checked
 * by writing, reading and deleting a stored file. The asset paths are relative, so those tests
 * depend on the working directory being the module root.
 */
package com.calbeza.android.simple.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsFilesTest {

	private static byte[] asset(String name) throws Exception {
		return Files.readAllBytes(Paths.get("src/main/assets", name));
	}

	@Test
	public void iniReaderSplitsSectionsAtTheFirstEquals() throws Exception {
		// Lines end in CRLF in one section and bare LF in the other. The url value holds more
		// equals signs, which stay in the value.
		byte[] data = "[a]\r\nurl=http://h/p?x=1&y=2\r\n[b]\nKey=中文\n".getBytes("GBK");
		IniReader reader = new IniReader(data, 0, data.length, "GBK");
		assertEquals("http://h/p?x=1&y=2", reader.getSection("a").get("url"));
		assertEquals("中文", reader.getSection("b").get("Key"));
		assertNull(reader.getSection("c"));
	}

	@Test
	public void shippedSettingsHaveWorkingValues() throws Exception {
		byte[] data = asset("tzt_SystermSetting.ini");
		SystemSettings settings = new SystemSettings();
		// values is filled straight from the systemsetting section, not through any loading of
		// SystemSettings' own.
		settings.values = new IniReader(data, 0, data.length, "GBK").getSection("systemsetting");
		assertEquals("0", settings.getValue("SSL"));
		assertEquals("127.0.0.1", settings.getValue("tztHqHost"));
		assertEquals(17001, AppUtil.parseIntOr(settings.getValue("tztHqPort")));
		// A missing key reads as an empty string, not null.
		assertEquals("", settings.getValue("nosuchkey"));
		String[][] tech = AppUtil.parseGrid(settings.getValue("techsetindicate"));
		assertTrue(tech.length >= 2 && tech[1].length >= 3);
	}

	@Test
	public void findConfigLineNeedsTheKeyAtALineStart() throws Exception {
		String from = new String(asset("tzt_Tztfrom.ini"));
		assertEquals("hualinuiphone", MainConfig.findConfigLine(from, "uiname", true));
		// The key must match whole at a line start: ru does not match run, and neither does xrun.
		// A miss returns the string -1.
		assertEquals("5", MainConfig.findConfigLine("a=1\r\nrun=5\r\n", "run", true));
		assertEquals("-1", MainConfig.findConfigLine("a=1\r\nrun=5\r\n", "ru", true));
		assertEquals("-1", MainConfig.findConfigLine("xrun=5", "run", true));
	}

	@Test
	public void configFileStoresAndReadsBack() throws Exception {
		// ConfigFile 28 is opened for writing, then reopened for reading. After delete, read gives
		// null and the file no longer exists.
		ConfigFile file = new ConfigFile(28, true);
		file.write("k=v\r\n");
		file.close();
		file = new ConfigFile(28, false);
		assertArrayEquals("k=v\r\n".getBytes(), file.read());
		file.close();
		file.delete();
		file = new ConfigFile(28, false);
		assertNull(file.read());
		assertFalse(file.file.exists());
	}
}
