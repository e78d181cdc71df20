/*
 * Tests ResponsePacket's reply handling on hand-built frames: a two-byte code, a four-byte payload
 * length, then the payload. payload lays out the fields in the order handleResponse reads them.
 * frame adds lengthDelta to the true length so a wrong length can be sent, and reply attaches the
 * bytes to a packet for command 117. The tests cover accepted and refused frames, result codes
 * that clear MainConfig's login flags, readFloat, and ZLIB-compressed payloads.
 */
package com.calbeza.android.simple.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calbeza.android.simple.tool.ByteWriter;

import java.io.ByteArrayOutputStream;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponsePacketTest {

	/**
	 * Writes a four-byte byte count, then the UTF-16LE bytes; for example, 消息 takes 4 bytes.
	 */
	private static void wide(ByteWriter w, String s) throws Exception {
		byte[] b = s.getBytes("UTF-16LE");
		ByteWriter.writeInt(w, b.length, 4);
		ByteWriter.writeBytes(w, b);
	}

	/** Payload of a reply: sub code, sequence echo, result, body, token, notice, tag. */
	private static byte[] payload(String seq, String result) throws Exception {
		ByteWriter w = ByteWriter.createBuffer();
		// The two-byte sub code 117 matches the command of the packet that reply builds.
		ByteWriter.writeInt(w, 117, 2);
		ByteWriter.writeString(w, seq);
		ByteWriter.writeString(w, result);
		wide(w, "消息");
		ByteWriter.writeString(w, "TOK1");
		ByteWriter.writeString(w, "");
		ByteWriter.writeString(w, "StockIndex=1\r\n");
		// The last field, 7, is what parseResultCode returns.
		ByteWriter.writeString(w, "7");
		return w.toByteArray();
	}

	private static byte[] frame(int code, byte[] payload, int lengthDelta) throws Exception {
		ByteWriter w = ByteWriter.createBuffer();
		ByteWriter.writeInt(w, code, 2);
		ByteWriter.writeInt(w, payload.length + lengthDelta, 4);
		ByteWriter.writeBytes(w, payload);
		return w.toByteArray();
	}

	private static ResponsePacket reply(byte[] buffer) {
		ResponsePacket p = new ResponsePacket(117, 1, null);
		p.buffer = buffer;
		return p;
	}

	@Test
	public void validReplyIsReadInOrder() throws Exception {
		ResponsePacket p = reply(frame(2011, payload("5", "3"), 0));
		assertTrue(p.handleResponse());
		assertEquals(3, p.result);
		assertEquals("消息", p.body);
		assertEquals("TOK1", ResponsePacket.primaryText);
		// The tag comes back lowercased.
		assertEquals("stockindex=1\r\n", p.tag);
		assertEquals(7, p.parseResultCode());
	}

	@Test
	public void badFramesAreRejected() throws Exception {
		// A frame with code 2003 is refused here, and the refused packet's buffer is cleared.
		ResponsePacket p = reply(frame(2003, payload("5", "0"), 0));
		assertFalse(p.handleResponse());
		assertNull(p.buffer);
		// A length one byte over the payload is refused, and so is an empty payload.
		assertFalse(reply(frame(2011, payload("5", "0"), 1)).handleResponse());
		assertFalse(reply(frame(2011, new byte[0], 0)).handleResponse());
		// The sequence echo must not be empty.
		assertFalse(reply(frame(2011, payload("", "0"), 0)).handleResponse());
	}

	@Test
	public void specialResultCodes() throws Exception {
		// Result -206010 is accepted and switches the packet's command to 32.
		ResponsePacket p = reply(frame(2011, payload("5", "-206010"), 0));
		assertTrue(p.handleResponse());
		assertEquals(32, p.command);
		assertTrue(reply(frame(2011, payload("5", "-203009"), 0)).handleResponse());
		assertTrue(reply(frame(2011, payload("5", "-206016"), 0)).handleResponse());
		assertFalse(reply(frame(2011, payload("5", "-1"), 0)).handleResponse());

		// Result -19992 is refused and clears the phone login flag; -204007 does the same for the
		// trade login flag.
		MainConfig.isLoggedIn = true;
		assertFalse(reply(frame(2011, payload("5", "-19992"), 0)).handleResponse());
		assertFalse(MainConfig.isLoggedIn);

		MainConfig.isTradeLoggedIn = true;
		assertFalse(reply(frame(2011, payload("5", "-204007"), 0)).handleResponse());
		assertFalse(MainConfig.isTradeLoggedIn);
	}

	@Test
	public void floatsAreReadAsWholeNumbers() {
		ResponsePacket p = new ResponsePacket(0, 0, null);
		// The bytes are read as little-endian float bits: 00 00 80 3F is 1.0f, returned as the
		// whole number 1.
		assertEquals(1, p.readFloat(new byte[] { 0, 0, (byte) 0x80, 0x3F }, 0));
		assertEquals(0, p.readFloat(new byte[4], 0));
		// A positive float far below 1, top byte zero
		assertEquals(0, p.readFloat(new byte[] { 1, 0, 0, 0 }, 0));
	}

	@Test
	public void zlibReplyIsInflated() throws Exception {
		byte[] inner = payload("5", "0");
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream d = new DeflaterOutputStream(z);
		d.write(inner);
		d.close();
		ByteWriter w = ByteWriter.createBuffer();
		// Compressed form: the ZLIB! marker, the inflated length in four bytes, then the deflate
		// stream.
		ByteWriter.writeBytes(w, "ZLIB!".getBytes());
		ByteWriter.writeInt(w, inner.length, 4);
		ByteWriter.writeBytes(w, z.toByteArray());

		ResponsePacket p = reply(frame(2011, w.toByteArray(), 0));
		// validate replaces buffer with the inflated payload. A fresh packet with the same
		// compressed frame is also accepted by handleResponse.
		assertTrue(p.validate(2011, ResponsePacket.channel));
		assertArrayEquals(inner, p.buffer);
		assertTrue(reply(frame(2011, w.toByteArray(), 0)).handleResponse());
	}
}
