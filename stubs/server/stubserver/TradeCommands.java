/* Stand-in for the broker's server: the trade login (account types and offices, login, sessions) that the trade pages rest on. */
package stubserver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static stubserver.Commands.TRADE;

final class TradeCommands {
	/** Stored state: trade session token (header token of the 100 reply) -> customer code. */
	static final Map<String, String> sessions = new ConcurrentHashMap<>();
	/** Stored state: phone -> trade accounts added on it (208), as office|account|type|. */
	static final Map<String, List<String>> added = new ConcurrentHashMap<>();
	private static int sessionCount;

	static void install() {
		Commands.add(TRADE, 201, TradeCommands::types);
		Commands.add(TRADE, 100, TradeCommands::login);
		Commands.add(TRADE, 200, TradeCommands::brokers);
		Commands.add(TRADE, 208, TradeCommands::addAccount);
	}

	/** For the trade commands after login: the customer of the request's trade session; else a -204007 error (the app goes back to its trade login) and null. */
	static Map<String, String> customer(Request q, Reply r, Data d) {
		String code = sessions.get(q.token);
		Map<String, String> c = code == null ? null : d.find("customers", "customer", code);
		if (c == null) {
			r.result = -204007;
			r.body = "交易登录已超时，请重新登录";
		}
		return c;
	}

	/**
	 * 201 (params: broker, "0", "100"): account types code|name| (rows by \r), the broker's offices
	 * code|name|, flag "1" when the communication password must be confirmed.
	 */
	static void types(Request q, Reply r, Data d) {
		StringBuilder types = new StringBuilder(), offices = new StringBuilder();
		for (Map<String, String> t : d.table("accounttypes"))
			types.append(t.get("code")).append('|').append(t.get("name")).append("|\r\n");
		for (Map<String, String> o : d.table("offices"))
			if (o.get("broker").equals(q.p(0)))
				offices.append(o.get("office")).append('|').append(o.get("name")).append("|\r\n");
		if (offices.length() == 0) {
			r.error("没有找到该券商的营业部");
			return;
		}
		r.w(types.toString()).w(offices.toString()).s("0");
	}

	/** 200 ("0", ""): the brokers, code|name| rows by \r. */
	static void brokers(Request q, Reply r, Data d) {
		StringBuilder t = new StringBuilder();
		for (Map<String, String> b : d.table("brokers"))
			t.append(b.get("code")).append('|').append(b.get("name")).append("|\r\n");
		r.w(t.toString());
	}

	/** The customer whose account of that type is in that office and has that password; else an error and null. */
	static Map<String, String> check(String office, String account, String typeCode, String password, Reply r, Data d) {
		Map<String, String> type = d.find("accounttypes", "code", typeCode);
		Map<String, String> c = type == null ? null : d.find("customers", type.get("column"), account);
		if (c == null || !c.get("branch").equals(office)) {
			r.error("帐号" + account + "不存在，请检查营业部和帐号类型");
			return null;
		}
		if (!c.get("password").equals(password)) {
			r.error("交易密码错误，请重新输入");
			return null;
		}
		return c;
	}

	/** 208 (params: office, account, account type, password, confirm): checks the account and adds it to the phone's accounts; body = the answer shown. */
	static void addAccount(Request q, Reply r, Data d) {
		if (check(q.p(0), q.p(1), q.p(2), q.p(3), r, d) == null)
			return;
		List<String> list = added.computeIfAbsent(q.mobile, m -> new java.util.ArrayList<>());
		String entry = q.p(0) + "|" + q.p(1) + "|" + q.p(2) + "|";
		if (!list.contains(entry))
			list.add(entry);
		r.body = "交易帐号" + q.p(1) + "已添加，请登录";
	}

	/**
	 * 100 (params: office, account, account type, password, "100", communication password, extra
	 * lines): checks account and password. Reply: currencies id|code|name|| (ETX-ended), holder
	 * accounts (header line, then currency|holder|market|name|), login message, main account; tag
	 * usercode/khbranch/fundaccount; header token = the new trade session.
	 */
	static void login(Request q, Reply r, Data d) {
		Map<String, String> c = check(q.p(0), q.p(1), q.p(2), q.p(3), r, d);
		if (c == null)
			return;
		String code = c.get("customer"), token = "J" + (++sessionCount) + Long.toHexString(System.nanoTime());
		sessions.put(token, code);
		StringBuilder holders = new StringBuilder("币种|股东代码|市场类型|客户姓名|\r\n");
		List<Map<String, String>> accounts = d.table("accounts");
		for (Map<String, String> a : accounts)
			if (a.get("customer").equals(code))
				holders.append("0|").append(a.get("holder")).append('|').append(a.get("market")).append('|').append(c.get("name")).append("|\r\n");
		r.token = token;
		r.tag = "usercode=" + code + "\r\nkhbranch=" + c.get("branch") + "\r\nfundaccount=" + c.get("fundaccount") + "\r\n";
		r.w("0|0|人民币|||\u0003").w(holders.toString()).w(c.get("name") + "，欢迎登录").w(c.get("fundaccount"));
	}
}
