package com.calbeza.android.simple.tool;

import java.io.ByteArrayInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Inflates the zlib data held in buf[off..off+len).
 */
public class LimitedInputStream extends InflaterInputStream {

	public LimitedInputStream(byte[] buf, int off, int len) {
		super(new ByteArrayInputStream(buf, off, len));
	}
}
