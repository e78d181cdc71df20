/* Stand-in for the broker's server: a binary reply (frame 2011) as the app's handleResponse reads it. */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public final class Reply {
	/** Header fields: result (>= 0 success), body (message text), token, notice and tag (key=value lines). */
	public int result;
	public String body, token, notice, tag;
	private final ByteArrayOutputStream data = new ByteArrayOutputStream();

	public void error(String message) {
		result = -1;
		body = message;
	}

	public Reply i8(int v) {
		data.write(v);
		return this;
	}

	public Reply i16(int v) {
		return i8(v).i8(v >> 8);
	}

	public Reply i32(int v) {
		return i16(v).i16(v >> 16);
	}

	public Reply bytes(byte[] b) {
		data.write(b, 0, b.length);
		return this;
	}

	/** Narrow string: i32 length + bytes (the app reads each byte as a char, so ASCII). */
	public Reply s(String v) {
		return text(v, false);
	}

	/** Wide string: i32 length + UTF-16LE. */
	public Reply w(String v) {
		return text(v, true);
	}

	private Reply text(String v, boolean wide) {
		byte[] b = v == null ? new byte[0] : v.getBytes(wide ? StandardCharsets.UTF_16LE : StandardCharsets.UTF_8);
		return i32(b.length).bytes(b);
	}

	/** The data written so far. */
	public byte[] written() {
		return data.toByteArray();
	}

	/** The whole frame: DB 07, i32 length, sub code, sequence echo, header fields, data. */
	byte[] frame(Request q) {
		Reply h = new Reply();
		h.i16(q.cmd).s(q.seq.isEmpty() ? "0" : q.seq).s(Integer.toString(result)).w(body).s(token).w(notice).s(tag);
		byte[] p = h.bytes(written()).written();
		return new Reply().i16(2011).i32(p.length).bytes(p).written();
	}
}
