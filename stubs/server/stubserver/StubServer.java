/*
 * Stand-in for the broker's quote and trade server: listens on 127.0.0.1, one port per link
 * (quote, trade, info, balance) as the shipped tzt_SystermSetting.ini names them, and answers
 * the app's frames (2011 binary, 2003 text, bare or HTTP-wrapped) from stubs/server/data.
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public final class StubServer {
	public static final String[] LINKS = { "quote", "trade", "info", "balance" };
	private static final String[] PORT_KEYS = { "tztHqPort", "tztJyPort", "tztZxPort", "tztJhPort" };

	private final File root;
	private final Data data;
	private final ServerSocket[] listeners = new ServerSocket[4];
	private final Set<Socket> open = ConcurrentHashMap.newKeySet();
	private final boolean log = Boolean.getBoolean("stub.log");

	/** Project root from -Dstub.root, else the working directory. */
	public StubServer() throws IOException {
		this(new File(System.getProperty("stub.root", System.getProperty("user.dir"))));
	}

	public StubServer(File root) throws IOException {
		this.root = root;
		this.data = new Data(new File(root, "stubs/server/data"));
	}

	/** Stored state, for tests that check what a job changed. */
	public Data data() {
		return data;
	}

	/** Ports of the four links, read from [systemsetting] of the shipped ini (GBK); missing or bad = 7778 as the app does. */
	public int[] ports() throws IOException {
		File ini = new File(root, "src/main/assets/tzt_SystermSetting.ini");
		String text = new String(Files.readAllBytes(ini.toPath()), Charset.forName("GBK"));
		Map<String, String> values = new HashMap<>();
		boolean inSection = false;
		for (String line : text.split("\r?\n")) {
			line = line.trim();
			if (line.startsWith("["))
				inSection = line.equalsIgnoreCase("[systemsetting]");
			else if (inSection && line.indexOf('=') > 0)
				values.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
		}
		int[] ports = new int[4];
		for (int i = 0; i < 4; i++) {
			int p = StartCommands.parseInt(values.getOrDefault(PORT_KEYS[i], ""));
			ports[i] = p > 0 ? p : 7778;
		}
		return ports;
	}

	public synchronized void start() throws IOException {
		int[] ports = ports();
		for (int i = 0; i < 4; i++) {
			listeners[i] = bind(ports[i]);
			final int link = i;
			final ServerSocket ss = listeners[i];
			thread("stub-" + LINKS[i], () -> {
				while (!ss.isClosed()) {
					try {
						Socket s = ss.accept();
						open.add(s);
						thread("stub-" + LINKS[link] + "-conn", () -> serve(link, s));
					} catch (IOException e) {
						// closed by stop()
					}
				}
			});
		}
	}

	/** Listens on the port, waiting a moment for a listener that a previous server has just closed. */
	private static ServerSocket bind(int port) throws IOException {
		for (int tries = 0;; tries++) {
			ServerSocket ss = new ServerSocket();
			ss.setReuseAddress(true);
			try {
				ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
				return ss;
			} catch (java.net.BindException e) {
				ss.close();
				if (tries >= 50)
					throw e;
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					throw e;
				}
			}
		}
	}

	public synchronized void stop() {
		for (int i = 0; i < 4; i++) {
			try {
				if (listeners[i] != null)
					listeners[i].close();
			} catch (IOException ignored) {
			}
			listeners[i] = null;
		}
		for (Socket s : open)
			try {
				s.close();
			} catch (IOException ignored) {
			}
	}

	private static void thread(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	/** One kept connection: each request is a frame, optionally after an HTTP POST header; the reply goes back the same way. */
	private void serve(int link, Socket s) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			OutputStream out = s.getOutputStream();
			while (true) {
				int b = in.read();
				if (b < 0)
					break;
				boolean http = b == 'P' || b == 'G';
				if (b == 'G') { // a web page or a file the app's local web server downloads
					out.write(InfoCommands.webFile(new File(root, "stubs/server/data/web"), in, data));
					break;
				}
				if (http)
					skipHttpHeader(in);
				if (b == 'G') {
					out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
					break;
				}
				byte[] head = new byte[6];
				int start = 0;
				if (!http) {
					head[0] = (byte) b;
					start = 1;
				}
				in.readFully(head, start, 6 - start);
				int code = (head[0] & 0xff) | (head[1] & 0xff) << 8;
				int len = (head[2] & 0xff) | (head[3] & 0xff) << 8 | (head[4] & 0xff) << 16 | (head[5] & 0xff) << 24;
				byte[] payload = new byte[len];
				in.readFully(payload);
				byte[] reply;
				if (code == 2011)
					reply = answer(link, payload);
				else if (code == 2003 && PushCommands.serve(link, payload, in, out, data))
					break; // the push link, kept until the app closed it
				else if (code == 2003)
					reply = answerText(link, payload);
				else
					break;
				if (http)
					out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + reply.length + "\r\n\r\n")
							.getBytes(StandardCharsets.ISO_8859_1));
				out.write(reply);
				out.flush();
				if (code == 2003)
					break; // the text protocol opens a socket per request
			}
		} catch (IOException | RuntimeException e) {
			// the app closed or dropped the link, or sent a malformed frame: never let it reach the app's crash handler
		} finally {
			open.remove(s);
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** Reads through the blank line ending an HTTP header. */
	private static void skipHttpHeader(DataInputStream in) throws IOException {
		int state = 0;
		while (state < 4) {
			int c = in.read();
			if (c < 0)
				throw new IOException("end of stream in HTTP header");
			state = (c == '\r' && (state == 0 || state == 2)) || (c == '\n' && (state == 1 || state == 3)) ? state + 1 : 0;
		}
	}

	private byte[] answer(int link, byte[] payload) {
		Request q = new Request(link, payload);
		Reply r = new Reply();
		Commands.Command c = Commands.find(link, q.cmd);
		if (c == null)
			r.error("服务器暂不支持此功能（" + LINKS[link] + " " + q.cmd + "）");
		else
			try {
				synchronized (data) {
					c.run(q, r, data);
				}
			} catch (Exception e) {
				r = new Reply();
				r.error("服务器处理出错：" + e);
				e.printStackTrace();
			}
		if (log)
			System.out.println("stub " + LINKS[link] + " " + q.cmd + " " + q.params + " -> " + r.result);
		return r.frame(q);
	}

	/** Text request: key=value lines (values URL-encoded), answered with key=value lines that start with Action=. */
	private byte[] answerText(int link, byte[] payload) {
		Map<String, String> q = new HashMap<>();
		for (String line : new String(payload, StandardCharsets.UTF_8).split("\r\n")) {
			int eq = line.indexOf('=');
			if (eq > 0)
				try {
					q.put(line.substring(0, eq).toLowerCase(), URLDecoder.decode(line.substring(eq + 1), StandardCharsets.UTF_8));
				} catch (IllegalArgumentException e) {
					q.put(line.substring(0, eq).toLowerCase(), line.substring(eq + 1));
				}
		}
		String action = q.getOrDefault("action", "");
		Commands.TextCommand c = Commands.findText(link, action);
		String reply;
		try {
			synchronized (data) {
				reply = c != null ? c.run(q, data) : null;
			}
		} catch (Exception e) {
			reply = null;
			e.printStackTrace();
		}
		if (reply == null)
			reply = "ErrorNo=-1\r\nErrorMessage=服务器暂不支持此功能（" + action + "）\r\n";
		if (log)
			System.out.println("stub " + LINKS[link] + " text " + action);
		byte[] p = ("Action=" + action + "\r\n" + reply).getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0xD3);
		out.write(0x07);
		for (int i = 0; i < 4; i++)
			out.write(p.length >> (8 * i));
		out.write(p, 0, p.length);
		return out.toByteArray();
	}

	/** Runs the stub until killed: java stubserver.StubServer [project root]. */
	public static void main(String[] args) throws Exception {
		StubServer s = args.length > 0 ? new StubServer(new File(args[0])) : new StubServer();
		s.start();
		int[] p = s.ports();
		for (int i = 0; i < 4; i++)
			System.out.println("stub " + LINKS[i] + " on 127.0.0.1:" + p[i]);
		new CountDownLatch(1).await();
	}
}
