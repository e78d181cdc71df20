/*
 * Stand-in for the broker's server: the stock detail pages' commands (minute chart and fund flow, K-lines,
 * quote record and depth, ticks, price table, finance text, order queue, big orders, monitors, market
 * risk), all computed from the day bars (bars.txt) and the finance figures (finance.txt) of stubs/server/data.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static stubserver.Commands.QUOTE;

final class DetailCommands {
	/** Points of a trading day: 09:30, then one a minute to 11:30 and from 13:01 to 15:00. */
	static final int MINUTES = 241;

	static void install() {
		Commands.add(QUOTE, 20109, DetailCommands::minuteChart);
		Commands.add(QUOTE, 64, DetailCommands::kline);
		Commands.add(QUOTE, 43, DetailCommands::quote);
		Commands.add(QUOTE, 44, DetailCommands::ticks);
		Commands.add(QUOTE, 35, DetailCommands::priceTable);
		Commands.add(QUOTE, 37, DetailCommands::financeText);
		Commands.add(QUOTE, 10125, DetailCommands::validity);
		Commands.add(QUOTE, 20115, DetailCommands::orderQueue);
		Commands.add(QUOTE, 20119, DetailCommands::bigOrders);
		Commands.add(QUOTE, 20124, DetailCommands::marketRisk);
		Commands.add(QUOTE, 20116, DetailCommands::stockMonitor);
		Commands.add(QUOTE, 20117, DetailCommands::marketMonitor);
		Commands.add(QUOTE, 20118, DetailCommands::flowMonitor);
	}

	/** Day bars of a code, oldest first (the last is today). */
	static List<Map<String, String>> bars(Data d, String code) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> b : d.table("bars"))
			if (b.get("code").equals(code))
				out.add(b);
		return out;
	}

	static double num(Map<String, String> row, String col) {
		return Double.parseDouble(row.get(col));
	}

	/** Minute i as HHMM. */
	static int time(int i) {
		int m = i <= 120 ? 9 * 60 + 30 + i : 13 * 60 + i - 120;
		return m / 60 * 100 + m % 60;
	}

	/**
	 * The minute prices of a day bar: from the open to both extremes (the low first on a day that
	 * closes up) and on to the close, with a wave between them that stays inside low..high;
	 * rounded to the price tick.
	 */
	static double[] prices(Map<String, String> bar, int decimals) {
		double o = num(bar, "open"), h = num(bar, "high"), l = num(bar, "low"), c = num(bar, "close");
		boolean up = c >= o;
		int[] at = { 0, 70, 190, MINUTES - 1 };
		double[] v = { o, up ? l : h, up ? h : l, c };
		double[] p = new double[MINUTES];
		double tick = Math.pow(10, -decimals);
		for (int s = 0; s < 3; s++)
			for (int i = at[s]; i <= at[s + 1]; i++) {
				double f = (i - at[s]) / (double) (at[s + 1] - at[s]);
				double x = v[s] + (v[s + 1] - v[s]) * f + 0.15 * (h - l) * Math.sin(Math.PI * f) * Math.sin(i / 6.0);
				p[i] = Math.round(Math.max(l, Math.min(h, x)) / tick) * tick;
			}
		return p;
	}

	/** Minute volumes in shares (whole lots), heavier at the open and the close, summing to the day's volume. */
	static long[] volumes(Map<String, String> bar) {
		long lots = Long.parseLong(bar.get("volume")) / 100, given = 0;
		double[] w = new double[MINUTES];
		double sum = 0;
		for (int i = 0; i < MINUTES; i++)
			sum += w[i] = 1 + 2 * Math.pow((i - 120) / 120.0, 2);
		long[] v = new long[MINUTES];
		for (int i = 0; i < MINUTES; i++)
			given += v[i] = (long) (lots * w[i] / sum);
		v[MINUTES - 1] += lots - given;
		for (int i = 0; i < MINUTES; i++)
			v[i] *= 100;
		return v;
	}

	/** A price on the wire: thousandths (the app divides by 10^3, and shows the stock's decimals). */
	static int px(double v) {
		return (int) Math.round(v * 1000);
	}

	/** Fixed-width UTF-16LE name of 16 bytes. */
	static byte[] name16(String name) {
		byte[] out = new byte[16], b = name.getBytes(StandardCharsets.UTF_16LE);
		System.arraycopy(b, 0, out, 0, Math.min(16, b.length));
		return out;
	}

	static byte[] ascii(String s, int n) {
		byte[] out = new byte[n], b = s.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(b, 0, out, 0, Math.min(n, b.length));
		return out;
	}

	static boolean isIndex(Data.Quote x) {
		return x.type == 16 || x.type == 32;
	}

	static Map<String, String> finance(Data d, String code) {
		return d.find("finance", "code", code);
	}

	static Data.Quote find(Request q, Reply r, Data d, String code) {
		Data.Quote x = d.quote(code);
		if (x == null || bars(d, code).isEmpty())
			r.error("没有此股票的行情：" + code);
		return r.result < 0 ? null : x;
	}

	/**
	 * 20109 (params: code, first row, "2", session): today's minute chart from the last day bar.
	 * Result = rows sent (from the first row on); slot times; points of the day; a head block
	 * (name, previous close, open, shown decimals, 3 for prices in thousandths, the day's low as the
	 * rows' base, float shares in lots, high, reset flag, lot size); per row price and average above the base and volume in
	 * lots; empty lead, holding and mark blocks; stock type; for stocks "2" and the fund-flow block
	 * (end time, per row: 1, then the cumulative net inflow of super-large, large, medium and small
	 * orders in ten thousand yuan, and 0); the quote record (tail).
	 */
	static void minuteChart(Request q, Reply r, Data d) {
		Data.Quote x = find(q, r, d, q.p(0));
		if (x == null)
			return;
		List<Map<String, String>> bars = bars(d, x.code);
		Map<String, String> today = bars.get(bars.size() - 1);
		double[] p = prices(today, x.decimals);
		long[] v = volumes(today);
		int first = Math.max(0, Math.min(MINUTES - 1, StartCommands.parseInt(q.p(1)))), dec = x.decimals;
		int low = px(x.low);
		Map<String, String> f = finance(d, x.code);
		long floatLots = f == null ? 0 : Long.parseLong(f.get("floatshares")) / 100;
		r.result = MINUTES - first;
		r.s("09:30|11:30|13:00|15:00|").s(Integer.toString(MINUTES));
		Reply head = new Reply().bytes(name16(x.name)).i32(px(x.prevClose)).i32(px(x.open)).i8(dec).i8(3)
				.i32(low).i32((int) floatLots).i32(0).i32(px(x.high)).i8(0).i32(10000);
		r.i32(head.written().length).bytes(head.written());
		Reply rows = new Reply();
		double amount = 0;
		long volume = 0;
		for (int i = 0; i < MINUTES; i++) {
			amount += p[i] * v[i];
			volume += v[i];
			double avg = volume == 0 ? p[i] : amount / volume;
			if (i >= first)
				rows.i32(px(p[i]) - low).i32(px(avg) - low).i32((int) (v[i] / 100));
		}
		r.i32(rows.written().length).bytes(rows.written()).i32(0).i32(0).i32(0);
		r.s(Integer.toString(x.type));
		if (isIndex(x)) {
			r.s("0").i32(0);
			tail(r, d, x);
			return;
		}
		Reply flow = new Reply().i32(time(MINUTES - 1));
		double[] sums = new double[4], share = { 0.3, 0.25, 0.25, 0.2 };
		for (int i = 0; i < MINUTES; i++) {
			double sign = i == 0 ? 0 : Math.signum(p[i] - p[i - 1]);
			for (int k = 0; k < 4; k++)
				sums[k] += sign * p[i] * v[i] * share[k] * (k < 2 ? 1 : -0.5);
			if (i >= first) {
				flow.i32(1);
				for (int k = 0; k < 4; k++)
					flow.i32((int) (sums[k] / 10000));
				flow.i32(0);
			}
		}
		r.s("2").i32(flow.written().length).bytes(flow.written());
		tail(r, d, x);
	}

	/** One K-line bar: date (yyyymmdd, or MMDDHHmm for minute bars), open, high, low, close, volume in shares. */
	static final class Bar {
		int date;
		double open, high, low, close;
		long volume;

		Bar(int date, double open, double high, double low, double close, long volume) {
			this.date = date;
			this.open = open;
			this.high = high;
			this.low = low;
			this.close = close;
			this.volume = volume;
		}

		void add(double h, double l, double c, long v) {
			high = Math.max(high, h);
			low = Math.min(low, l);
			close = c;
			volume += v;
		}
	}

	/**
	 * Bars of a period (the chart's techType): 0 day, 1/2/3/4 5/15/30/60 minutes, 5 week, 6 month,
	 * 7/8 the given minutes; minute bars from every day's minute prices, weeks and months from the day
	 * bars.
	 */
	static List<Bar> periodBars(List<Map<String, String>> days, int type, int minutes, int decimals) {
		int[] span = { 0, 5, 15, 30, 60 };
		int m = type >= 1 && type <= 4 ? span[type] : type == 7 || type == 8 ? Math.max(1, minutes) : 0;
		List<Bar> out = new ArrayList<>();
		Map<Integer, Bar> group = new TreeMap<>();
		for (Map<String, String> b : days) {
			int date = Integer.parseInt(b.get("date"));
			if (m > 0) {
				double[] p = prices(b, decimals);
				long[] v = volumes(b);
				Bar cur = null;
				for (int i = 0; i < MINUTES; i++) {
					if (cur == null)
						cur = new Bar(date % 10000 * 10000 + time(i), p[i], p[i], p[i], p[i], 0);
					cur.add(p[i], p[i], p[i], v[i]);
					if (i > 0 && (i == 120 || i == MINUTES - 1 || (i % 120) % m == 0)) {
						cur.date = date % 10000 * 10000 + time(i);
						out.add(cur);
						cur = null;
					}
				}
				continue;
			}
			Bar day = new Bar(date, num(b, "open"), num(b, "high"), num(b, "low"), num(b, "close"), Long.parseLong(b.get("volume")));
			if (type == 5 || type == 6) {
				java.time.LocalDate t = java.time.LocalDate.of(date / 10000, date / 100 % 100, date % 100);
				int key = type == 6 ? date / 100 : (int) t.with(java.time.DayOfWeek.MONDAY).toEpochDay();
				Bar g = group.get(key);
				if (g == null)
					group.put(key, day);
				else {
					g.add(day.high, day.low, day.close, day.volume);
					g.date = date;
				}
			} else
				out.add(day);
		}
		out.addAll(group.values());
		return out;
	}

	/**
	 * 64 (params: code, bars back from the newest, count, period, period minutes, history count,
	 * rights, "2", flag, flag, session): result = bars sent; two strings; head block (name, shown
	 * decimals, 3, 4 bytes, server time, highest high); bar count; the bars oldest first; stock type;
	 * per bar the previous close (reference price); "0" and no extra block; per bar its colour
	 * (1 up, 3 down, 0 flat); two strings; the quote record (tail).
	 */
	static void kline(Request q, Reply r, Data d) {
		Data.Quote x = find(q, r, d, q.p(0));
		if (x == null)
			return;
		int dec = x.decimals, back = Math.max(0, StartCommands.parseInt(q.p(1))), count = StartCommands.parseInt(q.p(2));
		List<Bar> all = periodBars(bars(d, x.code), StartCommands.parseInt(q.p(3)), StartCommands.parseInt(q.p(4)), dec);
		int end = Math.max(0, all.size() - back), from = count > 0 ? Math.max(0, end - count) : 0;
		List<Bar> sent = all.subList(from, end);
		r.result = sent.size();
		if (sent.isEmpty())
			return;
		double high = 0;
		for (Bar b : sent)
			high = Math.max(high, b.high);
		Map<String, String> today = bars(d, x.code).get(bars(d, x.code).size() - 1);
		Reply head = new Reply().bytes(name16(x.name)).i8(dec).i8(3).i32(0).i32(Integer.parseInt(today.get("date")))
				.i32(150000).i32(px(high));
		r.s("").s("").i32(head.written().length).bytes(head.written()).i32(sent.size());
		Reply refs = new Reply(), colours = new Reply();
		for (int i = 0; i < sent.size(); i++) {
			Bar b = sent.get(i);
			double ref = from + i > 0 ? all.get(from + i - 1).close : b.open;
			r.i32(b.date).i32(px(b.open)).i32(px(b.high)).i32(px(b.low)).i32(px(b.close))
					.i32((int) Math.min(0xffffffffL, b.volume / (isIndex(x) ? 100 : 1)));
			refs.i32(px(ref));
			colours.i8(b.close > b.open ? 1 : b.close < b.open ? 3 : 0);
		}
		r.s(Integer.toString(x.type)).i32(refs.written().length).bytes(refs.written()).s("0").i32(0);
		r.i32(colours.written().length).bytes(colours.written()).s("").s("");
		tail(r, d, x);
	}

	/**
	 * The book of a stock: ten prices a tick apart on each side of the last price (bids below,
	 * asks above) with volumes in shares from the day's volume, largest near the price.
	 */
	static long[][] book(Data.Quote x) {
		long[][] b = new long[4][10];
		int last = px(x.last), tick = (int) Math.pow(10, 3 - x.decimals);
		long base = Math.max(100, x.volume / 2000 / 100 * 100);
		for (int k = 0; k < 10; k++) {
			b[0][k] = last - tick * (1 + k);
			b[2][k] = last + tick * (1 + k);
			b[1][k] = base * (10 + (k * 7 + last) % 13) / (k + 2) / 100 * 100;
			b[3][k] = base * (10 + (k * 5 + last) % 11) / (k + 2) / 100 * 100;
		}
		return b;
	}

	/** The quote record of 43 (the layout that QuoteDetailView and MainConfig.parseQuote read), without its length. */
	static byte[] record(Data d, Data.Quote x) {
		int dec = x.decimals;
		Reply b = new Reply().i8(0).bytes(name16(x.name)).i8(x.type).bytes(ascii(x.code, 6));
		b.i32(px(x.prevClose)).i32(px(x.open)).i32(px(x.high)).i32(px(x.low)).i32(px(x.last));
		if (isIndex(x)) {
			// the index's market (stock type = index type + 1): rising and falling stocks, their bids and asks
			int up = 0, down = 0, total = 0;
			long bids = 0, asks = 0;
			for (Map<String, String> s : d.table("stocks")) {
				Data.Quote y = d.quote(s.get("code"));
				if (y.type != x.type + 1 || bars(d, y.code).isEmpty())
					continue;
				total++;
				up += y.change() > 0 ? 1 : 0;
				down += y.change() < 0 ? 1 : 0;
				long[][] k = book(y);
				for (int i = 0; i < 5; i++) {
					bids += k[1][i];
					asks += k[3][i];
				}
			}
			// volume in lots, float amount in thousands, up/down counts, buy/sell totals (lots), total count
			b.i32((int) (x.volume / 100)).i32(Float.floatToIntBits(x.amount / 1000f)).i16(up).i16(down).i16(0).i32((int) (bids / 100)).i32((int) (asks / 100));
			b.bytes(new byte[16]).i16(total).bytes(new byte[56]).i8(dec).i8(15).i8(0).bytes(new byte[16]);
			return b.i32(px(x.change())).i32((int) Math.round(x.changeRate() * 100)).i32(0).written();
		}
		long[][] k = book(x);
		b.i32((int) x.volume).i32(Float.floatToIntBits(x.amount));
		for (int[] lv : new int[][] { { 0, 0 }, { 0, 1 }, { 0, 2 }, { 2, 0 }, { 2, 1 }, { 2, 2 }, { 0, 3 }, { 0, 4 }, { 2, 3 }, { 2, 4 } })
			b.i32((int) k[lv[0]][lv[1]]).i32((int) k[lv[0] + 1][lv[1]]);
		Map<String, String> f = finance(d, x.code);
		long[] v = volumes(bars(d, x.code).get(bars(d, x.code).size() - 1));
		long floatShares = f == null ? 0 : Long.parseLong(f.get("floatshares"));
		long total = f == null ? 0 : Long.parseLong(f.get("totalshares"));
		double eps = f == null ? 0 : Double.parseDouble(f.get("eps")), net = f == null ? 0 : Double.parseDouble(f.get("netasset"));
		b.i32(0).i32((int) v[MINUTES - 1]).i8(dec).i8(15).i8(0);
		b.i32(floatShares == 0 ? 0 : (int) (x.volume * 10000 / floatShares)).i32((int) (x.volume * 45 / 100)).i32((int) (x.volume - x.volume * 45 / 100));
		b.i32(px(x.amount / (double) x.volume)).i32(px(x.change())).i32((int) Math.round(x.changeRate() * 100))
				.i32((int) Math.round((x.high - x.low) * 10000 / x.prevClose)).i32((int) (total / 100)).i8(0);
		b.bytes(name16("")).bytes(ascii("", 6));
		return b.i32(eps <= 0 ? 0 : (int) Math.round(x.last / eps * 100)).i32((int) Math.round(eps * 1000)).i32((int) Math.round(net * 10000))
				.i32((int) (total * x.last / 10000)).i32((int) (floatShares * x.last / 10000)).written();
	}

	/** The end of the 20109, 64, 44 and 35 replies: the count 1 and the quote record (with its length) that the quote strip 1257 shows. */
	static void tail(Reply r, Data d, Data.Quote x) {
		byte[] rec = record(d, x);
		r.s("1").i32(rec.length).bytes(rec);
	}

	/** 43 (params: code, "2" for the ten-level board or "", session): the quote record, then for stocks the board mode and for "2" levels 6 to 10. */
	static void quote(Request q, Reply r, Data d) {
		Data.Quote x = find(q, r, d, q.p(0));
		if (x == null)
			return;
		byte[] rec = record(d, x);
		r.i32(rec.length).bytes(rec);
		if (isIndex(x))
			return;
		r.s(q.p(1));
		if (!q.p(1).equals("2"))
			return;
		// level 2: bids 6 to 10 and asks 6 to 10 as price, volume pairs, then 7 unused values
		long[][] k = book(x);
		r.i32(108);
		for (int side = 0; side <= 2; side += 2)
			for (int i = 5; i < 10; i++)
				r.i32((int) k[side][i]).i32((int) k[side + 1][i]);
		for (int i = 0; i < 7; i++)
			r.i32(0);
	}

	/** Head of the tick and price tables: stock type, 0, name, previous close, decimals. */
	static void tableHead(Reply r, Data.Quote x) {
		r.s(Integer.toString(x.type)).i32(0).bytes(name16(x.name)).i32(px(x.prevClose)).i8(x.decimals);
	}

	/**
	 * 44 (params: rows back from the newest, row count, code, mode, session): today's ticks, one a
	 * minute at the minute's price and volume (shares), flagged 1 up or 2 down from the tick before;
	 * the mode back; the second of each tick; the quote record (tail).
	 */
	static void ticks(Request q, Reply r, Data d) {
		Data.Quote x = find(q, r, d, q.p(2));
		if (x == null)
			return;
		List<Map<String, String>> bars = bars(d, x.code);
		double[] p = prices(bars.get(bars.size() - 1), x.decimals);
		long[] v = volumes(bars.get(bars.size() - 1));
		int back = Math.max(0, StartCommands.parseInt(q.p(0))), count = Math.max(1, StartCommands.parseInt(q.p(1)));
		int end = Math.max(0, MINUTES - back), from = Math.max(0, end - count);
		Reply rows = new Reply(), seconds = new Reply();
		for (int i = from; i < end; i++) {
			int t = time(i);
			rows.i8(t / 100).i8(t % 100).i32(px(p[i])).i32((int) v[i]).i8(i == 0 || p[i] == p[i - 1] ? 0 : p[i] > p[i - 1] ? 1 : 2);
			seconds.i8(i * 17 % 60);
		}
		r.result = end - from;
		tableHead(r, x);
		r.i32(rows.written().length).bytes(rows.written()).s(q.p(3)).i32(seconds.written().length).bytes(seconds.written());
		tail(r, d, x);
	}

	/** 35 ("0", row count, code, session): today's volume (shares) at each price, lowest price first (the page shows the last row first), the highest row-count prices; the quote record (tail). */
	static void priceTable(Request q, Reply r, Data d) {
		Data.Quote x = find(q, r, d, q.p(2));
		if (x == null)
			return;
		List<Map<String, String>> bars = bars(d, x.code);
		double[] p = prices(bars.get(bars.size() - 1), x.decimals);
		long[] v = volumes(bars.get(bars.size() - 1));
		TreeMap<Integer, Long> at = new TreeMap<>();
		for (int i = 0; i < MINUTES; i++)
			at.merge(px(p[i]), v[i], Long::sum);
		int count = StartCommands.parseInt(q.p(1)), n = 0;
		Reply rows = new Reply();
		for (Map.Entry<Integer, Long> e : at.entrySet())
			if (count <= 0 || n++ >= at.size() - count)
				rows.i32(e.getKey()).i32((int) Math.min(Integer.MAX_VALUE, e.getValue()));
		r.result = rows.written().length / 8;
		tableHead(r, x);
		r.i32(rows.written().length).bytes(rows.written());
		tail(r, d, x);
	}

	/** 37 ("0", "200", code): stock type, title, the company's figures of finance.txt with the ratios at today's close. */
	static void financeText(Request q, Reply r, Data d) {
		Data.Quote x = find(q, r, d, q.p(2));
		if (x == null)
			return;
		Map<String, String> f = finance(d, x.code);
		if (f == null) {
			r.error(x.name + "没有财务数据");
			return;
		}
		double eps = num(f, "eps"), net = num(f, "netasset");
		String t = "报告期：" + f.get("report") + "\r\n总股本：" + String.format("%.2f亿股", num(f, "totalshares") / 1e8)
				+ "\r\n流通股：" + String.format("%.2f亿股", num(f, "floatshares") / 1e8) + "\r\n每股收益：" + String.format("%.2f元", eps)
				+ "\r\n每股净资产：" + String.format("%.2f元", net) + "\r\n营业收入：" + String.format("%.2f亿元", num(f, "revenue") / 1e8)
				+ "\r\n净利润：" + String.format("%.2f亿元", num(f, "profit") / 1e8) + "\r\n市盈率：" + String.format("%.2f", x.last / eps)
				+ "\r\n市净率：" + String.format("%.2f", x.last / net) + "\r\n";
		r.s(Integer.toString(x.type)).w(x.name + " 财务数据").w(t);
	}

	/** 10125: the phone's services (services.txt) as a table 服务|有效期|状态|, each row's end date and its state today. */
	static void validity(Request q, Reply r, Data d) {
		StringBuilder t = new StringBuilder("服务|有效期|状态|\r\n");
		int today = Integer.parseInt(java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE));
		for (Map<String, String> s : d.table("services"))
			if (s.get("phone").equals(q.mobile))
				t.append(s.get("name")).append('|').append(s.get("until")).append('|')
						.append(Integer.parseInt(s.get("until")) >= today ? "有效" : "已过期").append("|\r\n");
		r.w(t.toString());
	}

	/** The orders queued at a level: 3 to 9 of them (by the price), sizes in whole lots summing to the volume. */
	static long[] queue(long price, long volume) {
		int n = 3 + (int) (price / 10 % 7);
		long[] q = new long[n];
		long given = 0;
		for (int i = 0; i < n; i++)
			given += q[i] = Math.max(100, volume * (n - i) * 2 / (n * (n + 1)) / 100 * 100);
		q[0] += Math.max(0, volume - given);
		return q;
	}

	/** A 2093-byte queue block: 4 bytes, the level's volume, 1 byte, 4 bytes, its price, the order count, the orders. */
	static void queueBlock(Reply r, long price, long volume) {
		long[] q = queue(price, volume);
		Reply b = new Reply().i32(0).i32((int) volume).i8(0).i32(0).i32((int) price).i32(q.length);
		for (long v : q)
			b.i32((int) v);
		r.bytes(b.written()).bytes(new byte[2093 - b.written().length]);
	}

	/**
	 * 20115 (params: code, "2", session): the order queues at the best bid and ask; code, type, head
	 * (name, previous close, decimals), the bid and ask queue blocks, the totals of the ten levels
	 * each side (volume, average price), then 1 and the twenty levels (asks ten to one, bids one to
	 * ten) as price and volume; "0".
	 */
	static void orderQueue(Request q, Reply r, Data d) {
		Data.Quote x = find(q, r, d, q.p(0));
		if (x == null)
			return;
		if (isIndex(x)) {
			r.error("指数没有委托队列");
			return;
		}
		long[][] k = book(x);
		r.s(x.code).s(Integer.toString(x.type)).i32(21).bytes(name16(x.name)).i32(px(x.prevClose)).i8(x.decimals);
		Reply b = new Reply();
		queueBlock(b, k[0][0], k[1][0]);
		queueBlock(b, k[2][0], k[3][0]);
		for (int side = 0; side <= 2; side += 2) {
			long vol = 0, amount = 0;
			for (int i = 0; i < 10; i++) {
				vol += k[side + 1][i];
				amount += k[side][i] * k[side + 1][i];
			}
			b.i32((int) vol).i32((int) (amount / vol));
		}
		r.i32(b.written().length).bytes(b.written()).s("1").i32(160);
		for (int i = 9; i >= 0; i--)
			r.i32((int) k[2][i]).i32((int) k[3][i]);
		for (int i = 0; i < 10; i++)
			r.i32((int) k[0][i]).i32((int) k[1][i]);
		r.s("0");
	}

	/**
	 * 20119 (params: code, rows, "0", session): today's money in and out by order size from the minute
	 * prices (a rising minute's amount flows in, a falling one's out, by the shares of super-large,
	 * large, medium and small orders), as two stacked tables 类别|流入/流出|占比| (the side's total,
	 * then each size; shares of all money in and out); then the big trades (minutes of at least 1.5
	 * times the average volume) 时间|价格|成交量|方向| with a colour per row; "0".
	 */
	static void bigOrders(Request q, Reply r, Data d) {
		Data.Quote x = find(q, r, d, q.p(0));
		if (x == null)
			return;
		List<Map<String, String>> bars = bars(d, x.code);
		double[] p = prices(bars.get(bars.size() - 1), x.decimals);
		long[] v = volumes(bars.get(bars.size() - 1));
		String[] names = { "特大单", "大单", "中单", "小单" };
		double[] share = { 0.3, 0.25, 0.25, 0.2 }, in = new double[4], out = new double[4];
		StringBuilder list = new StringBuilder("时间|价格|成交量|方向|\r\n");
		Reply colours = new Reply();
		int rows = 0, max = Math.max(1, StartCommands.parseInt(q.p(1)));
		for (int i = 1; i < MINUTES; i++) {
			double a = p[i] * v[i];
			for (int c = 0; c < 4; c++)
				if (p[i] >= p[i - 1])
					in[c] += a * share[c] * (p[i] > p[i - 1] ? 1 : 0.5);
				else
					out[c] += a * share[c];
			if (p[i] == p[i - 1])
				for (int c = 0; c < 4; c++)
					out[c] += a * share[c] * 0.5;
			if (v[i] * MINUTES * 2 >= 3 * x.volume && rows < max) {
				rows++;
				int t = time(i);
				boolean buy = p[i] >= p[i - 1];
				list.append(String.format("%02d:%02d|", t / 100, t % 100)).append(x.price(p[i])).append('|').append(v[i] / 100)
						.append('|').append(buy ? "买入" : "卖出").append("|\r\n");
				colours.i8(buy ? 224 : 28);
			}
		}
		StringBuilder t = new StringBuilder();
		double all = 0;
		for (int c = 0; c < 4; c++)
			all += in[c] + out[c];
		for (double[] side : new double[][] { in, out }) {
			double sum = side[0] + side[1] + side[2] + side[3];
			t.append("类别|").append(side == in ? "流入" : "流出").append("|占比|\r\n合计|").append((long) sum).append('|')
					.append(String.format("%.2f%%", sum * 100 / all)).append("|\r\n");
			for (int c = 0; c < 4; c++)
				t.append(names[c]).append('|').append((long) side[c]).append('|').append(String.format("%.2f%%", side[c] * 100 / all)).append("|\r\n");
		}
		r.s("12").w(t.toString()).s(Integer.toString(rows + 1)).w(list.toString());
		r.i32(2 + rows).i8(rows / 100).i8(rows % 100).bytes(colours.written()).s("0");
	}

	/**
	 * 20124 (params: index code, session): the index's place in the range of its day bars gives the
	 * safety score (0 at the highest high, 100 at the lowest low); reply 1, the last bar's date and
	 * the score; body = the reasoning and the advised position.
	 */
	static void marketRisk(Request q, Reply r, Data d) {
		Data.Quote x = find(q, r, d, q.p(0));
		if (x == null)
			return;
		List<Map<String, String>> bars = bars(d, x.code);
		double hi = 0, lo = Double.MAX_VALUE;
		for (Map<String, String> b : bars) {
			hi = Math.max(hi, num(b, "high"));
			lo = Math.min(lo, num(b, "low"));
		}
		int score = hi == lo ? 50 : (int) Math.round((hi - x.last) * 100 / (hi - lo));
		String[] risk = { "高风险", "次风险", "适中", "较安全", "很安全" }, position = { "空仓", "20%以内", "40%以内", "65%以内", "85%以内" };
		int band = Math.min(4, score / 20);
		r.s("0").i32(1).i32(Integer.parseInt(bars.get(bars.size() - 1).get("date"))).i32(score).s("0");
		r.body = x.name + "收于" + x.price(x.last) + "，" + String.format("%+.2f%%", x.changeRate()) + "。近" + bars.size() + "个交易日区间"
				+ x.price(lo) + "至" + x.price(hi) + "，现价距高点" + score + "%。风险：" + risk[band] + "，建议仓位" + position[band] + "。";
	}

	/** A monitor table: result, row count, the table (its header only on load stage 0), one colour byte per cell. */
	static void monitorTable(Reply r, String stage, String header, List<String[]> rows, List<Integer> colours) {
		boolean head = StartCommands.parseInt(stage) == 0;
		StringBuilder t = new StringBuilder(head ? header + "\r\n" : "");
		Reply c = new Reply();
		int cols = header.split("\\|").length;
		for (int i = 0; head && i < cols; i++)
			c.i8(0);
		for (int i = 0; i < rows.size(); i++) {
			t.append(String.join("|", rows.get(i))).append("|\r\n");
			for (int j = 0; j < cols; j++)
				c.i8(j == 0 ? 0 : colours.get(i));
		}
		r.result = rows.size();
		r.s(Integer.toString(rows.size())).s(Integer.toString(rows.size() + (head ? 1 : 0))).w(t.toString());
		r.i32(2 + c.written().length).i8(c.written().length / 100).i8(c.written().length % 100).bytes(c.written());
	}

	/** 20116 (params: code, load stage, page, extra): the stock's big trades today (as 20119), then its name. */
	static void stockMonitor(Request q, Reply r, Data d) {
		Data.Quote x = find(q, r, d, q.p(0));
		if (x == null)
			return;
		List<Map<String, String>> bars = bars(d, x.code);
		double[] p = prices(bars.get(bars.size() - 1), x.decimals);
		long[] v = volumes(bars.get(bars.size() - 1));
		List<String[]> rows = new ArrayList<>();
		List<Integer> colours = new ArrayList<>();
		for (int i = 1; i < MINUTES; i++)
			if (v[i] * MINUTES * 2 >= 3 * x.volume) {
				int t = time(i);
				boolean buy = p[i] >= p[i - 1];
				rows.add(new String[] { String.format("%02d:%02d", t / 100, t % 100), x.price(p[i]), Long.toString(v[i] / 100), buy ? "大笔买入" : "大笔卖出" });
				colours.add(buy ? 224 : 28);
			}
		monitorTable(r, q.p(1), "时间|价格|成交量|性质|", rows, colours);
		r.w(x.name);
	}

	/** 20117 ("PRICE.0.1.0", load stage, page, extra): every stock (not index) by today's change, highest first; then their types. */
	static void marketMonitor(Request q, Reply r, Data d) {
		List<Data.Quote> all = new ArrayList<>();
		for (Map<String, String> s : d.table("stocks")) {
			Data.Quote x = d.quote(s.get("code"));
			if (!isIndex(x) && !bars(d, x.code).isEmpty())
				all.add(x);
		}
		all.sort((a, b) -> Double.compare(b.changeRate(), a.changeRate()));
		List<String[]> rows = new ArrayList<>();
		List<Integer> colours = new ArrayList<>();
		StringBuilder types = new StringBuilder();
		for (Data.Quote x : all) {
			rows.add(new String[] { x.name, x.price(x.last), String.format("%.2f%%", x.changeRate()), String.format("%.2f亿", x.amount / 1e8), x.code });
			colours.add(x.change() > 0 ? 224 : x.change() < 0 ? 28 : 0);
			types.append(x.type).append('|');
		}
		monitorTable(r, q.p(1), "名称|最新|涨幅|成交额|代码|", rows, colours);
		r.s(types.toString());
	}

	/** 20118 (params: code, load stage, page, extra): money in and out of the stock per half hour (as 20119), in ten thousand yuan. */
	static void flowMonitor(Request q, Reply r, Data d) {
		Data.Quote x = find(q, r, d, q.p(0));
		if (x == null)
			return;
		List<Map<String, String>> bars = bars(d, x.code);
		double[] p = prices(bars.get(bars.size() - 1), x.decimals);
		long[] v = volumes(bars.get(bars.size() - 1));
		List<String[]> rows = new ArrayList<>();
		List<Integer> colours = new ArrayList<>();
		for (int slot = 0; slot < 8; slot++) {
			double in = 0, out = 0;
			for (int i = Math.max(1, slot * 30 + 1); i <= slot * 30 + 30; i++) {
				double a = p[i] * v[i];
				in += p[i] > p[i - 1] ? a : p[i] == p[i - 1] ? a / 2 : 0;
				out += p[i] < p[i - 1] ? a : p[i] == p[i - 1] ? a / 2 : 0;
			}
			int from = slot < 4 ? 570 + 30 * slot : 780 + 30 * (slot - 4);
			rows.add(new String[] { String.format("%02d:%02d-%02d:%02d", from / 60, from % 60, (from + 30) / 60, (from + 30) % 60),
					String.format("%.0f", in / 1e4), String.format("%.0f", out / 1e4), String.format("%.0f", (in - out) / 1e4) });
			colours.add(in > out ? 224 : in < out ? 28 : 0);
		}
		monitorTable(r, q.p(1), "时段|流入(万)|流出(万)|净流入(万)|", rows, colours);
	}
}
