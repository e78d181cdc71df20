/*
 * Tests Connector.parseResponseBytes on text replies made of key=value lines with GRID blocks
 * inside. connector builds one with a loopback host and empty property sets. Each test parses
 * bytes, then reads values, grids and the JSON form from the same Connector.
 */
package com.calbeza.android.simple.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calbeza.android.simple.app.ResponsePacket;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectorTest {

	private static Connector connector() {
		return new Connector("127.0.0.1", 7778, "/reqxml", "GET", new Properties(), new Properties(), new Properties(), true);
	}

	@Test
	public void parsesValuesAndGrids() throws Exception {
		// A plain 2003 reply: the text starts after the 6-byte frame head.
		byte[] text = "Action=46\r\nErrorNo=0\r\nToken=T9\r\n<GRID0>代码|名称|\r\n600000|浦发银行|\r\n</GRID0>\r\nmsg=a=b\r\n".getBytes("UTF-8");
		// The first six bytes stay zero, and parsing starts at offset 6.
		byte[] reply = new byte[6 + text.length];
		System.arraycopy(text, 0, reply, 6, text.length);

		Connector c = connector();
		assertTrue(c.parseResponseBytes(reply, 6, reply.length));
		assertEquals("46", c.getValue("action"));
		// Key lookup ignores case, and only the first equals sign splits, so msg=a=b gives a=b.
		assertEquals("a=b", c.getValue("MSG"));
		assertEquals("T9", ResponsePacket.primaryText);
		// Each row between the GRID0 tags is kept as its raw pipe-separated line, both in grids
		// and in the JSON array.
		assertArrayEquals(new String[] { "代码|名称|", "600000|浦发银行|" }, (String[]) c.grids.get("GRID0"));
		assertEquals("浦发银行", c.json.getJSONArray("GRID0").getString(1).split("\\|")[1]);
	}

	@Test
	public void replyWithoutActionFails() throws Exception {
		byte[] text = "ErrorNo=-1\r\nError=失败\r\n".getBytes("UTF-8");
		Connector c = connector();
		// Without an Action line parsing returns false, but the values read are still there; empty
		// input also returns false.
		assertFalse(c.parseResponseBytes(text, 0, text.length));
		assertEquals("失败", c.getValue("Error"));
		assertFalse(c.parseResponseBytes(new byte[0], 0, 0));
	}
}
