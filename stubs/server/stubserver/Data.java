/* Stand-in for the broker's server: its data files (stubs/server/data) and the state it keeps. */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class Data {
	private final File dir;
	private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
	private final Map<String, String> settings = new HashMap<>();
	/** phone -> check key issued at activation/login. */
	public final Map<String, String> keys = new HashMap<>();
	/** session token -> phone. */
	public final Map<String, String> sessions = new HashMap<>();
	private final Random random = new Random();
	private int sessionCount;

	Data(File dir) throws IOException {
		this.dir = dir;
		for (String line : lines("server.txt")) {
			int eq = line.indexOf('=');
			if (eq > 0)
				settings.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
		for (Map<String, String> c : table("customers"))
			if (!c.get("checkkey").isEmpty())
				keys.put(c.get("phone"), c.get("checkkey"));
	}

	private List<String> lines(String name) throws IOException {
		List<String> out = new ArrayList<>();
		for (String l : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8))
			if (!l.trim().isEmpty() && !l.startsWith("#"))
				out.add(l);
		return out;
	}

	public String setting(String key) {
		String v = settings.get(key);
		return v == null ? "" : v;
	}

	/** Rows of name.txt (first line = column names), loaded once and then kept as stored state. */
	public synchronized List<Map<String, String>> table(String name) {
		List<Map<String, String>> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<>();
			try {
				List<String> ls = lines(name + ".txt");
				String[] cols = ls.get(0).split("\\|", -1);
				for (String l : ls.subList(1, ls.size())) {
					String[] v = l.split("\\|", -1);
					Map<String, String> row = new LinkedHashMap<>();
					for (int i = 0; i < cols.length; i++)
						row.put(cols[i], i < v.length ? v[i] : "");
					rows.add(row);
				}
			} catch (IOException e) {
				throw new IllegalStateException("stub data " + name, e);
			}
			tables.put(name, rows);
		}
		return rows;
	}

	public Map<String, String> find(String table, String column, String value) {
		for (Map<String, String> r : table(table))
			if (r.get(column).equals(value))
				return r;
		return null;
	}

	public Map<String, String> customer(String phone) {
		return find("customers", "phone", phone);
	}

	/** The phone's check key, issued (6 digits) if it has none. */
	public String keyFor(String phone) {
		return keys.computeIfAbsent(phone, p -> String.format("%06d", random.nextInt(1000000)));
	}

	public String openSession(String phone) {
		String token = "T" + (++sessionCount) + String.format("%08x", random.nextInt());
		sessions.put(token, phone);
		return token;
	}

	/** Today's quote of a code, computed from its day bars: the last bar is today, the one before gives the previous close. */
	public Quote quote(String code) {
		Map<String, String> s = find("stocks", "code", code);
		if (s == null)
			return null;
		List<Map<String, String>> bars = new ArrayList<>();
		for (Map<String, String> b : table("bars"))
			if (b.get("code").equals(code))
				bars.add(b);
		Quote q = new Quote();
		q.code = code;
		q.name = s.get("name");
		q.type = Integer.parseInt(s.get("type"));
		q.decimals = Integer.parseInt(s.get("decimals"));
		if (bars.isEmpty())
			return q;
		Map<String, String> t = bars.get(bars.size() - 1);
		q.open = Double.parseDouble(t.get("open"));
		q.high = Double.parseDouble(t.get("high"));
		q.low = Double.parseDouble(t.get("low"));
		q.last = Double.parseDouble(t.get("close"));
		q.volume = Long.parseLong(t.get("volume"));
		q.amount = Long.parseLong(t.get("amount"));
		q.prevClose = bars.size() > 1 ? Double.parseDouble(bars.get(bars.size() - 2).get("close")) : q.open;
		return q;
	}

	public static final class Quote {
		public String code, name;
		public int type, decimals;
		public double prevClose, open, high, low, last;
		public long volume, amount;

		public double change() {
			return last - prevClose;
		}

		public double changeRate() {
			return prevClose == 0 ? 0 : change() * 100 / prevClose;
		}

		public String price(double v) {
			return String.format("%." + decimals + "f", v);
		}
	}
}
