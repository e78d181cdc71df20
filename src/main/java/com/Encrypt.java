/*
 * Wraps a native library routine that encrypts or decrypts a byte array, passing mode 1 or 2 to
 * one lazily created shared instance.
 */
package com;

public class Encrypt {
	private static Encrypt tztEncrypt = null;

	static {
		System.loadLibrary("encrypt");
	}

	public static byte[] encrypt(byte[] code) {
		if (tztEncrypt == null) {
			tztEncrypt = new Encrypt();
		}
		return tztEncrypt.tztEncrypt(code, 1);
	}

	public static byte[] decrypt(byte[] code) {
		if (tztEncrypt == null) {
			tztEncrypt = new Encrypt();
		}
		return tztEncrypt.tztEncrypt(code, 2);
	}

	private native byte[] tztEncrypt(byte[] code, int state);
}
