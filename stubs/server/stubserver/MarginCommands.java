/* Stand-in for the broker's server: margin (credit) trading: credit login, orders, repayments, transfers, queries, cancels, bank transfers and password. */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static stubserver.Commands.TRADE;

final class MarginCommands {
	/** Stored state: credit session token (header token of the 104 reply) -> credit account. */
	static final Map<String, String> sessions = new ConcurrentHashMap<>();
	/** Stored state: orders (all accounts), contracts (融资/融券, open while rest > 0), cash journal. */
	static final List<Map<String, String>> orders = Collections.synchronizedList(new ArrayList<>());
	static final List<Map<String, String>> contracts = Collections.synchronizedList(new ArrayList<>());
	static final List<Map<String, String>> journal = Collections.synchronizedList(new ArrayList<>());
	private static int count;
	private static final String[] TYPES = {"", "担保品买入", "担保品卖出", "融资买入", "融券卖出", "买券还券", "卖券还款"};

	static void install() {
		Commands.add(TRADE, 104, MarginCommands::login);
		for (int c : new int[] {428, 429, 461})
			Commands.add(TRADE, c, MarginCommands::stockInfo);
		Commands.add(TRADE, 400, MarginCommands::order);
		Commands.add(TRADE, 401, MarginCommands::cancel);
		Commands.add(TRADE, 404, MarginCommands::cancel);
		Commands.add(TRADE, 431, MarginCommands::settle);
		Commands.add(TRADE, 421, MarginCommands::repay);
		Commands.add(TRADE, 422, MarginCommands::repayStock);
		Commands.add(TRADE, 430, MarginCommands::collateralTransfer);
		Commands.add(TRADE, 460, MarginCommands::surplusTransfer);
		Commands.add(TRADE, 425, MarginCommands::bankTransfer);
		Commands.add(TRADE, 427, MarginCommands::bankBalance);
		Commands.add(TRADE, 432, MarginCommands::password);
		for (int c : new int[] {402, 403, 405, 406, 407, 408, 411, 412, 413, 414, 415, 416, 417, 418, 419, 420, 426, 433, 434, 437, 442, 445, 446, 448, 462, 463})
			Commands.add(TRADE, c, MarginCommands::query);
		// 151 (the ordinary account's stock info, sent by 4026) belongs to the ordinary orders; answered here only while missing.
		if (Commands.find(TRADE, 151) == null)
			Commands.add(TRADE, 151, MarginCommands::ordinaryStock);
		// 100 for the ordinary account linked to a credit login (4058): the app sends the credit login's usercode with type "zjaccount".
		Commands.Command ordinaryLogin = Commands.find(TRADE, 100);
		Commands.add(TRADE, 100, (q, r, d) -> {
			if (q.p(2).equals("zjaccount"))
				q.params.set(2, "KHBH");
			ordinaryLogin.run(q, r, d);
		});
	}

	/** The credit account of the request's credit session; else -204007 (the app goes back to 4020) and null. */
	static Map<String, String> account(Request q, Reply r, Data d) {
		String a = sessions.get(q.token);
		Map<String, String> c = a == null ? null : d.find("credit", "account", a);
		if (c == null) {
			r.result = -204007;
			r.body = "融资融券登录已超时，请重新登录";
		}
		return c;
	}

	static double num(Map<String, String> row, String col) {
		return Double.parseDouble(row.get(col));
	}

	static String money(double v) {
		return String.format("%.2f", v);
	}

	static Map<String, String> stock(Map<String, String> c, String kind, String code, Data d) {
		for (Map<String, String> s : d.table("creditstocks"))
			if (s.get("account").equals(c.get("account")) && s.get("kind").equals(kind) && s.get("code").equals(code))
				return s;
		Map<String, String> s = new java.util.LinkedHashMap<>();
		s.put("account", c.get("account"));
		s.put("kind", kind);
		s.put("code", code);
		s.put("quantity", "0");
		s.put("cost", "0");
		d.table("creditstocks").add(s);
		return s;
	}

	static long qty(Map<String, String> c, String kind, String code, Data d) {
		return Long.parseLong(stock(c, kind, code, d).get("quantity"));
	}

	static void addQty(Map<String, String> c, String kind, String code, long n, Data d) {
		Map<String, String> s = stock(c, kind, code, d);
		s.put("quantity", Long.toString(Long.parseLong(s.get("quantity")) + n));
	}

	static void addCash(Map<String, String> c, String col, double v, String what) {
		c.put(col, money(num(c, col) + v));
		if (col.equals("cash")) {
			Map<String, String> j = row("date", now("yyyyMMdd"), "time", now("HH:mm:ss"), "what", what, "amount", money(v), "balance", c.get("cash"));
			j.put("account", c.get("account"));
			journal.add(j);
		}
	}

	static String now(String f) {
		return new SimpleDateFormat(f).format(new Date());
	}

	static Map<String, String> row(String... kv) {
		Map<String, String> m = new java.util.LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	/** The holder account of the customer for the stock's market: holder|market|. */
	static String holder(Map<String, String> c, String code, Data d) {
		Data.Quote x = d.quote(code);
		String market = x != null && x.type == 17 ? "SHACCOUNT" : "SZACCOUNT";
		for (Map<String, String> a : d.table("accounts"))
			if (a.get("customer").equals(c.get("customer")) && a.get("market").equals(market))
				return a.get("holder") + "|" + market + "|";
		return "|" + market + "|";
	}

	/**
	 * 104 (params: office, account, account type, password, "1", device info): checks the credit
	 * account, its password and its margin permission. Reply: skipped field, currencies (ETX-ended),
	 * two skipped fields, the account's bank lines (header, then currency|bank name|bank code|flags|),
	 * login message, main account; tag usercode/khbranch/fundaccount; token.
	 */
	static void login(Request q, Reply r, Data d) {
		Map<String, String> c = d.find("credit", "account", q.p(1));
		if (c == null || (!q.p(0).isEmpty() && !c.get("branch").equals(q.p(0)))) {
			r.error("信用帐号" + q.p(1) + "不存在，请检查营业部和帐号");
			return;
		}
		if (!c.get("password").equals(q.p(3))) {
			r.error("交易密码错误，请重新输入");
			return;
		}
		if (!c.get("permission").equals("1")) {
			r.error("很抱歉，该帐户没有融资融券权限！");
			return;
		}
		String token = "C" + (++count) + Long.toHexString(System.nanoTime());
		sessions.put(token, c.get("account"));
		Map<String, String> bank = d.find("banks", "code", c.get("bank"));
		r.token = token;
		r.tag = "usercode=" + c.get("customer") + "\r\nkhbranch=" + c.get("branch") + "\r\nfundaccount=" + c.get("account") + "\r\n";
		r.s("").w("0|0|人民币|||\u0003").w("").s("").w("币种|银行名称|银行代码|\r\n0|" + bank.get("name") + "|" + bank.get("code") + "|\r\n")
				.w(c.get("name") + "，欢迎登录融资融券").w(c.get("account"));
	}

	/** What the account may do with the stock for the credit type: the maximum quantity. */
	static long maximum(Map<String, String> c, String code, int type, double price, Data d) {
		switch (type) {
		case 1:
			return price <= 0 ? 0 : (long) (num(c, "cash") / price) / 100 * 100;
		case 2:
		case 6:
			return qty(c, "collateral", code, d);
		case 3:
			return price <= 0 ? 0 : (long) ((num(c, "financelimit") - num(c, "financedebt")) / price) / 100 * 100;
		case 4:
			return qty(c, "lendable", code, d);
		case 5:
			return qty(c, "short", code, d);
		default:
			return Math.min(qty(c, "collateral", code, d), qty(c, "short", code, d));
		}
	}

	/** The depth cells of a quote as the order pages read them (as the 150 reply). */
	static String cells(Data.Quote x) {
		double t = Math.pow(10, -x.decimals);
		StringBuilder b = new StringBuilder();
		String[] v = new String[26];
		v[0] = Long.toString(x.volume / 100);
		for (int i = 0; i < 5; i++) {
			String bp = x.price(x.last - t * (i + 1)), ap = x.price(x.last + t * i), vol = Integer.toString(100 + 37 * i);
			v[i == 0 ? 1 : 8 + 2 * (i - 1)] = bp;
			v[i == 0 ? 2 : 9 + 2 * (i - 1)] = vol;
			v[i == 0 ? 3 : 16 + 2 * (i - 1)] = ap;
			v[i == 0 ? 4 : 17 + 2 * (i - 1)] = vol;
		}
		v[5] = x.price(x.prevClose);
		v[6] = x.price(x.prevClose * 1.1);
		v[7] = x.price(x.prevClose * 0.9);
		v[24] = "0";
		v[25] = String.format("%.2f", x.changeRate());
		for (String s : v)
			b.append(s).append('|');
		return b.toString();
	}

	/**
	 * 428/429/461 ("1", "100", code, "", "", price, side, mode, CREDITTYPE lines): remarks, name, code,
	 * price, two skipped fields, quote cells (461: the maximum in place of the price and what follows), account rows holder|market|maximum|.
	 */
	static void stockInfo(Request q, Reply r, Data d) {
		Map<String, String> c = account(q, r, d);
		if (c == null)
			return;
		Data.Quote x = d.quote(q.p(2));
		if (x == null) {
			r.error("证券代码" + q.p(2) + "不存在");
			return;
		}
		String ct = q.p(8).replaceAll("(?s).*CREDITTYPE=([0-9]*).*", "$1");
		int type = ct.isEmpty() ? 0 : Integer.parseInt(ct);
		double price = q.p(5).isEmpty() ? x.last : Double.parseDouble(q.p(5));
		String side = q.p(6);
		long max = q.cmd == 461 ? qty(c, "surplus", x.code, d)
				: side.startsWith("0") ? (side.equals("0t") ? qty(c, "collateral", x.code, d) : 0) : maximum(c, x.code, type, price, d);
		r.s(type > 0 && type < TYPES.length ? TYPES[type] : "").s("").w(x.name).s(x.code);
		if (q.cmd == 461)
			r.s(Long.toString(max));
		else
			r.s(x.price(x.last)).s("").s("").s(cells(x));
		r.s("1").w(holder(c, x.code, d) + max + "|\r\n");
	}

	/**
	 * 151 ("1", "100", code, mode): the ordinary account's stock info: code, name, code, price, quote
	 * cells, holder rows holder|market|shares held|.
	 */
	static void ordinaryStock(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		Data.Quote x = d.quote(q.p(2));
		if (x == null) {
			r.error("证券代码" + q.p(2) + "不存在");
			return;
		}
		long held = 0;
		for (Map<String, String> p : d.table("positions"))
			if (p.get("customer").equals(c.get("customer")) && p.get("code").equals(x.code))
				held += Long.parseLong(p.get("quantity"));
		r.s(x.code).w(x.name).s(x.code).s(x.price(x.last)).s(cells(x)).s("1").w(holder(c, x.code, d) + held + "|\r\n");
	}

	/** Opens a contract (融资 amount or 融券 shares) and returns its number. */
	static void open(Map<String, String> c, String kind, String code, String amount) {
		contracts.add(row("account", c.get("account"), "no", "H" + (1000 + contracts.size()), "date", now("yyyyMMdd"), "kind", kind, "code", code,
				"amount", amount, "rest", amount));
	}

	/** Pays back open contracts of the kind (oldest first) by that much. */
	static void close(Map<String, String> c, String kind, String code, double much) {
		synchronized (contracts) {
			for (Map<String, String> k : contracts)
				if (much > 0 && k.get("account").equals(c.get("account")) && k.get("kind").equals(kind) && (code == null || k.get("code").equals(code))) {
					double rest = num(k, "rest"), pay = Math.min(rest, much);
					k.put("rest", kind.equals("融资") ? money(rest - pay) : Long.toString((long) (rest - pay)));
					much -= pay;
				}
		}
	}

	/**
	 * 400 (account, code, holder, market, B/S, price, quantity, PRICETYPE/CREDITTYPE lines): stores
	 * the order; it fills at once when the price reaches the last price and then changes cash,
	 * collateral, debts and contracts by its credit type. Body = the answer shown.
	 */
	static void order(Request q, Reply r, Data d) {
		Map<String, String> c = account(q, r, d);
		if (c == null)
			return;
		Data.Quote x = d.quote(q.p(1));
		int type = Integer.parseInt(q.p(7).replaceAll("(?s).*CREDITTYPE=([0-9]+).*", "$1"));
		double price;
		long n;
		try {
			price = Double.parseDouble(q.p(5));
			n = Long.parseLong(q.p(6));
		} catch (NumberFormatException e) {
			r.error("委托价格或数量不正确");
			return;
		}
		if (x == null || n <= 0 || price <= 0) {
			r.error(x == null ? "证券代码" + q.p(1) + "不存在" : "委托价格或数量不正确");
			return;
		}
		if (n > maximum(c, x.code, type, price, d)) {
			r.error(TYPES[type] + "超过可用数量，最多" + maximum(c, x.code, type, price, d) + "股");
			return;
		}
		boolean buy = type == 1 || type == 3 || type == 5;
		boolean filled = buy ? price >= x.last : price <= x.last;
		double fill = filled ? x.last * n : 0;
		String no = Integer.toString(5000 + orders.size());
		orders.add(row("account", c.get("account"), "date", now("yyyyMMdd"), "time", now("HH:mm:ss"), "code", x.code, "name", x.name,
				"side", buy ? "买入" : "卖出", "type", TYPES[type], "price", x.price(price), "quantity", Long.toString(n),
				"filled", filled ? Long.toString(n) : "0", "fillprice", filled ? x.price(x.last) : "", "status", filled ? "已成" : "已报", "no", no,
				"holder", q.p(2)));
		if (filled) {
			switch (type) {
			case 1:
				addCash(c, "cash", -fill, "担保品买入");
				addQty(c, "collateral", x.code, n, d);
				break;
			case 2:
				addCash(c, "cash", fill, "担保品卖出");
				addQty(c, "collateral", x.code, -n, d);
				break;
			case 3:
				addCash(c, "financedebt", fill, null);
				addQty(c, "collateral", x.code, n, d);
				open(c, "融资", x.code, money(fill));
				break;
			case 4:
				addCash(c, "cash", fill, "融券卖出");
				addQty(c, "lendable", x.code, -n, d);
				addQty(c, "short", x.code, n, d);
				open(c, "融券", x.code, Long.toString(n));
				break;
			case 5:
				addCash(c, "cash", -fill, "买券还券");
				addQty(c, "short", x.code, -n, d);
				addQty(c, "lendable", x.code, n, d);
				close(c, "融券", x.code, n);
				break;
			case 6:
				double repay = Math.min(fill, num(c, "financedebt"));
				addQty(c, "collateral", x.code, -n, d);
				addCash(c, "financedebt", -repay, null);
				close(c, "融资", null, repay);
				addCash(c, "cash", fill - repay, "卖券还款");
				break;
			}
		}
		r.body = TYPES[type] + "委托已提交，合同号" + no + (filled ? "，已成交" : "，等待成交");
	}

	/** One table: header and rows, each cell |-ended, rows by \r\n. */
	static String table(String header, List<String[]> rows) {
		StringBuilder b = new StringBuilder(header).append("\r\n");
		for (String[] v : rows) {
			for (String s : v)
				b.append(s).append('|');
			b.append("\r\n");
		}
		return b.toString();
	}

	static List<Map<String, String>> mine(List<Map<String, String>> all, Map<String, String> c) {
		List<Map<String, String>> out = new ArrayList<>();
		synchronized (all) {
			for (Map<String, String> m : all)
				if (m.get("account").equals(c.get("account")))
					out.add(m);
		}
		return out;
	}

	static final String ORDERS = "证券名称|委托价格|买卖方向|委托数量|证券代码|成交数量|信用类型|状态|委托时间|委托日期|合同号|股东代码|可撤|";

	static List<String[]> orderRows(Map<String, String> c, boolean cancellable) {
		List<String[]> rows = new ArrayList<>();
		for (Map<String, String> o : mine(orders, c))
			if (!cancellable || o.get("status").equals("已报"))
				rows.add(new String[] {o.get("name"), o.get("price"), o.get("side"), o.get("quantity"), o.get("code"), o.get("filled"), o.get("type"),
						o.get("status"), o.get("time"), o.get("date"), o.get("no"), o.get("holder"), o.get("status").equals("已报") ? "1" : "0"});
		return rows;
	}

	/**
	 * 404 list (account, start, count): account, contract and cancel columns, count, the orders that
	 * can be cancelled. 401 cancel (account, contract no): marks the order cancelled; empty body and
	 * the list again.
	 */
	static void cancel(Request q, Reply r, Data d) {
		Map<String, String> c = account(q, r, d);
		if (c == null)
			return;
		if (q.cmd == 401) {
			Map<String, String> o = null;
			for (Map<String, String> m : mine(orders, c))
				if (m.get("no").equals(q.p(1)))
					o = m;
			if (o == null || !o.get("status").equals("已报")) {
				r.body = "合同号" + q.p(1) + "的委托不可撤";
				return;
			}
			o.put("status", "已撤");
		} else
			r.s("11").s("10").s("12");
		List<String[]> rows = orderRows(c, true);
		r.tag = "stocknameindex=0\r\npriceindex=1\r\nbuydirectionindex=2\r\namountindex=3\r\nstockindex=4\r\n";
		r.s(Integer.toString(rows.size())).w(table(ORDERS, rows));
	}

	/** The credit account's asset and debt summary row (406, 405) and its column tags. */
	static String[] summary(Map<String, String> c, Data d) {
		double value = 0, shortValue = 0;
		for (Map<String, String> s : d.table("creditstocks"))
			if (s.get("account").equals(c.get("account"))) {
				Data.Quote x = d.quote(s.get("code"));
				if (s.get("kind").equals("collateral"))
					value += x.last * Long.parseLong(s.get("quantity"));
				if (s.get("kind").equals("short"))
					shortValue += x.last * Long.parseLong(s.get("quantity"));
			}
		double cash = num(c, "cash"), debt = num(c, "financedebt"), total = cash + value, owed = debt + shortValue;
		return new String[] {"0", "人民币", money(cash), money(cash), money(Math.max(0, cash - owed)), money(value), money(total), money(debt), money(shortValue),
				money(owed), "0.00", owed == 0 ? "--" : String.format("%.2f%%", total * 100 / owed), money(Math.min(cash, debt)),
				money(num(c, "financelimit") - debt), money(num(c, "lendlimit") - shortValue)};
	}

	/** Queries of the credit account (params differ by page; all rows are answered): count, table, and the columns each page reads. */
	static void query(Request q, Reply r, Data d) {
		Map<String, String> c = account(q, r, d);
		if (c == null)
			return;
		String header;
		List<String[]> rows = new ArrayList<>();
		switch (q.cmd) {
		case 402:
		case 446:
			header = ORDERS;
			rows = orderRows(c, false);
			break;
		case 403:
			header = "证券代码|证券名称|持仓数量|可用数量|成本价|最新价|市值|浮动盈亏|";
			for (Map<String, String> s : mine(d.table("creditstocks"), c))
				if (s.get("kind").equals("collateral") && !s.get("quantity").equals("0")) {
					Data.Quote x = d.quote(s.get("code"));
					long n = Long.parseLong(s.get("quantity"));
					rows.add(new String[] {x.code, x.name, s.get("quantity"), s.get("quantity"), s.get("cost"), x.price(x.last), money(x.last * n),
							money((x.last - num(s, "cost")) * n)});
				}
			r.tag = "stockcodeindex=0\r\nkyindex=3\r\n";
			break;
		case 405:
		case 406:
			header = "币种代码|币种|资金余额|可用资金|可取资金|担保品市值|总资产|融资负债|融券市值|负债总金额|负债利息|维持担保比例|可直接还款|可用融资额度|可用融券额度|";
			rows.add(summary(c, d));
			r.tag = "moneytypeindex=0\r\nmoneynameindex=1\r\nzjkyindex=3\r\nkzcdbindex=4\r\nkyindex=4\r\ndbblindex=11\r\nfzzjeindex=9\r\nfzjeindex=7\r\nfzlxindex=10\r\nzjhkindex=12\r\nrzrqindex=13\r\n";
			break;
		case 407:
			header = "负债类型|证券代码|证券名称|负债数量|负债金额|";
			rows.add(new String[] {"融资负债", "", "", "", c.get("financedebt")});
			for (Map<String, String> s : mine(d.table("creditstocks"), c))
				if (s.get("kind").equals("short") && !s.get("quantity").equals("0")) {
					Data.Quote x = d.quote(s.get("code"));
					rows.add(new String[] {"融券负债", x.code, x.name, s.get("quantity"), money(x.last * Long.parseLong(s.get("quantity")))});
				}
			break;
		case 413:
		case 420:
			openContracts(c, rows, d);
			header = SETTLE;
			break;
		case 408:
		case 445:
			header = "合约编号|开仓日期|合约类型|证券代码|合约数量/金额|未还数量/金额|状态|";
			for (Map<String, String> k : mine(contracts, c)) {
				boolean open = num(k, "rest") > 0;
				if (open == (q.cmd != 445))
					rows.add(new String[] {k.get("no"), k.get("date"), k.get("kind"), k.get("code"), k.get("amount"), k.get("rest"), open ? "未平仓" : "已平仓"});
			}
			break;
		case 411:
		case 463:
			header = "日期|时间|业务名称|发生金额|资金余额|";
			for (Map<String, String> j : mine(journal, c))
				rows.add(new String[] {j.get("date"), j.get("time"), j.get("what"), j.get("amount"), j.get("balance")});
			break;
		case 414: // shares owed (融券负债)
		case 417: // lendable (可融券卖出)
		case 418: // collateral (担保品)
		case 419: // surplus (余券)
			String kind = q.cmd == 414 ? "short" : q.cmd == 417 ? "lendable" : q.cmd == 418 ? "collateral" : "surplus";
			header = "证券代码|证券名称|数量|最新价|市值|";
			for (Map<String, String> s : mine(d.table("creditstocks"), c))
				if (s.get("kind").equals(kind) && !s.get("quantity").equals("0")) {
					Data.Quote x = d.quote(s.get("code"));
					rows.add(new String[] {x.code, x.name, s.get("quantity"), x.price(x.last), money(x.last * Long.parseLong(s.get("quantity")))});
				}
			break;
		case 415: // open 融资 contracts
		case 416: // open 融券 contracts
		case 434: // contracts opened between the dates (all when none)
			header = "合约编号|开仓日期|合约类型|证券代码|合约数量/金额|未还数量/金额|状态|";
			for (Map<String, String> k : mine(contracts, c)) {
				boolean open = num(k, "rest") > 0, dated = q.p(3).isEmpty() || k.get("date").compareTo(q.p(3)) >= 0 && k.get("date").compareTo(q.p(4)) <= 0;
				if (q.cmd == 434 ? dated : open && k.get("kind").equals(q.cmd == 415 ? "融资" : "融券"))
					rows.add(new String[] {k.get("no"), k.get("date"), k.get("kind"), k.get("code"), k.get("amount"), k.get("rest"), open ? "未平仓" : "已平仓"});
			}
			break;
		case 426: // holder accounts of the credit account's customer; then contact and draw index
			header = "股东代码|市场类型|客户姓名|";
			for (Map<String, String> a : d.table("accounts"))
				if (a.get("customer").equals(c.get("customer")))
					rows.add(new String[] {a.get("holder"), a.get("market"), c.get("name")});
			r.s(Integer.toString(rows.size())).w(table(header, rows)).s("0").s("-1");
			return;
		case 442: // limits
		case 462: // maintenance ratio
			String[] v = summary(c, d);
			if (q.cmd == 442) {
				header = "融资额度|已用融资额度|可用融资额度|融券额度|已用融券额度|可用融券额度|";
				rows.add(new String[] {c.get("financelimit"), c.get("financedebt"), v[13], c.get("lendlimit"), v[8], v[14]});
			} else {
				header = "总资产|担保品市值|融资负债|融券市值|负债总金额|维持担保比例|";
				rows.add(new String[] {v[6], v[5], v[7], v[8], v[9], v[11]});
			}
			r.tag = "DBBLIndex=5\r\nFZZJEIndex=4\r\n";
			break;
		case 448: // the credit account
			Map<String, String> bank = d.find("banks", "code", c.get("bank"));
			header = "资金账号|客户姓名|营业部|融资额度|融券额度|存管银行|";
			rows.add(new String[] {c.get("account"), c.get("name"), c.get("branch"), c.get("financelimit"), c.get("lendlimit"), bank == null ? "" : bank.get("name")});
			break;
		default: // 412, 433: fills; 437: the fills of credit buys and short sales
			header = "成交日期|成交时间|证券代码|证券名称|买卖方向|成交价格|成交数量|成交金额|合同号|";
			for (Map<String, String> o : mine(orders, c))
				if (!o.get("filled").equals("0") && (q.cmd != 437 || o.get("type").startsWith("融")))
					rows.add(new String[] {o.get("date"), o.get("time"), o.get("code"), o.get("name"), o.get("side"), o.get("fillprice"), o.get("filled"),
							money(Double.parseDouble(o.get("fillprice")) * Long.parseLong(o.get("filled"))), o.get("no")});
		}
		r.s(Integer.toString(rows.size())).w(table(header, rows));
		if (q.cmd == 413 || q.cmd == 420)
			r.s("6").s("4").s("-1").s("0").s("3").s("0");
	}

	/**
	 * 431 (4028: account, contract no; 4050/4056: account, market, contract no, branch): settles the
	 * chosen open contract, 融资 from cash, 融券 with collateral shares; then the open contracts as 420.
	 */
	static void settle(Request q, Reply r, Data d) {
		Map<String, String> c = account(q, r, d), k = null;
		if (c == null)
			return;
		for (Map<String, String> m : mine(contracts, c))
			if (m.get("no").equals(q.p(1)) || m.get("no").equals(q.p(2)))
				k = m;
		if (k == null || num(k, "rest") <= 0) {
			r.error("合约" + (k == null ? q.p(1) : k.get("no")) + "已了结或不存在");
			return;
		}
		double rest = num(k, "rest");
		boolean finance = k.get("kind").equals("融资");
		if (finance ? rest > num(c, "cash") : rest > qty(c, "collateral", k.get("code"), d)) {
			r.error((finance ? "可用资金不足，需" + money(rest) + "元" : "担保品" + k.get("code") + "不足" + (long) rest + "股") + "，不能了结合约" + k.get("no"));
			return;
		}
		if (finance) {
			addCash(c, "cash", -rest, "合约还款");
			addCash(c, "financedebt", -rest, null);
		} else {
			addQty(c, "collateral", k.get("code"), (long) -rest, d);
			addQty(c, "short", k.get("code"), (long) -rest, d);
			addQty(c, "lendable", k.get("code"), (long) rest, d);
		}
		k.put("rest", finance ? "0.00" : "0");
		List<String[]> rows = new ArrayList<>();
		openContracts(c, rows, d);
		r.s(Integer.toString(rows.size())).w(table(SETTLE, rows));
	}

	/** The open contracts as 413/420 list them: name, rest, kind and amount first, as the 431 confirmation reads them; then the contract no. */
	static final String SETTLE = "证券名称|未还数量/金额|合约类型|合约数量/金额|合约编号|开仓日期|状态|证券代码|";

	static void openContracts(Map<String, String> c, List<String[]> rows, Data d) {
		for (Map<String, String> k : mine(contracts, c))
			if (num(k, "rest") > 0)
				rows.add(new String[] {d.quote(k.get("code")).name, k.get("rest"), k.get("kind"), k.get("amount"), k.get("no"), k.get("date"), "未平仓", k.get("code")});
	}

	/** 421 (account, amount, MONEYTYPE line): pays the financing debt from cash; body = the answer shown. */
	static void repay(Request q, Reply r, Data d) {
		Map<String, String> c = account(q, r, d);
		if (c == null)
			return;
		double a;
		try {
			a = Double.parseDouble(q.p(1));
		} catch (NumberFormatException e) {
			a = 0;
		}
		if (a <= 0 || a > num(c, "cash") || a > num(c, "financedebt")) {
			r.error("还款金额须大于0，且不超过可用资金" + c.get("cash") + "元和融资负债" + c.get("financedebt") + "元");
			return;
		}
		addCash(c, "cash", -a, "直接还款");
		addCash(c, "financedebt", -a, null);
		close(c, "融资", null, a);
		r.body = "还款成功，还款" + money(a) + "元，剩余融资负债" + c.get("financedebt") + "元";
	}

	/** 422 (account, code, holder, market, quantity): repays shares owed with collateral shares. */
	static void repayStock(Request q, Reply r, Data d) {
		Map<String, String> c = account(q, r, d);
		if (c == null)
			return;
		long n = q.p(4).matches("[0-9]+") ? Long.parseLong(q.p(4)) : 0;
		if (n <= 0 || n > maximum(c, q.p(1), 0, 0, d)) {
			r.error("还券数量须大于0，且不超过" + maximum(c, q.p(1), 0, 0, d) + "股");
			return;
		}
		addQty(c, "collateral", q.p(1), -n, d);
		addQty(c, "short", q.p(1), -n, d);
		addQty(c, "lendable", q.p(1), n, d);
		close(c, "融券", q.p(1), n);
		r.body = "现券还券成功，归还" + q.p(1) + "共" + n + "股";
	}

	/**
	 * 430 (account, code, holder, market, "1" ordinary->credit / "2" credit->ordinary, quantity,
	 * ordinary account, ordinary holder): moves shares between the ordinary positions and the collateral.
	 */
	static void collateralTransfer(Request q, Reply r, Data d) {
		Map<String, String> c = account(q, r, d);
		if (c == null)
			return;
		long n = q.p(5).matches("[0-9]+") ? Long.parseLong(q.p(5)) : 0;
		Map<String, String> p = null;
		for (Map<String, String> x : d.table("positions"))
			if (x.get("customer").equals(c.get("customer")) && x.get("code").equals(q.p(1)))
				p = x;
		boolean in = q.p(4).equals("1");
		long have = in ? (p == null ? 0 : Long.parseLong(p.get("quantity"))) : qty(c, "collateral", q.p(1), d);
		if (n <= 0 || n > have) {
			r.error("划转数量须大于0，且不超过" + have + "股");
			return;
		}
		if (p == null) {
			p = row("customer", c.get("customer"), "code", q.p(1), "quantity", "0", "cost", stock(c, "collateral", q.p(1), d).get("cost"));
			d.table("positions").add(p);
		}
		p.put("quantity", Long.toString(Long.parseLong(p.get("quantity")) + (in ? -n : n)));
		addQty(c, "collateral", q.p(1), in ? n : -n, d);
		r.body = "担保品划转成功，" + (in ? "转入信用账户" : "转回普通账户") + q.p(1) + "共" + n + "股";
	}

	/** 460 (account, code, holder, market, "", "", quantity): moves surplus shares into the collateral. */
	static void surplusTransfer(Request q, Reply r, Data d) {
		Map<String, String> c = account(q, r, d);
		if (c == null)
			return;
		long n = q.p(6).matches("[0-9]+") ? Long.parseLong(q.p(6)) : 0, have = qty(c, "surplus", q.p(1), d);
		if (n <= 0 || n > have) {
			r.error("划转数量须大于0，且不超过余券" + have + "股");
			return;
		}
		addQty(c, "surplus", q.p(1), -n, d);
		addQty(c, "collateral", q.p(1), n, d);
		r.body = "余券划转成功，" + q.p(1) + "共" + n + "股转入担保品";
	}

	/** 425 (account, fund password, bank password, bank code, "0" bank->credit / "1" credit->bank, amount). */
	static void bankTransfer(Request q, Reply r, Data d) {
		Map<String, String> c = account(q, r, d);
		if (c == null)
			return;
		boolean in = q.p(4).equals("0");
		if (!q.p(1).equals(c.get("bankpassword")) && !q.p(1).equals(c.get("password"))) {
			r.error("密码错误，请重新输入");
			return;
		}
		double a = q.p(5).matches("[0-9]+(\\.[0-9]*)?") ? Double.parseDouble(q.p(5)) : 0;
		double have = in ? num(c, "bankbalance") : Double.parseDouble(summary(c, d)[4]);
		if (a <= 0 || a > have) {
			r.error("转账金额须大于0，且不超过" + (in ? "银行余额" : "可取资金") + money(have) + "元");
			return;
		}
		addCash(c, "bankbalance", in ? -a : a, null);
		addCash(c, "cash", in ? a : -a, in ? "银行转证券" : "证券转银行");
		r.body = (in ? "银行转证券" : "证券转银行") + "成功，金额" + money(a) + "元";
	}

	/** 427 (account, mode, bank code): the bank balance, as the body. */
	static void bankBalance(Request q, Reply r, Data d) {
		Map<String, String> c = account(q, r, d);
		if (c == null)
			return;
		Map<String, String> b = d.find("banks", "code", q.p(2));
		r.body = (b == null ? "" : b.get("name")) + "余额：" + c.get("bankbalance") + "元";
	}

	/** 432 (account, old, new, password type): changes the credit account's password. */
	static void password(Request q, Reply r, Data d) {
		Map<String, String> c = account(q, r, d);
		if (c == null)
			return;
		String col = "password";
		if (!c.get(col).equals(q.p(1))) {
			r.error("原密码错误，请重新输入");
			return;
		}
		c.put(col, q.p(2));
		r.body = "密码修改成功，请重新登录融资融券";
	}
}
