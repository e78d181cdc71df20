/*
 * Serves each connection on its own thread: handle parses the request, the subclass's serve
 * answers it, and send writes an HTTP/1.0 reply and closes the socket.
 */
package com.calbeza.android.simple.net;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Stand-in (stubs/httpserver): replaces the embedded HTTP server base class of the NanoHTTPD 1.x
 * single-file library that LocalHttpServer extends, which no registry serves in that form. Written
 * for this build with only what LocalHttpServer uses: listens on 127.0.0.1 at the given port, one
 * thread per connection, parses each request into uri, method, headers (lower-case keys), params
 * (query and form fields, URL-decoded) and files (uploads saved to temp files: field name → path),
 * calls serve() and writes its response, closing the connection after it.
 */
public abstract class HttpDates {

	/** wwwroot is not used: serve() answers every request. */
	public HttpDates(int port, File wwwroot) throws IOException {
		// Listens only on the loopback address, whereas NanoHTTPD 1.x's ServerSocket(port) listens
		// on all interfaces.
		final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket s = server.accept();
						new Thread(new Runnable() {
							public void run() {
								handle(s);
							}
						}).start();
					}
				} catch (IOException ignored) {
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Abstract in this stub; NanoHTTPD 1.x's serve() has a default body that serves files from the
	 * root folder.
	 */
	public abstract HttpResponse serve(String uri, String method, Properties header, Properties parms, Properties files);

	public static class HttpResponse {
		final String status, mime;
		final InputStream data;
		final Map<String, String> headers = new LinkedHashMap<String, String>();

		public HttpResponse(HttpDates server, String status, String mime, InputStream data) {
			this.status = status;
			this.mime = mime;
			this.data = data;
		}

		public HttpResponse(HttpDates server, String status, String mime, String text) {
			this(server, status, mime, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
		}

		public void addHeader(String name, String value) {
			headers.put(name, value);
		}
	}

	private void handle(Socket s) {
		try {
			s.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			String[] first = readLine(in).split(" ");
			if (first.length < 2)
				return;
			Properties header = new Properties(), parms = new Properties(), files = new Properties();
			for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
				int c = line.indexOf(':');
				if (c > 0)
					header.put(line.substring(0, c).trim().toLowerCase(), line.substring(c + 1).trim());
			}
			String uri = first[1];
			int q = uri.indexOf('?');
			if (q >= 0) {
				decodeParms(uri.substring(q + 1), parms);
				uri = uri.substring(0, q);
			}
			uri = URLDecoder.decode(uri, "UTF-8");
			byte[] body = new byte[Integer.parseInt(header.getProperty("content-length", "0"))];
			for (int n = 0, r; n < body.length && (r = in.read(body, n, body.length - n)) > 0; n += r)
				;
			String type = header.getProperty("content-type", "");
			// ISO-8859-1 maps each byte to one char, so uploaded bytes come back unchanged.
			String text = new String(body, StandardCharsets.ISO_8859_1);
			if (type.startsWith("application/x-www-form-urlencoded"))
				decodeParms(text, parms);
			else if (type.startsWith("multipart/form-data") && type.contains("boundary="))
				decodeMultipart(text, "--" + type.substring(type.indexOf("boundary=") + 9), parms, files);
			HttpResponse res = serve(uri, first[0], header, parms, files);
			if (res == null)
				res = new HttpResponse(this, "200 OK", "text/plain", "");
			send(s.getOutputStream(), res);
		} catch (Exception ignored) {
		} finally {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		for (int c = in.read(); c >= 0 && c != '\n'; c = in.read())
			if (c != '\r')
				b.append((char) c);
		return b.toString();
	}

	private static void decodeParms(String text, Properties parms) throws IOException {
		for (String pair : text.split("&")) {
			int e = pair.indexOf('=');
			if (e > 0)
				parms.put(URLDecoder.decode(pair.substring(0, e), "UTF-8"), URLDecoder.decode(pair.substring(e + 1), "UTF-8"));
		}
	}

	/** A part with a filename goes to a temp file (files: name → path, parms: name → filename). */
	private static void decodeMultipart(String text, String boundary, Properties parms, Properties files) throws IOException {
		for (String part : text.split(boundary)) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0)
				continue;
			String head = part.substring(0, end), value = part.substring(end + 4);
			if (value.endsWith("\r\n"))
				value = value.substring(0, value.length() - 2);
			String name = attribute(head, "name"), fileName = attribute(head, "filename");
			if (name == null)
				continue;
			if (fileName == null) {
				parms.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				continue;
			}
			File tmp = File.createTempFile("upload", null);
			OutputStream out = new FileOutputStream(tmp);
			out.write(value.getBytes(StandardCharsets.ISO_8859_1));
			out.close();
			files.put(name, tmp.getPath());
			parms.put(name, fileName);
		}
	}

	private static String attribute(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0)
			i = head.indexOf(";" + key + "=\"");
		if (i < 0)
			return null;
		i += key.length() + 3;
		return head.substring(i, head.indexOf('"', i));
	}

	private static void send(OutputStream out, HttpResponse res) throws IOException {
		SimpleDateFormat gmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		StringBuilder head = new StringBuilder("HTTP/1.0 " + res.status + "\r\n");
		head.append("Content-Type: ").append(res.mime).append("\r\nDate: ").append(gmt.format(new Date())).append("\r\n");
		for (Map.Entry<String, String> h : res.headers.entrySet())
			head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
		head.append("Connection: close\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.UTF_8));
		if (res.data != null) {
			byte[] buf = new byte[8192];
			for (int n; (n = res.data.read(buf)) > 0;)
				out.write(buf, 0, n);
			res.data.close();
		}
		out.flush();
	}
}
