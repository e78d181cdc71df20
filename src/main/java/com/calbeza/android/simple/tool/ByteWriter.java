/*
 * In-memory byte stream with static helpers that write little-endian ints and length-prefixed
 * strings to any OutputStream. writeString calls writeInt, which fills the shared static
 * scratchBytes array through putInt and then writes from it.
 */
package com.calbeza.android.simple.tool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ByteWriter extends ByteArrayOutputStream {
		
	public ByteWriter(int size) {
		super(size);
	}
	
	public static byte[] scratchBytes = new byte[4];
	public static char[] hexDigits = new char[16];
	
	public static ByteWriter createBuffer() {
		return new ByteWriter(1024);
	}

	/**
	 * Copies the low count bytes of i, least significant first: for i = 0x01020304 and count 2,
	 * buffer[index] gets 0x04 and buffer[index+1] gets 0x03. A count above 4 writes nothing.
	 */
	public static void putInt(int i, byte[] buffer, int index, int count) {
		if(count > 4) {
			return;
		}
		byte[] intBytes = new byte[4];
		
		intBytes[0] = (byte) i;
		intBytes[1] = (byte) (i >> 8);
		intBytes[2] = (byte) (i >> 16);
		intBytes[3] = (byte) (i >> 24);
		
		if(count != 0) {
			for(int j = 0; j < count; j++) {
				buffer[index + j] = intBytes[j];
			}
		}
	}
	

	public static void writeInt(OutputStream out, int value, int size) throws IOException {
		putInt(value, scratchBytes, 0, size);
		out.write(scratchBytes, 0, size);
	}
	
	
	/**
	 * Writes a 4-byte little-endian length, then the bytes in the platform default charset; null
	 * is written as length 0 with no payload.
	 */
	public static void writeString(OutputStream out, String value) throws IOException {
		value = value == null? "" :value;
		byte[] scratch = value.getBytes();
		
		if (value != null){
			writeInt(out, scratch.length, 4);
		}
		
		writeBytes(out, scratch);
	}
	
	public static void writeBytes(OutputStream out, byte[] value) throws IOException {
		int count = value == null ? 0 : value.length;
		if (count > 0) {
			out.write(value, 0, count);
		}
	}
	
}
