/* Stand-in for the broker's server: a binary request (frame 2011) as the app's writeFields writes it. */
package stubserver;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Request {
	public final int link, cmd;
	public final String seq, mobile, mobileType, clientType, device, token, channel;
	public final List<String> params;

	/** payload = frame bytes after the 6-byte head: u16 command, then length-prefixed strings. */
	Request(int link, byte[] payload) {
		ByteBuffer b = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
		this.link = link;
		cmd = b.getShort() & 0xffff;
		List<String> f = new ArrayList<>();
		while (b.remaining() >= 4) {
			byte[] s = new byte[b.getInt()];
			b.get(s);
			f.add(new String(s, StandardCharsets.UTF_8));
		}
		while (f.size() < 8)
			f.add("");
		seq = f.get(0);
		mobile = f.get(1);
		mobileType = f.get(2);
		clientType = f.get(3);
		// Some platform types send the device name, the others two empty strings: the channel
		// ("2"/"3") after the token tells them apart (tokens issued here start with "T").
		int i = f.get(6).equals("2") || f.get(6).equals("3") ? 7 : 8;
		device = i == 7 ? f.get(4) : "";
		token = f.get(i - 2);
		channel = f.get(i - 1);
		params = f.subList(i, f.size());
	}

	/** Parameter i after the header, "" when absent. */
	public String p(int i) {
		return i < params.size() ? params.get(i) : "";
	}
}
