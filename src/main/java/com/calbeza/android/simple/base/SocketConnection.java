/*
 * Wraps one TCP socket for the push service: open connects, writes go into a buffered stream that
 * only flush sends, and reads come through a data stream. Failures in open, flush, available and
 * read become return values (false, 0 or -1) instead of exceptions, and close resets all three
 * fields.
 */
package com.calbeza.android.simple.base;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The push service's TCP link: head and body are buffered until flush sends them.
 */
public class SocketConnection {
	private final boolean keepAlive;
	private Socket socket;
	private OutputStream out;
	private DataInputStream in;

	/** type 2 is a direct link, the only kind the push service opens. */
	public SocketConnection(int type, boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	public boolean open(String host, int port) {
		// Dropping any earlier socket first lets open be called again to reconnect.
		close();
		try {
			socket = new Socket();
			// Connecting gives up after 3000 ms, and the resulting exception makes open return
			// false.
			socket.connect(new InetSocketAddress(host, port), 3000);
			socket.setKeepAlive(keepAlive);
			out = new BufferedOutputStream(socket.getOutputStream());
			in = new DataInputStream(socket.getInputStream());
			return true;
		} catch (Exception e) {
			// Clears the half-built socket, so later writes report not connected.
			close();
			return false;
		}
	}

	public void writeHead(byte[] b, int off, int len) throws IOException {
		write(b, off, len);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		if (out == null)
			throw new IOException("not connected");
		out.write(b, off, len);
	}

	public boolean flush() {
		try {
			// With no open link out is null, and the caught exception makes flush return false.
			out.flush();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public int available() {
		try {
			return in.available();
		} catch (Exception e) {
			return 0;
		}
	}

	/** Fills b completely; -1 on error. */
	public int read(byte[] b) {
		try {
			// readFully blocks until b is full; end of stream first, or a closed link, gives -1.
			in.readFully(b);
			return b.length;
		} catch (Exception e) {
			return -1;
		}
	}

	public void close() {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException ignored) {
		}
		// Nulling the streams is what makes write throw after close.
		socket = null;
		out = null;
		in = null;
	}
}
