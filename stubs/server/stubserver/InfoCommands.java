/*
 * Stand-in for the broker's server: the info commands (news lists and articles, stock facts and info
 * mines, the subscription menu, service forms, push-delivery times, error reports, the green-software
 * list) and the text action the web pages send through the local web server. Articles come from
 * data/news.txt, the subscription menu from data/infomenus.txt, the software list from data/softs.txt;
 * subscriptions, push times, reports and form submissions are stored state.
 */
package stubserver;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import static stubserver.Commands.INFO;
import static stubserver.Commands.QUOTE;

public final class InfoCommands {
	/** What the info commands store, per stub server. */
	public static final class State {
		/** phone + ":" + menu id of each subscribed column. */
		public final Set<String> subscriptions = new LinkedHashSet<>();
		/** phone -> {start HHMM, end HHMM} of push delivery. */
		public final Map<String, String[]> pushTimes = new HashMap<>();
		/** Error reports as received (version, text, "", time). */
		public final List<List<String>> reports = new ArrayList<>();
		/** Service forms as received: the form's address, then its key=value lines. */
		public final List<String> forms = new ArrayList<>();
	}

	private static final Map<Data, State> states = new WeakHashMap<>();

	public static synchronized State state(Data d) {
		return states.computeIfAbsent(d, k -> new State());
	}

	static void install() {
		Commands.add(INFO, 80, InfoCommands::news);
		Commands.add(QUOTE, 81, InfoCommands::stockInfo);
		Commands.add(QUOTE, 82, InfoCommands::stockInfo);
		Commands.add(INFO, 41035, InfoCommands::subscriptionMenu);
		Commands.add(INFO, 41033, InfoCommands::subscribe);
		Commands.add(INFO, 41037, InfoCommands::pushTimes);
		Commands.add(INFO, 41034, InfoCommands::savePushTimes);
		Commands.add(QUOTE, 80, InfoCommands::register);
		Commands.add(QUOTE, 41040, InfoCommands::errorReport);
		Commands.add(QUOTE, 10124, InfoCommands::softList);
		Commands.addText(QUOTE, "41035", InfoCommands::articleText);
	}

	static Map<String, String> article(Data d, String id) {
		return id.isEmpty() ? null : d.find("news", "id", id);
	}

	/** Rows of a list (column), for a stock code when the list is per stock. */
	static List<Map<String, String>> list(Data d, String column, String code) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> a : d.table("news"))
			if (a.get("column").equals(column) && (code == null || a.get("code").equals(code)))
				out.add(a);
		return out;
	}

	/** List rows from the 1-based start, at most count: "id|title|flag|[form fields|]" lines. */
	static String lines(List<Map<String, String>> rows, int start, int count) {
		StringBuilder t = new StringBuilder();
		for (int i = Math.max(start, 1) - 1; i < rows.size() && (count <= 0 || i < start - 1 + count); i++) {
			Map<String, String> a = rows.get(i);
			t.append(a.get("id")).append('|').append(a.get("title")).append('|').append(a.get("flag")).append('|');
			if (a.get("id").startsWith("sj_"))
				t.append(a.get("text").replace(';', '|')).append('|');
			t.append("\r\n");
		}
		return t.toString();
	}

	/** An article as the simple detail reads it: page, page count, rows, text, two unused strings. */
	static void simpleDetail(Reply r, Map<String, String> a) {
		r.s("1").s("1").s("1").w(a.get("text") + "\r\n\r\n" + a.get("time") + "  来源：" + a.get("source")).s("").s("");
	}

	/** The list a request names: a "menu_id=" line, else the text itself (empty = the news home). */
	static String column(String title) {
		for (String line : title.split("\r\n"))
			if (line.startsWith("menu_id="))
				return line.substring(8);
		return title.trim();
	}

	/**
	 * 80 on the info link (this edition's lists send 80, not 40130). An article's request (start id,
	 * page, "1", code, flag, article id) gets the article; a list's (start, "1", page size, code,
	 * flag, list) is answered as: kind 1 (rows), total, unused, the rows from the 1-based start, at
	 * most page size of them.
	 */
	static void news(Request q, Reply r, Data d) {
		Map<String, String> a = article(d, q.p(5));
		if (a != null && q.p(2).equals("1")) {
			simpleDetail(r, a);
			return;
		}
		List<Map<String, String>> rows = list(d, column(q.p(5)), null);
		if (rows.isEmpty()) {
			r.body = "该资讯栏目下没有资讯信息!";
			r.s("1").s("0").s("");
			return;
		}
		int start = Math.max(StartCommands.parseInt(q.p(0)), 1);
		r.s("1").s(Integer.toString(rows.size())).s("").w(lines(rows, start, StartCommands.parseInt(q.p(2))));
	}

	/**
	 * 81 (stock facts of param 3) and 82 (info mines of param 3; an article id in param 5 asks for
	 * the article). Lists: unused, total, unused, rows, the stock's name as caption.
	 */
	static void stockInfo(Request q, Reply r, Data d) {
		Map<String, String> a = article(d, q.p(5));
		if (q.cmd == 82 && a != null) {
			simpleDetail(r, a);
			return;
		}
		List<Map<String, String>> rows = list(d, q.cmd == 81 ? "F10" : "000", q.p(3));
		Map<String, String> stock = d.find("stocks", "code", q.p(3));
		if (rows.isEmpty())
			r.body = "该资讯栏目下没有资讯信息!";
		r.s("").s(Integer.toString(rows.size())).s("").w(lines(rows, 1, 0)).w(stock == null ? "" : stock.get("name"));
	}

	/**
	 * 41035: with an article id in param 2 and "1" in param 4, the article (page, pages, rows, text,
	 * headline, time, source). Otherwise param 2 names a menu: "" the top level, a sub-menu's id its
	 * columns (kind 1: caption|id|name|note|param|subscribed|type), a column's id its articles
	 * (kind 0: title|type|content|link kind|id|digest; content = the text for type 3, else the id).
	 */
	static void subscriptionMenu(Request q, Reply r, Data d) {
		Map<String, String> a = article(d, q.p(2));
		if (a != null && q.p(4).equals("1")) {
			r.s("1").s("1").s("1").w(a.get("text")).w(a.get("title")).s(a.get("time")).w(a.get("source"));
			return;
		}
		StringBuilder t = new StringBuilder();
		int n = 0, kind = 1;
		for (Map<String, String> m : d.table("infomenus"))
			if (m.get("parent").equals(q.p(2))) {
				boolean on = state(d).subscriptions.contains(q.mobile + ":" + m.get("id"));
				t.append(m.get("caption")).append('|').append(m.get("id")).append('|').append(m.get("name")).append('|')
						.append(m.get("note")).append('|').append(m.get("param")).append('|').append(on ? "1" : "0").append('|')
						.append(m.get("type")).append("|\r\n");
				n++;
			}
		if (n == 0) {
			kind = 0;
			for (Map<String, String> x : list(d, q.p(2), null)) {
				String flag = x.get("flag");
				String content = flag.equals("3") ? x.get("text") : x.get("id");
				t.append(x.get("title")).append('|').append(flag).append('|').append(content).append("|0|").append(x.get("id"))
						.append('|').append(x.get("time")).append("|\r\n");
				n++;
			}
		}
		if (n == 0)
			r.body = "该资讯栏目下没有资讯信息!";
		r.s(Integer.toString(kind)).s(Integer.toString(n)).s(Integer.toString(n)).w(t.toString());
	}

	/** 41033 (menu id, param): subscribes the phone to the column, or unsubscribes it; body = what was done. */
	static void subscribe(Request q, Reply r, Data d) {
		Map<String, String> m = d.find("infomenus", "id", q.p(0));
		if (m == null || !m.get("type").equals("0")) {
			r.error("该栏目不能订阅");
			return;
		}
		String key = q.mobile + ":" + m.get("id");
		Set<String> subs = state(d).subscriptions;
		r.body = (subs.remove(key) ? "已退订“" : subs.add(key) ? "已订阅“" : "") + m.get("name") + "”";
	}

	/** 41037: the phone's stored delivery times (start, end HHMM), empty when none is stored. */
	static void pushTimes(Request q, Reply r, Data d) {
		String[] t = state(d).pushTimes.getOrDefault(q.mobile, new String[] { "", "" });
		r.s(t[0]).s(t[1]);
	}

	/** 41034 (start, end HHMM): stores the times; body = the confirmation shown. */
	static void savePushTimes(Request q, Reply r, Data d) {
		int start = StartCommands.parseInt(q.p(0)), end = StartCommands.parseInt(q.p(1));
		if (start >= end || end > 2400 || start % 100 >= 60 || end % 100 >= 60) {
			r.error("接收时间段不正确");
			return;
		}
		state(d).pushTimes.put(q.mobile, new String[] { q.p(0), q.p(1) });
		r.body = "设置成功，接收时间 " + q.p(0) + "-" + q.p(1);
	}

	/**
	 * 80 on the quote link: a service form ("1","1","9","","0", then the form's address and its
	 * key=value lines). The form must be one of the lists' and carry an 11-digit phone twice and a
	 * card number. Reply: three unused strings, the message.
	 */
	static void register(Request q, Reply r, Data d) {
		String[] lines = q.p(5).split("\r\n");
		Map<String, String> v = new HashMap<>();
		for (String l : lines)
			if (l.indexOf('=') > 0)
				v.put(l.substring(0, l.indexOf('=')), l.substring(l.indexOf('=') + 1));
		Map<String, String> form = article(d, lines[0]);
		String card = v.getOrDefault("card_no", v.getOrDefault("cardNumber", "")), phone = v.getOrDefault("mobile_tel", "");
		String message;
		if (form == null || !lines[0].startsWith("sj_"))
			message = "没有这项服务";
		else if (card.isEmpty() || !phone.matches("1\\d{10}") || !phone.equals(v.get("mobile_tel1")))
			message = "申请资料不完整";
		else {
			state(d).forms.add(q.p(5));
			message = form.get("title") + "已受理，我们将尽快与您联系（" + phone + "）。";
		}
		r.s("").s("").s("").w(message);
	}

	/** 41040 (version, report, "", time): stores the report. */
	static void errorReport(Request q, Reply r, Data d) {
		state(d).reports.add(new ArrayList<>(q.params));
		r.body = "错误报告已收到";
	}

	/**
	 * 10124 (list 0/1, page, rows per page, "2"): total, then the page's rows
	 * id|name|developer|summary|details|icon|url|, with the column indexes in the tag.
	 */
	static void softList(Request q, Reply r, Data d) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> s : d.table("softs"))
			if (s.get("list").equals(q.p(0)))
				rows.add(s);
		int size = Math.max(StartCommands.parseInt(q.p(2)), 1), start = (Math.max(StartCommands.parseInt(q.p(1)), 1) - 1) * size;
		StringBuilder t = new StringBuilder();
		for (int i = start; i < rows.size() && i < start + size; i++) {
			for (String c : new String[] { "id", "name", "developer", "summary", "details", "icon", "url" })
				t.append(rows.get(i).get(c)).append('|');
			t.append("\r\n");
		}
		r.tag = "index_id=0\r\nindex_softname=1\r\nindex_developer=2\r\nindex_summary=3\r\nindex_details=4\r\nindex_icon=5\r\nindex_url=6\r\n";
		r.s(Integer.toString(rows.size())).w(t.length() == 0 ? null : t.toString());
	}

	/** Text action 41035 (menu_id = an article's id): Title, Time, Source, and the text's lines as GRID0. */
	static String articleText(Map<String, String> q, Data d) {
		Map<String, String> a = article(d, q.getOrDefault("menu_id", ""));
		if (a == null)
			return "ErrorNo=-1\r\nErrorMessage=没有这篇资讯\r\n";
		return "ErrorNo=0\r\nTitle=" + a.get("title") + "\r\nTime=" + a.get("time") + "\r\nSource=" + a.get("source")
				+ "\r\n<GRID0>" + a.get("text") + "\r\n</GRID0>\r\n";
	}

	/** F10 (f10.html?code=): the page's {code}, {name} and finance.txt fields filled for the stock (shares, revenue and profit in 亿; "--" without figures). */
	static String f10(String page, String code, Data d) {
		Map<String, String> s = d.find("stocks", "code", code), f = d.find("finance", "code", code);
		page = page.replace("{code}", code).replace("{name}", s == null ? "" : s.get("name"));
		for (String k : new String[] { "report", "totalshares", "floatshares", "eps", "netasset", "revenue", "profit" }) {
			String v = f == null ? "--" : k.equals("report") ? f.get(k)
					: String.format("%.2f", Double.parseDouble(f.get(k)) / (k.equals("eps") || k.equals("netasset") ? 1 : 1e8));
			page = page.replace("{" + k + "}", v);
		}
		return page;
	}

	/**
	 * A GET (its first byte already read): the broker's web file at the path, e.g. "/help.html", or
	 * "/download/help.html.rsa" as the local web server asks for its cache (the stand-in stores files
	 * plain); a path with ".." or a missing file gets 404.
	 */
	static byte[] webFile(File dir, DataInputStream in, Data d) throws IOException {
		StringBuilder head = new StringBuilder("G");
		for (int c = 0; c >= 0 && !head.toString().endsWith("\r\n\r\n");)
			if ((c = in.read()) >= 0)
				head.append((char) c);
		String target = head.toString().split(" ")[1], path = target.replaceFirst("\\?.*", "");
		if (path.startsWith("/download/") && path.endsWith(".rsa"))
			path = path.substring(9, path.length() - 4);
		File f = new File(dir, path);
		boolean found = !path.contains("..") && f.isFile();
		byte[] body = found ? Files.readAllBytes(f.toPath()) : new byte[0];
		if (found && path.equals("/f10.html"))
			body = f10(new String(body, StandardCharsets.UTF_8), target.replaceFirst("^[^?]*\\??", "").replaceFirst("^(.*&)?code=([^&]*).*$", "$2"), d)
					.getBytes(StandardCharsets.UTF_8);
		String type = path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
		String status = found ? "200 OK" : "404 Not Found";
		byte[] h = ("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1);
		byte[] all = new byte[h.length + body.length];
		System.arraycopy(h, 0, all, 0, h.length);
		System.arraycopy(body, 0, all, h.length, body.length);
		return all;
	}
}
