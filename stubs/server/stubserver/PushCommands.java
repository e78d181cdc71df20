/*
 * Stand-in for the broker's push server, on the info link: after a subscribe (text frame 2003,
 * Action=20250) the link stays open; the server sends the messages it holds for the phone
 * (stubs/server/data/pushmessages.txt) that are newer than the app's ZXID and not yet acknowledged,
 * answers each heartbeat (42004) the same way, and records each acknowledgement (20251). Frames are
 * 2003 + length + GBK key=value text both ways.
 */
package stubserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

final class PushCommands {
	private static final Charset GBK = Charset.forName("GBK");

	/** Serves the link when the first frame is a subscribe on the info link; false leaves the frame to the text commands. */
	static boolean serve(int link, byte[] first, DataInputStream in, OutputStream out, Data d) throws IOException {
		Map<String, String> q = fields(first);
		if (link != Commands.INFO || !"20250".equals(q.get("action")))
			return false;
		String phone = q.getOrDefault("mobilecode", "");
		int zxid = StartCommands.parseInt(q.getOrDefault("zxid", "0"));
		while (true) {
			String action = q.getOrDefault("action", "");
			if (action.equals("20251"))
				synchronized (d) {
					for (Map<String, String> m : d.table("pushmessages"))
						if (m.get("phone").equals(phone) && m.get("messageid").equals(q.get("accountindex")))
							m.put("acked", "1");
				}
			else if (action.equals("20250") || action.equals("42004")) {
				zxid = Math.max(zxid, StartCommands.parseInt(q.getOrDefault("zxid", "0")));
				int sent = 0;
				synchronized (d) {
					for (Map<String, String> m : d.table("pushmessages"))
						if (m.get("phone").equals(phone) && !m.get("acked").equals("1") && StartCommands.parseInt(m.get("zxid")) > zxid) {
							send(out, "MessageID=" + m.get("messageid") + "\r\nTitle=" + m.get("title") + "\r\nMessage=" + m.get("message")
									+ "\r\nDate=" + m.get("date") + "\r\nStockCode=" + m.get("stockcode") + "\r\nZXID=" + m.get("zxid")
									+ "\r\nAccountType=" + m.get("accounttype") + "\r\nVolume=" + m.get("volume") + "\r\n");
							sent++;
						}
				}
				if (sent == 0 && action.equals("42004"))
					send(out, "Action=42004\r\n"); // keeps the link alive: a frame without MessageID is dropped by the app
			}
			byte[] head = new byte[6];
			try {
				in.readFully(head);
			} catch (IOException e) {
				return true; // the app closed the link
			}
			byte[] body = new byte[(head[2] & 0xff) | (head[3] & 0xff) << 8 | (head[4] & 0xff) << 16 | (head[5] & 0xff) << 24];
			in.readFully(body);
			q = fields(body);
		}
	}

	private static Map<String, String> fields(byte[] body) {
		Map<String, String> q = new HashMap<>();
		for (String line : new String(body, GBK).split("\r\n")) {
			int eq = line.indexOf('=');
			if (eq > 0)
				q.put(line.substring(0, eq).toLowerCase(), line.substring(eq + 1));
		}
		return q;
	}

	private static void send(OutputStream out, String text) throws IOException {
		byte[] p = text.getBytes(GBK);
		out.write(new byte[] { (byte) 0xD3, 0x07, (byte) p.length, (byte) (p.length >> 8), (byte) (p.length >> 16), (byte) (p.length >> 24) });
		out.write(p);
		out.flush();
	}
}
