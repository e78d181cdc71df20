/*
 * Stand-in for the broker's server: stock orders (150/151 stock info, 110 order, 152/113 lists,
 * 120 cancel) and the trade queries (114, 116, 117, 122, 127, 341; by date 115, 121, 123, 125),
 * answered from the customer's cash (customers.txt), positions (positions.txt) and orders (orders.txt).
 */
package stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static stubserver.Commands.TRADE;

final class OrderCommands {
	private static final String ORDER_HEADER = "证券名称|状态|买卖|委托价格|委托数量|成交数量|委托时间|证券代码|合同号|股东帐号|可撤|";
	private static final String[] STATUS = { "未成交", "已成交", "已撤单" };

	static void install() {
		Commands.add(TRADE, 150, OrderCommands::stockInfo);
		Commands.add(TRADE, 151, OrderCommands::stockInfo);
		Commands.add(TRADE, 110, OrderCommands::order);
		Commands.add(TRADE, 152, OrderCommands::orders);
		Commands.add(TRADE, 113, OrderCommands::orders);
		Commands.add(TRADE, 120, OrderCommands::cancel);
		Commands.add(TRADE, 122, OrderCommands::orders);
		Commands.add(TRADE, 114, OrderCommands::fills);
		Commands.add(TRADE, 115, OrderCommands::fills);
		Commands.add(TRADE, 121, OrderCommands::fills);
		Commands.add(TRADE, 125, OrderCommands::fills);
		Commands.add(TRADE, 123, OrderCommands::allotments);
		Commands.add(TRADE, 116, OrderCommands::funds);
		Commands.add(TRADE, 341, OrderCommands::funds);
		Commands.add(TRADE, 117, OrderCommands::positions);
		Commands.add(TRADE, 127, OrderCommands::holders);
	}

	static String today() {
		return LocalDateTime.now().format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	static double num(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	static String money(double v) {
		return String.format("%.2f", v);
	}

	/** The holder account type of a stock: Shanghai (types 16-31) or Shenzhen. */
	static String market(Data.Quote q) {
		return q.type >> 4 == 1 ? "SHACCOUNT" : "SZACCOUNT";
	}

	static Map<String, String> holder(Data d, String customer, String market) {
		for (Map<String, String> a : d.table("accounts"))
			if (a.get("customer").equals(customer) && a.get("market").equals(market))
				return a;
		return null;
	}

	static Map<String, String> position(Data d, String customer, String code) {
		for (Map<String, String> p : d.table("positions"))
			if (p.get("customer").equals(customer) && p.get("code").equals(code))
				return p;
		return null;
	}

	static List<Map<String, String>> ordersOf(Data d, String customer) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> o : d.table("orders"))
			if (o.get("customer").equals(customer))
				out.add(o);
		return out;
	}

	/** Cash less what open buy orders hold back. */
	static double availableCash(Data d, Map<String, String> c) {
		double cash = num(c.get("cash"));
		for (Map<String, String> o : ordersOf(d, c.get("customer")))
			if (o.get("status").equals("0") && o.get("side").equals("B"))
				cash -= num(o.get("price")) * num(o.get("quantity"));
		return cash;
	}

	/** Shares held less what open sell orders hold back. */
	static long availableShares(Data d, String customer, String code) {
		Map<String, String> p = position(d, customer, code);
		long n = p == null ? 0 : (long) num(p.get("quantity"));
		for (Map<String, String> o : ordersOf(d, customer))
			if (o.get("status").equals("0") && o.get("side").equals("S") && o.get("code").equals(code))
				n -= (long) num(o.get("quantity"));
		return n;
	}

	static double limit(Data.Quote q, double rate) {
		return Math.round(q.prevClose * rate * 100) / 100.0;
	}

	/** Price levels (price -> quantity) of the open orders of one side, best first. */
	static List<String> book(Data d, String code, String side) {
		TreeMap<Double, Long> levels = new TreeMap<>();
		for (Map<String, String> o : d.table("orders"))
			if (o.get("status").equals("0") && o.get("side").equals(side) && o.get("code").equals(code))
				levels.merge(num(o.get("price")), (long) num(o.get("quantity")), Long::sum);
		List<String> out = new ArrayList<>();
		for (Map.Entry<Double, Long> e : (side.equals("B") ? levels.descendingMap() : levels).entrySet()) {
			out.add(money(e.getKey()));
			out.add(Long.toString(e.getValue() / 100));
		}
		while (out.size() < 10)
			out.add("");
		return out;
	}

	/**
	 * 150 buy / 151 sell ("1", "100", code, "1"[, "1"]): code, name, code, order price (the last
	 * price), quote cells, the holder account of the stock's market (holder|market|most that can
	 * be bought or sold|), for 150 a status 0 and the available cash shown with the confirmation.
	 */
	static void stockInfo(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		Data.Quote s = d.quote(q.p(2));
		if (s == null || s.type == 16 || s.type == 32) {
			r.error("证券代码" + q.p(2) + "不存在");
			return;
		}
		List<String> bids = book(d, s.code, "B"), asks = book(d, s.code, "S");
		String[] cells = new String[26];
		cells[0] = Long.toString(s.volume / 100);
		cells[1] = bids.get(0);
		cells[2] = bids.get(1);
		cells[3] = asks.get(0);
		cells[4] = asks.get(1);
		cells[5] = s.price(s.prevClose);
		cells[6] = s.price(limit(s, 1.1));
		cells[7] = s.price(limit(s, 0.9));
		for (int i = 0; i < 8; i++) {
			cells[8 + i] = bids.get(2 + i);
			cells[16 + i] = asks.get(2 + i);
		}
		cells[24] = "";
		cells[25] = String.format("%.2f%%", s.changeRate());
		String market = market(s);
		Map<String, String> h = holder(d, c.get("customer"), market);
		double cash = availableCash(d, c);
		long most = q.cmd == 150 ? (long) (cash / s.last / 100) * 100 : availableShares(d, c.get("customer"), s.code);
		r.s(s.code).w(s.name).s(s.code).s(s.price(s.last)).s(String.join("|", cells));
		if (h == null)
			r.s("0").w("");
		else
			r.s("1").w(h.get("holder") + "|" + market + "|" + most + "|\r\n");
		if (q.cmd == 150)
			r.s("0").w("可用资金" + money(cash) + "元，最多可买" + most + "股");
	}

	/**
	 * 110 (market, holder, code, price, quantity, B/S[, "1"]): checks and stores the order; it
	 * fills at once at the last price when the limit allows (a buy at or above it, a sell at or
	 * below), changing cash and position. Body = the answer shown.
	 */
	static void order(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		String customer = c.get("customer"), side = q.p(5);
		Data.Quote s = d.quote(q.p(2));
		Map<String, String> h = s == null ? null : holder(d, customer, market(s));
		double price = num(q.p(3));
		long quantity = (long) num(q.p(4));
		if (s == null || h == null || !h.get("holder").equals(q.p(1))) {
			r.error("证券代码" + q.p(2) + "不存在或股东帐号不符");
			return;
		}
		if (price <= 0 || price > limit(s, 1.1) + 1e-6 || price < limit(s, 0.9) - 1e-6) {
			r.error("委托价格超出涨跌停范围（" + s.price(limit(s, 0.9)) + "-" + s.price(limit(s, 1.1)) + "）");
			return;
		}
		if (quantity <= 0 || (side.equals("B") && quantity % 100 != 0)) {
			r.error("委托数量错误，买入数量须为100股的整数倍");
			return;
		}
		if (side.equals("B") && price * quantity > availableCash(d, c) + 1e-6) {
			r.error("可用资金不足，可用" + money(availableCash(d, c)) + "元");
			return;
		}
		if (side.equals("S") && quantity > availableShares(d, customer, s.code)) {
			r.error("可卖数量不足，可卖" + availableShares(d, customer, s.code) + "股");
			return;
		}
		int contract = 0;
		for (Map<String, String> o : d.table("orders"))
			contract = Math.max(contract, (int) num(o.get("contract")));
		LocalDateTime now = LocalDateTime.now();
		Map<String, String> o = new LinkedHashMap<>();
		o.put("customer", customer);
		o.put("contract", Integer.toString(++contract));
		o.put("date", now.format(DateTimeFormatter.BASIC_ISO_DATE));
		o.put("time", now.format(DateTimeFormatter.ofPattern("HHmmss")));
		o.put("code", s.code);
		o.put("side", side);
		o.put("price", s.price(price));
		o.put("quantity", Long.toString(quantity));
		o.put("fillprice", "");
		o.put("status", "0");
		o.put("holder", h.get("holder"));
		d.table("orders").add(o);
		boolean fills = side.equals("B") ? price >= s.last - 1e-6 : price <= s.last + 1e-6;
		if (fills)
			fill(d, c, o, s);
		r.body = "委托已受理，合同号：" + contract + (fills ? "，已成交，成交价" + s.price(s.last) : "，等待成交");
	}

	/** Fills an order at the last price: cash and position change, the position's cost follows the buys. */
	static void fill(Data d, Map<String, String> c, Map<String, String> o, Data.Quote s) {
		long n = (long) num(o.get("quantity"));
		boolean buy = o.get("side").equals("B");
		o.put("fillprice", s.price(s.last));
		o.put("status", "1");
		c.put("cash", money(num(c.get("cash")) + (buy ? -1 : 1) * s.last * n));
		Map<String, String> p = position(d, c.get("customer"), s.code);
		if (p == null) {
			p = new LinkedHashMap<>();
			p.put("customer", c.get("customer"));
			p.put("code", s.code);
			p.put("quantity", "0");
			p.put("cost", "0");
			d.table("positions").add(p);
		}
		long held = (long) num(p.get("quantity")), now = held + (buy ? n : -n);
		if (buy)
			p.put("cost", money((num(p.get("cost")) * held + s.last * n) / now));
		p.put("quantity", Long.toString(now));
		if (now == 0)
			d.table("positions").remove(p);
	}

	static String name(Data d, String code) {
		Map<String, String> s = d.find("stocks", "code", code);
		return s == null ? "" : s.get("name");
	}

	static String time(String t) {
		return t.length() == 6 ? t.substring(0, 2) + ":" + t.substring(2, 4) + ":" + t.substring(4) : t;
	}

	/** The page asked for (params pageStep: 0 = first with the header, else the 1-based first row; pageSize): s:int total, w table. */
	static void page(Reply r, String header, List<String> rows, String step, String size) {
		int first = Math.max(1, (int) num(step)), count = Math.max(1, (int) num(size));
		StringBuilder t = new StringBuilder(num(step) <= 0 ? header + "\r\n" : "");
		for (int i = first - 1; i < rows.size() && i < first - 1 + count; i++)
			t.append(rows.get(i)).append("\r\n");
		r.s(Integer.toString(rows.size())).w(t.toString());
	}

	/**
	 * 152 (2105, today's orders), 113 (2108, the open ones), 122 (2126, today's orders): for
	 * 152/113 first the stock, account, contract and cancellable columns and the tag of the
	 * cancel dialog's columns; then the page; 122 ends with the contract and cancellable columns.
	 */
	static void orders(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		if (q.cmd != 122) {
			r.s("7").s("9").s("8").s("10");
			r.tag = "stocknameindex=0\r\npriceindex=3\r\nbuydirectionindex=2\r\namountindex=4\r\n";
		}
		orderPage(q, r, d, c.get("customer"));
		if (q.cmd == 122)
			r.s("8").s("10");
	}

	static void orderPage(Request q, Reply r, Data d, String customer) {
		List<String> rows = new ArrayList<>();
		String today = today();
		for (Map<String, String> o : ordersOf(d, customer)) {
			boolean open = o.get("status").equals("0");
			if (!o.get("date").equals(today) || (q.cmd == 113 && !open))
				continue;
			rows.add(name(d, o.get("code")) + "|" + STATUS[(int) num(o.get("status"))] + "|" + (o.get("side").equals("B") ? "买入" : "卖出") + "|"
					+ o.get("price") + "|" + o.get("quantity") + "|" + (o.get("status").equals("1") ? o.get("quantity") : "0") + "|"
					+ time(o.get("time")) + "|" + o.get("code") + "|" + o.get("contract") + "|" + o.get("holder") + "|" + (open ? "可撤" : "不可撤") + "|");
		}
		page(r, ORDER_HEADER, rows, q.p(0), q.p(1));
	}

	/** 120 (pageStep, pageSize, ",holder,contract;"): cancels an open order; empty body + today's orders, or the reason in the body. */
	static void cancel(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		String[] id = q.p(2).replace(";", "").split(",", -1);
		Map<String, String> found = null;
		for (Map<String, String> o : ordersOf(d, c.get("customer")))
			if (id.length == 3 && o.get("holder").equals(id[1]) && o.get("contract").equals(id[2]))
				found = o;
		if (found == null || !found.get("status").equals("0")) {
			r.body = found == null ? "没有找到该委托" : "该委托" + STATUS[(int) num(found.get("status"))] + "，不能撤单";
			return;
		}
		found.put("status", "2");
		orderPage(q, r, d, c.get("customer"));
	}

	/**
	 * Fills: 114 (2109, today's; contract column first), by date (pageStep, pageSize, begin,
	 * end yyyyMMdd) 115 (2121 history), 121 (2124 settlement slips), 125 (2123 cash movements);
	 * those end with the contract and cancellable columns.
	 */
	static void fills(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		String begin = q.cmd == 114 ? today() : q.p(2), end = q.cmd == 114 ? today() : q.p(3);
		String header = q.cmd == 114 ? "成交时间|证券代码|证券名称|买卖|成交价格|成交数量|成交金额|合同号|"
				: q.cmd == 115 ? "成交日期|证券代码|证券名称|买卖|成交价格|成交数量|成交金额|合同号|"
				: q.cmd == 121 ? "交割日期|证券代码|证券名称|买卖|成交价格|成交数量|成交金额|清算金额|合同号|"
				: "日期|业务名称|证券代码|证券名称|成交数量|成交价格|发生金额|合同号|";
		List<String> rows = new ArrayList<>();
		for (Map<String, String> o : ordersOf(d, c.get("customer"))) {
			String date = o.get("date");
			if (!o.get("status").equals("1") || date.compareTo(begin) < 0 || date.compareTo(end) > 0)
				continue;
			boolean buy = o.get("side").equals("B");
			double amount = num(o.get("fillprice")) * num(o.get("quantity"));
			String code = o.get("code"), n = name(d, code), dir = buy ? "买入" : "卖出";
			if (q.cmd == 125)
				rows.add(date + "|证券" + dir + "|" + code + "|" + n + "|" + o.get("quantity") + "|" + o.get("fillprice") + "|"
						+ money(buy ? -amount : amount) + "|" + o.get("contract") + "|");
			else
				rows.add((q.cmd == 114 ? time(o.get("time")) : date) + "|" + code + "|" + n + "|" + dir + "|" + o.get("fillprice") + "|"
						+ o.get("quantity") + "|" + money(amount) + "|" + (q.cmd == 121 ? money(buy ? -amount : amount) + "|" : "")
						+ o.get("contract") + "|");
		}
		if (q.cmd == 114)
			r.s(Integer.toString(header.split("\\|").length - 1));
		page(r, header, rows, q.p(0), q.p(1));
		if (q.cmd != 114)
			r.s(Integer.toString(header.split("\\|").length - 1)).s("-1");
	}

	/** 123 (2125, pageStep, pageSize, begin, end): allotment numbers of new-issue subscriptions; the stub takes none, so the list is empty. */
	static void allotments(Request q, Reply r, Data d) {
		if (TradeCommands.customer(q, r, d) == null)
			return;
		page(r, "配号日期|证券代码|证券名称|起始配号|配号数量|", new ArrayList<>(), q.p(0), q.p(1));
		r.s("-1").s("-1");
	}

	/**
	 * 116 (2106 funds; TransferView) and 341 (2137): the fund account's balance, available cash,
	 * cash held by open buys, market value of the positions and total; then s:int -1 and the
	 * available column (TransferView reads it from row 0).
	 */
	static void funds(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		double cash = num(c.get("cash")), available = availableCash(d, c), value = 0;
		for (Map<String, String> p : d.table("positions"))
			if (p.get("customer").equals(c.get("customer")))
				value += num(p.get("quantity")) * d.quote(p.get("code")).last;
		List<String> rows = new ArrayList<>();
		rows.add("人民币|" + money(cash) + "|" + money(available) + "|" + money(cash - available) + "|" + money(value) + "|"
				+ money(cash + value) + "|" + c.get("fundaccount") + "|");
		page(r, "币种|资金余额|可用资金|冻结资金|股票市值|总资产|资金帐号|", rows, q.p(0), q.p(1));
		r.s("-1").s("2");
	}

	/** 117 (2107/2146): stock and account columns, the positions page at current prices; tag ykindex = the profit column. */
	static void positions(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		List<String> rows = new ArrayList<>();
		for (Map<String, String> p : d.table("positions")) {
			if (!p.get("customer").equals(c.get("customer")))
				continue;
			Data.Quote s = d.quote(p.get("code"));
			double n = num(p.get("quantity"));
			Map<String, String> h = holder(d, c.get("customer"), market(s));
			rows.add(s.code + "|" + s.name + "|" + p.get("quantity") + "|" + availableShares(d, c.get("customer"), s.code) + "|" + p.get("cost")
					+ "|" + s.price(s.last) + "|" + money(n * s.last) + "|" + money(n * (s.last - num(p.get("cost")))) + "|"
					+ (h == null ? "" : h.get("holder")) + "|");
		}
		r.s("0").s("8");
		r.tag = "ykindex=7\r\n";
		page(r, "证券代码|证券名称|股票余额|可卖数量|成本价|当前价|市值|浮动盈亏|股东帐号|", rows, q.p(0), q.p(1));
	}

	/** 127 (2132: customer, fund account, branch, market, pageStep, pageSize, ...): the customer's holder accounts. */
	static void holders(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		List<String> rows = new ArrayList<>();
		for (Map<String, String> a : d.table("accounts"))
			if (a.get("customer").equals(c.get("customer")))
				rows.add(a.get("holder") + "|" + (a.get("market").equals("SHACCOUNT") ? "上海A股" : "深圳A股") + "|" + c.get("name") + "|"
						+ c.get("fundaccount") + "|");
		page(r, "股东帐号|市场|客户姓名|资金帐号|", rows, q.p(4), q.p(5));
		r.s("-1").s("-1");
	}
}
