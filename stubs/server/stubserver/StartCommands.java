/* Stand-in for the broker's server: the commands the app's start sends (addresses, quote login, activation, menus, index ticker, help). */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import static stubserver.Commands.BALANCE;
import static stubserver.Commands.QUOTE;

public final class StartCommands {
	/** The quote logins answered, oldest first: "command phone". */
	public static final List<String> logins = Collections.synchronizedList(new ArrayList<>());

	static void install() {
		Commands.add(BALANCE, 2, StartCommands::balance);
		Commands.add(QUOTE, 10000, StartCommands::login);
		Commands.add(QUOTE, 223, StartCommands::login);
		Commands.add(QUOTE, 204, StartCommands::login);
		Commands.add(QUOTE, 206, StartCommands::checkPhone);
		Commands.add(QUOTE, 20290, StartCommands::smsChannels);
		Commands.add(QUOTE, 20190, StartCommands::menus);
		Commands.add(QUOTE, 20401, StartCommands::indexTicker);
		Commands.add(QUOTE, 10116, StartCommands::help);
	}

	/** 2 (param: device code): host lists for hq/jy/zx and jh, upgrade flag ("1" optional, "2" forced) and url; body = upgrade text. */
	static void balance(Request q, Reply r, Data d) {
		String upgrade = d.setting("upgrade");
		if (!upgrade.isEmpty())
			r.body = d.setting("upgrademsg");
		r.s(d.setting("hosts")).s(d.setting("jhhost")).s(upgrade).s(d.setting("updateurl"));
	}

	/**
	 * 10000/223/204 (params: check key, device code, device suffix, op_type lines): a phone with a
	 * key must send it (or its password) or nothing; a new phone gets a key. Reply: host list, key,
	 * two unused strings, the customer's module names; header token = new quote session.
	 */
	static void login(Request q, Reply r, Data d) {
		String phone = q.mobile, sent = q.p(0), key = d.keys.get(phone);
		Map<String, String> c = d.customer(phone);
		if (phone.isEmpty()) {
			r.error("请输入手机号码");
			return;
		}
		if (key != null && !sent.isEmpty() && !sent.equals(key) && (c == null || !sent.equals(c.get("password")))) {
			r.error("校验码不正确，请重新激活手机号码");
			return;
		}
		key = d.keyFor(phone);
		logins.add(q.cmd + " " + phone);
		r.token = d.openSession(phone);
		r.s(d.setting("hosts")).s(key).s("").s("").w(c == null ? "" : c.get("modules"));
	}

	/** 206 (param: device code): checks the phone in the header; body = the answer shown. */
	static void checkPhone(Request q, Reply r, Data d) {
		if (!q.mobile.matches("1\\d{10}")) {
			r.error("手机号码不正确");
			return;
		}
		r.body = "手机号码" + q.mobile + (d.keys.containsKey(q.mobile) ? "已激活，可直接登录。" : "验证通过，请发送短信激活。");
	}

	/** 20290: one row per carrier (1/2/3): carrier|SMS text|SMS number|; the text carries the phone's key. */
	static void smsChannels(Request q, Reply r, Data d) {
		if (q.mobile.isEmpty()) {
			r.error("请输入手机号码");
			return;
		}
		String text = d.setting("smsprefix") + d.keyFor(q.mobile);
		StringBuilder t = new StringBuilder();
		for (int i = 1; i <= 3; i++)
			if (!d.setting("sms" + i).isEmpty())
				t.append(i).append('|').append(text).append('|').append(d.setting("sms" + i)).append("|\r\n");
		r.s(t.toString());
	}

	/** 20190 (params: account code, account token, "1"): customer code, menu version, result = rows, the menu table. */
	static void menus(Request q, Reply r, Data d) {
		StringBuilder t = new StringBuilder();
		List<Map<String, String>> rows = d.table("menus");
		for (Map<String, String> row : rows) {
			for (String v : row.values())
				t.append(v).append('|');
			t.append("\r\n");
		}
		CRC32 crc = new CRC32();
		crc.update(t.toString().getBytes(StandardCharsets.UTF_8));
		Map<String, String> c = d.customer(q.mobile);
		r.result = rows.size();
		r.s(c != null ? c.get("customer") : q.p(0)).s(Long.toHexString(crc.getValue())).w(t.toString());
	}

	/**
	 * 20401 (params: start, count, "0", codes "1A0001,2A01"): a quote list of those codes. Total,
	 * rows with header, table 名称|幅度|最新|涨跌|总额|代码| (as app/QuoteTable), colour block
	 * (column count, one 3-3-2 colour byte per data cell), stock types "t|t|".
	 */
	static void indexTicker(Request q, Reply r, Data d) {
		StringBuilder t = new StringBuilder("名称|幅度|最新|涨跌|总额|代码|\r\n"), types = new StringBuilder();
		Reply colours = new Reply();
		int start = Math.max(0, parseInt(q.p(0))), count = parseInt(q.p(1)), n = 0, total = 0;
		for (String code : q.p(3).split(",")) {
			Data.Quote x = d.quote(code.trim());
			if (x == null || total++ < start || (count > 0 && n >= count))
				continue;
			n++;
			t.append(x.name).append('|').append(String.format("%.2f%%", x.changeRate())).append('|').append(x.price(x.last))
					.append('|').append(x.price(x.change())).append('|').append(String.format("%.2f亿", x.amount / 1e8))
					.append('|').append(x.code).append("|\r\n");
			int c = x.change() > 0 ? 224 : x.change() < 0 ? 28 : 0;
			colours.i8(0).i8(c).i8(c).i8(c).i8(0).i8(0);
			types.append(x.type).append('|');
		}
		r.result = n;
		r.s(Integer.toString(total)).s(Integer.toString(n + 1)).w(t.toString());
		r.i32(2 + n * 6).i8(0).i8(6).bytes(colours.written()).s(types.toString());
	}

	/** 10116 (param: help id): wide "id|title|text|". */
	static void help(Request q, Reply r, Data d) {
		Map<String, String> h = d.find("help", "id", q.p(0));
		if (h == null)
			r.error("没有相关的帮助信息");
		else
			r.w(h.get("id") + "|" + h.get("title") + "|" + h.get("text") + "|");
	}

	static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
