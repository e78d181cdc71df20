package com.calbeza.android.simple.base;

/**
 * Little-endian byte helpers for the push link, the text protocol and the local record file.
 */
public class ByteUtil {

	/**
	 * Decodes at most the bytes present after off; null if the charset is unknown.
	 */
	public static String decode(byte[] b, int off, int len, String charset) {
		try {
			return new String(b, off, Math.min(len, b.length - off), charset);
		} catch (java.io.UnsupportedEncodingException e) {
			return null;
		}
	}

	public static String decodeString(byte[] b, int off, int len, String charset) {
		return decode(b, off, len, charset);
	}

	public static byte[] shortToBytes(short v) {
		return new byte[] { (byte) v, (byte) (v >> 8) };
	}

	public static byte[] intToBytes(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	/**
	 * The first len bytes XORed with the key repeated; an empty key gives a plain copy.
	 */
	public static byte[] encode(byte[] b, int len, String key) {
		byte[] k = key.getBytes();
		byte[] out = new byte[len];
		for (int i = 0; i < len; i++)
			out[i] = k.length == 0 ? b[i] : (byte) (b[i] ^ k[i % k.length]);
		return out;
	}

	public static short readShort(byte[] b, int off) {
		return (short) ((b[off] & 0xFF) | (b[off + 1] << 8));
	}

	public static int readInt(byte[] b, int off) {
		return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8) | ((b[off + 2] & 0xFF) << 16) | (b[off + 3] << 24);
	}

	/**
	 * Fixed-width text of len bytes, NULs included; null if the bytes run past the end.
	 */
	public static String readString(byte[] b, int off, int len) {
		return off + len > b.length ? null : new String(b, off, len);
	}
}
