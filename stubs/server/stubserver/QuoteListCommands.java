/*
 * Stand-in for the broker's server: quote lists (89 by category or stock type, 60 by a list of
 * codes, 20191-20199 by menu action), the customer's self-selected stocks (41 upload, 47 add or
 * delete) and the stock search (32), all computed from stocks.txt and bars.txt.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static stubserver.Commands.QUOTE;
import static stubserver.StartCommands.parseInt;

public final class QuoteListCommands {
	/** The list table's columns; the sort keys the app sends are 0 幅度, 1 振幅, 2 总手, 3 量比, 4 总额, 7 代码. */
	static final String HEAD = "名称|最新|涨跌|幅度|总手|总额|振幅|量比|代码|\r\n";
	/** Stored state: per server data, phone -> self-selected groups ("0", "1", "2") of codes, seeded from selfstocks.txt. */
	private static final Map<Data, Map<String, List<String>>> selfStocks = new WeakHashMap<>();

	static void install() {
		Commands.add(QUOTE, 89, QuoteListCommands::byCategory);
		Commands.add(QUOTE, 60, QuoteListCommands::byCodes);
		for (int c = 20191; c <= 20199; c++)
			Commands.add(QUOTE, c, QuoteListCommands::byMenu);
		Commands.add(QUOTE, 41, QuoteListCommands::upload);
		Commands.add(QUOTE, 47, QuoteListCommands::addDelete);
		Commands.add(QUOTE, 32, QuoteListCommands::search);
	}

	/** The phone's self-selected group, created from selfstocks.txt on first use. */
	public static synchronized List<String> group(Data d, String phone, String group) {
		Map<String, List<String>> groups = selfStocks.computeIfAbsent(d, k -> new HashMap<>());
		return groups.computeIfAbsent(phone + "/" + group, k -> {
			List<String> codes = new ArrayList<>();
			for (Map<String, String> r : d.table("selfstocks"))
				if (r.get("phone").equals(phone) && r.get("group").equals(group))
					codes.addAll(Arrays.asList(r.get("codes").split(",")));
			return codes;
		});
	}

	/** 89 (start, count, category, stock type, sort column, extra, sort order, "1"): a self group when the category is given, else the stocks of a type (1 A shares, 57 indexes, 11 funds). */
	static void byCategory(Request q, Reply r, Data d) {
		List<Data.Quote> list = new ArrayList<>();
		if (!q.p(2).isEmpty()) {
			for (String code : group(d, q.mobile, q.p(2)))
				add(d, list, code);
		} else {
			int type = parseInt(q.p(3));
			for (Map<String, String> s : d.table("stocks")) {
				int t = Integer.parseInt(s.get("type"));
				if (t == type || (type == 1 && (t == 17 || t == 33)) || (type == 57 && (t == 16 || t == 32)))
					add(d, list, s.get("code"));
			}
		}
		list(r, d, list, parseInt(q.p(0)), parseInt(q.p(1)), parseInt(q.p(4)), parseInt(q.p(6)));
	}

	/** 60 (start, count, codes "a,b,", "1", extra, sort column, sort order, "1"): those codes. */
	static void byCodes(Request q, Reply r, Data d) {
		List<Data.Quote> list = new ArrayList<>();
		for (String code : q.p(2).split(","))
			add(d, list, code.trim());
		list(r, d, list, parseInt(q.p(0)), parseInt(q.p(1)), parseInt(q.p(5)), parseInt(q.p(6)));
	}

	/**
	 * 20191-20199 (start, count, sort column, sort order, info string, extra): 20191 Shanghai A
	 * shares, 20192 Shenzhen A shares, 20198 indexes, the others every stock. A leading "2" tells
	 * the app that a list follows.
	 */
	static void byMenu(Request q, Reply r, Data d) {
		List<Data.Quote> list = new ArrayList<>();
		for (Map<String, String> s : d.table("stocks")) {
			int t = Integer.parseInt(s.get("type"));
			boolean index = t == 16 || t == 32;
			if (q.cmd == 20198 ? index : !index && (q.cmd != 20191 || t == 17) && (q.cmd != 20192 || t == 33))
				add(d, list, s.get("code"));
		}
		r.s("2");
		list(r, d, list, parseInt(q.p(0)), parseInt(q.p(1)), parseInt(q.p(2)), parseInt(q.p(3)));
	}

	private static void add(Data d, List<Data.Quote> list, String code) {
		Data.Quote x = d.quote(code);
		if (x != null)
			list.add(x);
	}

	/**
	 * The quote list reply: total, rows with header, table (name "type.name", last column the
	 * code), colour block (2 bytes, then one 3-3-2 colour per cell, header row included: red up,
	 * green down, white else), stock types "t|t|"; the row count includes the header.
	 * Sort order 1 is descending; a sort column the data cannot give keeps the given order.
	 * start is the 1-based first record (0 = 1).
	 */
	static void list(Reply r, Data d, List<Data.Quote> all, int start, int count, int column, int order) {
		Comparator<Data.Quote> by = null;
		switch (column) {
		case 0: by = Comparator.comparingDouble(Data.Quote::changeRate); break;
		case 1: by = Comparator.comparingDouble(x -> amplitude(x)); break;
		case 2: by = Comparator.comparingLong(x -> x.volume); break;
		case 3: by = Comparator.comparingDouble(x -> volumeRatio(d, x)); break;
		case 4: by = Comparator.comparingLong(x -> x.amount); break;
		case 7: by = Comparator.comparing(x -> x.code); break;
		default: break;
		}
		if (by != null)
			all.sort(order == 1 ? by.reversed() : by);
		int first = Math.max(start, 1) - 1, n = count > 0 ? Math.min(count, Math.max(0, all.size() - first)) : Math.max(0, all.size() - first);
		StringBuilder t = new StringBuilder(HEAD), types = new StringBuilder();
		Reply colours = new Reply();
		for (int i = 0; i < 9; i++)
			colours.i8(255);
		for (Data.Quote x : all.subList(first, first + n)) {
			t.append(x.type).append('.').append(x.name).append('|').append(x.price(x.last)).append('|')
					.append(x.price(x.change())).append('|').append(String.format("%.2f%%", x.changeRate())).append('|')
					.append(x.volume / 100).append('|').append(money(x.amount)).append('|')
					.append(String.format("%.2f%%", amplitude(x))).append('|').append(String.format("%.2f", volumeRatio(d, x)))
					.append('|').append(x.code).append("|\r\n");
			int c = colour(x.change());
			colours.i8(255).i8(c).i8(c).i8(c).i8(255).i8(255).i8(255).i8(255).i8(255);
			types.append(x.type).append('|');
		}
		r.s(Integer.toString(all.size())).s(Integer.toString(n + 1)).w(t.toString());
		r.i32(2 + (n + 1) * 9).i8(0).i8(9).bytes(colours.written()).s(types.toString());
	}

	/** 3-3-2 colour of a change: red up, green down, white flat. */
	static int colour(double change) {
		return change > 0 ? 224 : change < 0 ? 28 : 255;
	}

	static double amplitude(Data.Quote x) {
		return x.prevClose == 0 ? 0 : (x.high - x.low) * 100 / x.prevClose;
	}

	/** Today's volume over the mean volume of the (up to five) days before. */
	static double volumeRatio(Data d, Data.Quote x) {
		List<Long> v = new ArrayList<>();
		for (Map<String, String> b : d.table("bars"))
			if (b.get("code").equals(x.code))
				v.add(Long.parseLong(b.get("volume")));
		List<Long> before = v.subList(Math.max(0, v.size() - 6), Math.max(0, v.size() - 1));
		double mean = before.stream().mapToLong(Long::longValue).average().orElse(0);
		return mean == 0 ? 0 : x.volume / mean;
	}

	static String money(long yuan) {
		return yuan >= 100000000 ? String.format("%.2f亿", yuan / 1e8) : String.format("%.0f万", yuan / 1e4);
	}

	/** 41 ("0", codes of six characters each, space padded): replaces the phone's first group. */
	static void upload(Request q, Reply r, Data d) {
		List<String> codes = new ArrayList<>();
		String s = q.p(1);
		for (int i = 0; i < s.length(); i += 6) {
			String code = s.substring(i, Math.min(s.length(), i + 6)).trim();
			if (d.find("stocks", "code", code) == null) {
				r.error("股票代码" + code + "不存在");
				return;
			}
			codes.add(code);
		}
		synchronized (QuoteListCommands.class) {
			List<String> g = group(d, q.mobile, "0");
			g.clear();
			g.addAll(codes);
		}
		r.body = "自选股上传成功，共" + codes.size() + "只";
	}

	/**
	 * 47 ("0", "0", codes "a,b,", direction 0 add / 1 delete, ["0"]): changes the phone's first
	 * group; body = what was deleted, then the quote record of the first code.
	 */
	static void addDelete(Request q, Reply r, Data d) {
		boolean delete = q.p(3).equals("1");
		List<String> codes = new ArrayList<>();
		for (String c : q.p(2).split(","))
			if (d.find("stocks", "code", c.trim()) != null)
				codes.add(c.trim());
		if (codes.isEmpty()) {
			r.error("股票代码不存在");
			return;
		}
		synchronized (QuoteListCommands.class) {
			List<String> g = group(d, q.mobile, "0");
			g.removeAll(codes);
			if (!delete)
				g.addAll(codes);
		}
		// Adding says nothing: a sync (the whole local list, added) is followed by the app's own download offer.
		if (delete)
			r.body = "已从自选股删除" + String.join(",", codes);
		Data.Quote x = d.quote(codes.get(0));
		if (DetailCommands.bars(d, x.code).isEmpty())
			record(r, x);
		else {
			// with the book and figures of the detail pages' record, which the quote strip 1257 keeps showing
			byte[] rec = DetailCommands.record(d, x);
			r.i32(rec.length).bytes(rec);
		}
	}

	/** 32 (key, "1"): stocks whose code or pinyin initials (pinyin.txt) start with the key; types "t|t|", then 22 bytes each (code, name). */
	static void search(Request q, Reply r, Data d) {
		String key = q.p(0).trim().toUpperCase();
		StringBuilder types = new StringBuilder();
		Reply found = new Reply();
		int n = 0;
		for (Map<String, String> s : d.table("stocks")) {
			Map<String, String> p = d.find("pinyin", "code", s.get("code"));
			if (key.isEmpty() || !(s.get("code").startsWith(key) || (p != null && p.get("initials").startsWith(key))))
				continue;
			n++;
			types.append(s.get("type")).append('|');
			found.bytes(fixed(s.get("code"), 6, false)).bytes(fixed(s.get("name"), 16, true));
		}
		if (n == 0) {
			r.error("没有找到与" + q.p(0) + "相符的股票");
			return;
		}
		r.result = n;
		r.s(types.toString()).i32(found.written().length).bytes(found.written());
	}

	/** A fixed-width field: ASCII or UTF-16LE, zero padded. */
	static byte[] fixed(String v, int size, boolean wide) {
		byte[] b = v.getBytes(wide ? java.nio.charset.StandardCharsets.UTF_16LE : java.nio.charset.StandardCharsets.US_ASCII);
		return Arrays.copyOf(b, size);
	}

	/**
	 * The quote record the app's parseQuote reads (i32 length, then the stock or the index
	 * layout): prices in thousandths (ten-thousandths for bond types 81-83), then the digits shown.
	 */
	static void record(Reply r, Data.Quote x) {
		Reply b = new Reply();
		int implied = x.type > 80 && x.type < 84 ? 4 : 3;
		double scale = Math.pow(10, implied);
		boolean index = x.type == 16 || x.type == 32;
		b.i8(0).bytes(fixed(x.name, 16, true)).i8(x.type).bytes(fixed(x.code, 6, false));
		for (double p : new double[] { x.prevClose, x.open, x.high, x.low, x.last })
			b.i32((int) Math.round(p * scale));
		b.i32((int) Math.min(x.volume, Integer.MAX_VALUE)).i32(Float.floatToIntBits(x.amount));
		if (index) {
			b.bytes(new byte[88]).i8(Math.min(x.decimals, implied)).i8(15).i8(0).bytes(new byte[16]);
			b.i32((int) Math.round(x.change() * scale)).i32((int) Math.round(x.changeRate() * 100)).i32(0);
		} else {
			b.bytes(new byte[20 * 4 + 8]).i8(Math.min(x.decimals, implied)).i8(15).i8(0).bytes(new byte[12]);
			b.i32(x.volume == 0 ? 0 : (int) Math.round(x.amount / (double) x.volume * scale)).i32((int) Math.round(x.change() * scale))
					.i32((int) Math.round(x.changeRate() * 100)).i32((int) Math.round(amplitude(x) * 100)).i32(0).i8(0)
					.bytes(new byte[22]).bytes(new byte[20]);
		}
		r.i32(b.written().length).bytes(b.written());
	}
}
