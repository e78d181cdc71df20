/*
 * Stand-in for the broker's server: three-board trading (150/151 for three-board codes, 178
 * order, 179 orders, 198 cancel, 199 declarations in the market), from boardstocks.txt,
 * boardquotes.txt, boardorders.txt and boardpositions.txt; quote repo (380 products, 382 order,
 * 383-385 cancel/stop renewal/early buyback/booking, 387-394 lists), from repoproducts.txt and
 * repocontracts.txt; cash management contracts (571), from xjlccontracts.txt.
 */
package stubserver;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Commands.TRADE;

final class BoardCommands {
	private static final String[] STATUS = { "未成交", "已成交", "已撤单" }, KIND = { "意向", "定价", "确认" };

	static void install() {
		// 150/151 of other codes go on to the stock orders' command, when one is installed first.
		Commands.Command buy = Commands.find(TRADE, 150), sell = Commands.find(TRADE, 151);
		Commands.add(TRADE, 150, (q, r, d) -> stockInfo(q, r, d, buy));
		Commands.add(TRADE, 151, (q, r, d) -> stockInfo(q, r, d, sell));
		Commands.add(TRADE, 178, BoardCommands::order);
		Commands.add(TRADE, 179, BoardCommands::orders);
		Commands.add(TRADE, 198, BoardCommands::cancel);
		Commands.add(TRADE, 199, BoardCommands::declarations);
		Commands.add(TRADE, 380, BoardCommands::repoProducts);
		Commands.add(TRADE, 382, BoardCommands::repoOrder);
		for (int cmd : new int[] { 383, 384, 385 })
			Commands.add(TRADE, cmd, BoardCommands::repoAction);
		for (int cmd = 387; cmd <= 394; cmd++)
			Commands.add(TRADE, cmd, BoardCommands::repoList);
		Commands.add(TRADE, 571, BoardCommands::cashContracts);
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

	static String today() {
		return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	/** The customer's holder account of a market, or null. */
	static String holder(Data d, String customer, String market) {
		for (Map<String, String> a : d.table("accounts"))
			if (a.get("customer").equals(customer) && a.get("market").equals(market))
				return a.get("holder");
		return null;
	}

	/** The page asked for (pageStep: 0 = first, with the header; else the 1-based first row): s:int total, w table. */
	static void page(Reply r, String header, List<String> rows, String step, String size) {
		if (rows.isEmpty()) {
			// No records: a one-column table of two rows, which the list pages show as a notice.
			r.s("1").w("提示|\r\n没有相应的记录|\r\n");
			return;
		}
		int first = Math.max(1, (int) num(step)), count = Math.max(1, (int) num(size));
		StringBuilder t = new StringBuilder(num(step) <= 0 ? header + "\r\n" : "");
		for (int i = first - 1; i < rows.size() && i < first - 1 + count; i++)
			t.append(rows.get(i)).append("\r\n");
		r.s(Integer.toString(rows.size())).w(t.toString());
	}

	/** The value of KEY in a "\r\nKEY=value\r\n" parameter, "" when absent. */
	static String line(String block, String key) {
		for (String l : block.split("\r\n"))
			if (l.startsWith(key + "="))
				return l.substring(key.length() + 1);
		return "";
	}

	static long held(Data d, String customer, String code) {
		Map<String, String> p = position(d, customer, code);
		long n = p == null ? 0 : (long) num(p.get("quantity"));
		for (Map<String, String> o : d.table("boardorders"))
			if (o.get("customer").equals(customer) && o.get("status").equals("0") && o.get("side").equals("S") && o.get("code").equals(code))
				n -= (long) num(o.get("quantity"));
		return n;
	}

	static Map<String, String> position(Data d, String customer, String code) {
		for (Map<String, String> p : d.table("boardpositions"))
			if (p.get("customer").equals(customer) && p.get("code").equals(code))
				return p;
		return null;
	}

	/** Cash less what open three-board buys hold back. */
	static double cash(Data d, Map<String, String> c) {
		double cash = num(c.get("cash"));
		for (Map<String, String> o : d.table("boardorders"))
			if (o.get("customer").equals(c.get("customer")) && o.get("status").equals("0") && o.get("side").equals("B"))
				cash -= num(o.get("price")) * num(o.get("quantity"));
		return cash;
	}

	/**
	 * 150 buy / 151 sell ("1", "100", code, "1"[, "1"]) of a three-board code: code, name, code,
	 * last price, quote cells (best 定价 declarations as bid/ask 1), the Shenzhen holder account
	 * (holder|market|most|), for 150 a status and the available cash.
	 */
	static void stockInfo(Request q, Reply r, Data d, Commands.Command other) throws Exception {
		Map<String, String> s = d.find("boardstocks", "code", q.p(2));
		if (s == null && other != null) {
			other.run(q, r, d);
			return;
		}
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		if (s == null) {
			r.error("证券代码" + q.p(2) + "不存在");
			return;
		}
		String[] cells = new String[26];
		java.util.Arrays.fill(cells, "");
		cells[0] = Long.toString((long) num(s.get("volume")) / 100);
		for (Map<String, String> x : d.table("boardquotes"))
			if (x.get("code").equals(s.get("code")) && x.get("type").startsWith("O")) {
				int i = x.get("type").equals("OB") ? 1 : 3;
				cells[i] = x.get("price");
				cells[i + 1] = Long.toString((long) num(x.get("quantity")) / 100);
			}
		cells[5] = s.get("prevclose");
		double last = num(s.get("last")), prev = num(s.get("prevclose"));
		cells[25] = String.format("%.2f%%", (last - prev) * 100 / prev);
		String h = holder(d, c.get("customer"), "SZACCOUNT");
		double cash = cash(d, c);
		long most = q.cmd == 150 ? (long) (cash / last / 1000) * 1000 : held(d, c.get("customer"), s.get("code"));
		r.s(s.get("code")).w(s.get("name")).s(s.get("code")).s(s.get("last")).s(String.join("|", cells));
		if (h == null)
			r.s("0").w("");
		else
			r.s("1").w(h + "|SZACCOUNT|" + most + "|\r\n");
		if (q.cmd == 150)
			r.s("0").w("可用资金" + money(cash) + "元，最多可买" + most + "股");
	}

	/**
	 * 178 (market, holder, code, price, quantity, B/S, "\r\nPRICETYPE=a|b|c\r\n[OPPOSEATNO=..\r\n
	 * CONFERNO=..\r\n]"): 意向 (a) and 定价 (b) orders stay open as declarations in the market;
	 * a 确认 (c) order fills against the declaration of that number and seat, at its price.
	 */
	static void order(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		String customer = c.get("customer"), side = q.p(5), type = line(q.p(6), "PRICETYPE");
		Map<String, String> s = d.find("boardstocks", "code", q.p(2));
		double price = num(q.p(3));
		long quantity = (long) num(q.p(4));
		if (s == null || !q.p(1).equals(holder(d, customer, "SZACCOUNT"))) {
			r.error("证券代码" + q.p(2) + "不是三板股票或股东帐号不符");
			return;
		}
		if (price <= 0 || quantity <= 0 || quantity % 1000 != 0) {
			r.error("委托价格或数量错误，三板委托数量须为1000股的整数倍");
			return;
		}
		Map<String, String> match = null;
		if (type.equals("c")) {
			for (Map<String, String> x : d.table("boardquotes"))
				if (x.get("conferno").equals(line(q.p(6), "CONFERNO")) && x.get("seat").equals(line(q.p(6), "OPPOSEATNO")))
					match = x;
			if (match == null || match.get("type").endsWith(side) || match.get("customer").equals(customer)) {
				r.error("没有可与之成交的对手申报（约定序号、对手席位或买卖方向不符）");
				return;
			}
			if (Math.abs(num(match.get("price")) - price) > 1e-6 || quantity > num(match.get("quantity"))) {
				r.error("确认价格须为申报价格" + match.get("price") + "，数量不超过" + match.get("quantity"));
				return;
			}
		} else if (!type.equals("a") && !type.equals("b")) {
			r.error("委托类别错误");
			return;
		}
		if (side.equals("B") && price * quantity > cash(d, c) + 1e-6) {
			r.error("可用资金不足，可用" + money(cash(d, c)) + "元");
			return;
		}
		if (side.equals("S") && quantity > held(d, customer, s.get("code"))) {
			r.error("可卖数量不足，可卖" + held(d, customer, s.get("code")) + "股");
			return;
		}
		int contract = 0, conferno = 0;
		for (Map<String, String> o : d.table("boardorders"))
			contract = Math.max(contract, (int) num(o.get("contract")));
		for (Map<String, String> x : d.table("boardquotes"))
			conferno = Math.max(conferno, (int) num(x.get("conferno")));
		Map<String, String> o = new LinkedHashMap<>();
		o.put("customer", customer);
		o.put("contract", Integer.toString(++contract));
		o.put("date", today());
		o.put("code", s.get("code"));
		o.put("side", side);
		o.put("pricetype", type);
		o.put("price", money(price));
		o.put("quantity", Long.toString(quantity));
		o.put("conferno", match == null ? Integer.toString(++conferno) : match.get("conferno"));
		o.put("holder", q.p(1));
		o.put("status", "0");
		d.table("boardorders").add(o);
		if (match != null) {
			fill(d, c, o);
			match.put("quantity", Long.toString((long) num(match.get("quantity")) - quantity));
			if (num(match.get("quantity")) <= 0)
				d.table("boardquotes").remove(match);
			r.body = "成交确认已受理，合同号：" + contract + "，已成交" + quantity + "股，成交价" + money(price);
			return;
		}
		Map<String, String> x = new LinkedHashMap<>();
		x.put("conferno", o.get("conferno"));
		x.put("seat", d.setting("boardseat"));
		x.put("code", s.get("code"));
		x.put("type", (type.equals("a") ? "H" : "O") + side);
		x.put("price", money(price));
		x.put("quantity", Long.toString(quantity));
		x.put("customer", customer);
		x.put("contract", o.get("contract"));
		d.table("boardquotes").add(x);
		r.body = "委托已受理，合同号：" + contract + "，约定号：" + o.get("conferno") + "，席位：" + d.setting("boardseat");
	}

	/** Fills an order at its price: cash and three-board holding change. */
	static void fill(Data d, Map<String, String> c, Map<String, String> o) {
		long n = (long) num(o.get("quantity"));
		boolean buy = o.get("side").equals("B");
		o.put("status", "1");
		c.put("cash", money(num(c.get("cash")) + (buy ? -1 : 1) * num(o.get("price")) * n));
		Map<String, String> p = position(d, c.get("customer"), o.get("code"));
		if (p == null) {
			p = new LinkedHashMap<>();
			p.put("customer", c.get("customer"));
			p.put("code", o.get("code"));
			p.put("quantity", "0");
			d.table("boardpositions").add(p);
		}
		p.put("quantity", Long.toString((long) num(p.get("quantity")) + (buy ? n : -n)));
	}

	/** Today's three-board orders: all (action_in=1) or the open ones (0); columns name, price, side, quantity first (the cancel dialog's defaults). */
	static void orderPage(Reply r, Data d, String customer, boolean all, String step, String size) {
		List<String> rows = new ArrayList<>();
		for (Map<String, String> o : d.table("boardorders")) {
			boolean open = o.get("status").equals("0");
			if (!o.get("customer").equals(customer) || !o.get("date").equals(today()) || (!all && !open))
				continue;
			Map<String, String> s = d.find("boardstocks", "code", o.get("code"));
			rows.add(s.get("name") + "|" + o.get("price") + "|" + (o.get("side").equals("B") ? "买入" : "卖出") + "|" + o.get("quantity") + "|"
					+ o.get("code") + "|" + o.get("holder") + "|" + o.get("contract") + "|" + (open ? "1" : "0") + "|"
					+ STATUS[(int) num(o.get("status"))] + "|" + KIND["abc".indexOf(o.get("pricetype"))] + "|"
					+ o.get("conferno") + "|");
		}
		page(r, "证券名称|委托价格|买卖|委托数量|证券代码|股东帐号|合同号|可撤|状态|类别|约定号|", rows, step, size);
	}

	/** 179 (pageStep, pageSize, "sbaccount", "", "\r\naction_in=0|1\r\n"): stock, account, contract and cancellable columns, then the page. */
	static void orders(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		r.s("4").s("5").s("6").s("7");
		orderPage(r, d, c.get("customer"), line(q.p(4), "action_in").equals("1"), q.p(0), q.p(1));
	}

	/** 198 ("sbaccount", contract): cancels an open order and takes its declaration off the market; empty body + the open orders, or the reason. */
	static void cancel(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		Map<String, String> found = null;
		for (Map<String, String> o : d.table("boardorders"))
			if (o.get("customer").equals(c.get("customer")) && o.get("contract").equals(q.p(1)))
				found = o;
		if (found == null || !found.get("status").equals("0")) {
			r.body = found == null ? "没有找到该委托" : "该委托" + STATUS[(int) num(found.get("status"))] + "，不能撤单";
			return;
		}
		found.put("status", "2");
		d.table("boardquotes").removeIf(x -> x.get("contract").equals(q.p(1)) && x.get("customer").equals(c.get("customer")));
		orderPage(r, d, c.get("customer"), false, "0", "100");
	}

	/** 199 (pageStep, pageSize, "sbaccount", code or "", "\r\nYXMMLB=OB|OS|HB|HS\r\n"): the declarations of that type (and code). */
	static void declarations(Request q, Reply r, Data d) {
		if (TradeCommands.customer(q, r, d) == null)
			return;
		String type = line(q.p(4), "YXMMLB"), code = q.p(3).trim();
		List<String> rows = new ArrayList<>();
		for (Map<String, String> x : d.table("boardquotes"))
			if (x.get("type").equals(type) && (code.isEmpty() || x.get("code").equals(code)))
				rows.add(x.get("conferno") + "|" + x.get("seat") + "|" + x.get("code") + "|" + d.find("boardstocks", "code", x.get("code")).get("name") + "|"
						+ x.get("price") + "|" + x.get("quantity") + "|");
		page(r, "约定号|席位|证券代码|证券名称|价格|数量|", rows, q.p(0), q.p(1));
	}

	/** 380 (code, "0", flag): the repo products; the tag names the columns the order page reads. */
	static void repoProducts(Request q, Reply r, Data d) {
		if (TradeCommands.customer(q, r, d) == null)
			return;
		StringBuilder t = new StringBuilder("产品代码|产品名称|期限(天)|到期年收益率%|提前购回年收益率%|最小买入金额|最高买入金额|交易单位|可用额度|状态|标志|帐号类型|\r\n");
		List<Map<String, String>> all = d.table("repoproducts");
		for (Map<String, String> p : all)
			t.append(p.get("code")).append('|').append(p.get("name")).append('|').append(p.get("term")).append('|').append(p.get("rate")).append('|')
					.append(p.get("earlyrate")).append('|').append(p.get("minamount")).append('|').append(p.get("maxamount")).append('|')
					.append(p.get("unit")).append('|').append(p.get("quota")).append('|').append(p.get("status")).append("|0|SHACCOUNT|\r\n");
		r.tag = "stockcodeindex=0\r\nstocknameindex=1\r\nhgqxindex=2\r\ndqnsylindex=3\r\nproghnsylindex=4\r\nzxmrjeindex=5\r\n"
				+ "jyzgjeindex=6\r\njydwindex=7\r\nkyedindex=8\r\nstatusindex=9\r\nnodrawfirstcolindex=10\r\naccounttypeindex=11\r\n";
		r.s(Integer.toString(all.size())).w(t.toString());
	}

	/** 382 (code, account, account type, amount, end date, renew flag): buys a repo product with cash; body = the answer shown. */
	static void repoOrder(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		Map<String, String> p = d.find("repoproducts", "code", q.p(0));
		double amount = num(q.p(3));
		if (p == null || !p.get("status").equals("正常")) {
			r.error(p == null ? "没有报价回购产品" + q.p(0) : p.get("name") + p.get("status") + "，不能委托");
			return;
		}
		if (amount < num(p.get("minamount")) || amount > num(p.get("maxamount")) || amount % num(p.get("unit")) != 0) {
			r.error("委托金额须在" + p.get("minamount") + "至" + p.get("maxamount") + "元之间，且为" + p.get("unit") + "元的整数倍");
			return;
		}
		if (amount > num(p.get("quota")) || amount > num(c.get("cash")) - 1e-6) {
			r.error(amount > num(p.get("quota")) ? "可用额度不足，剩余" + p.get("quota") + "元" : "可用资金不足，可用" + c.get("cash") + "元");
			return;
		}
		int contract = 0;
		for (Map<String, String> x : d.table("repocontracts"))
			contract = Math.max(contract, (int) num(x.get("contract")));
		Map<String, String> x = new LinkedHashMap<>();
		x.put("customer", c.get("customer"));
		x.put("contract", Integer.toString(++contract));
		x.put("date", today());
		x.put("code", p.get("code"));
		x.put("amount", money(amount));
		x.put("enddate", q.p(5).equals("1") ? q.p(4) : "");
		x.put("renew", q.p(5).equals("1") ? "1" : "0");
		x.put("reserve", "0");
		x.put("status", "0");
		d.table("repocontracts").add(x);
		c.put("cash", money(num(c.get("cash")) - amount));
		p.put("quota", money(num(p.get("quota")) - amount).replace(".00", ""));
		r.body = "委托已受理，合同号：" + contract + (x.get("renew").equals("1") ? "，到期自动续做至" + q.p(4) : "");
	}

	private static final String[] REPO_STATUS = { "已委托", "未到期", "已撤单", "已购回" };

	/**
	 * The customer's repo contracts a list or action page works on: 387 (3503) and 383 the
	 * cancellable ones, 393 (3509) today's, 388 (3502/3507) and 384 those in force, 390 (3510) and
	 * 383 with the fund account those renewed, 391 (3511) and 385 "0" those not booked, 392 (3512)
	 * and 385 "1" those booked, 389 (3505) those entrusted between two dates.
	 */
	static List<String> repoRows(Request q, Data d, String customer, int list) {
		List<String> rows = new ArrayList<>();
		for (Map<String, String> x : d.table("repocontracts")) {
			String st = x.get("status"), date = x.get("date");
			boolean inForce = st.equals("1"), keep = list == 387 ? st.equals("0") : list == 393 ? date.equals(today())
					: list == 390 ? inForce && x.get("renew").equals("1") : list == 391 ? inForce && x.get("reserve").equals("0")
					: list == 392 ? inForce && x.get("reserve").equals("1") : list == 389 ? date.compareTo(q.p(0)) >= 0 && date.compareTo(q.p(1)) <= 0
					: inForce;
			if (!x.get("customer").equals(customer) || !keep)
				continue;
			Map<String, String> p = d.find("repoproducts", "code", x.get("code"));
			rows.add(x.get("contract") + "|" + x.get("code") + "|" + p.get("name") + "|" + x.get("amount") + "|" + date + "|" + x.get("enddate") + "|"
					+ (x.get("renew").equals("1") ? "是" : "否") + "|" + (x.get("reserve").equals("1") ? "已预约" : "") + "|" + REPO_STATUS[(int) num(st)] + "|"
					+ (st.equals("0") ? "1" : "0") + "|");
		}
		return rows;
	}

	static final String REPO_HEADER = "合同号|产品代码|产品名称|金额|委托日期|续做截止|自动续做|提前购回|状态|可撤|";

	/** 387-394 (blank fields, then pageStep, pageSize; 389: begin, end first): the page, then the contract column, and the cancellable column or the date column in the tag. */
	static void repoList(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		int n = q.params.size();
		if (q.cmd == 394) {
			List<String> rows = new ArrayList<>();
			for (Map<String, String> p : d.table("repoproducts"))
				rows.add(p.get("code") + "|" + p.get("name") + "|" + p.get("term") + "|" + p.get("rate") + "|" + p.get("quota") + "|" + p.get("status") + "|");
			page(r, "产品代码|产品名称|期限(天)|到期年收益率%|可用额度|状态|", rows, q.p(n - 2), q.p(n - 1));
			r.s("-1").s("-1");
			return;
		}
		page(r, REPO_HEADER, repoRows(q, d, c.get("customer"), q.cmd), q.p(n - 2), q.p(n - 1));
		r.s("0");
		if (q.cmd != 388 && q.cmd != 391 && q.cmd != 392)
			r.s("9");
		r.tag = "dateindex=4\r\n";
	}

	/**
	 * 383 (contract): cancels a contract entrusted today, the cash goes back; 383 (contract, fund
	 * account, branch, "\r\nENTRUSTDATE=..\r\n"): stops its renewal; 384 (contract, date): buys
	 * it back early at the early rate; 385 (contract, "0"|"1", date): books or unbooks the early
	 * buyback. Empty body + the page's list, or the reason.
	 */
	static void repoAction(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		Map<String, String> x = null;
		for (Map<String, String> y : d.table("repocontracts"))
			if (y.get("customer").equals(c.get("customer")) && y.get("contract").equals(q.p(0)))
				x = y;
		boolean renewal = q.cmd == 383 && q.params.size() > 1;
		int list = q.cmd == 384 ? 388 : q.cmd == 385 ? (q.p(1).equals("0") ? 391 : 392) : renewal ? 390 : 387;
		if (x == null || !repoRows(q, d, c.get("customer"), list).stream().anyMatch(row -> row.startsWith(q.p(0) + "|"))) {
			r.body = x == null ? "没有找到合同" + q.p(0) : "合同" + q.p(0) + "当前" + REPO_STATUS[(int) num(x.get("status"))] + "，不能办理该业务";
			return;
		}
		Map<String, String> p = d.find("repoproducts", "code", x.get("code"));
		if (q.cmd == 383 && !renewal) {
			x.put("status", "2");
			c.put("cash", money(num(c.get("cash")) + num(x.get("amount"))));
			p.put("quota", money(num(p.get("quota")) + num(x.get("amount"))).replace(".00", ""));
		} else if (renewal) {
			x.put("renew", "0");
			x.put("enddate", "");
		} else if (q.cmd == 384) {
			long days = java.time.temporal.ChronoUnit.DAYS.between(LocalDate.parse(x.get("date"), DateTimeFormatter.BASIC_ISO_DATE), LocalDate.now());
			x.put("status", "3");
			c.put("cash", money(num(c.get("cash")) + num(x.get("amount")) * (1 + num(p.get("earlyrate")) / 100 * days / 365)));
		} else
			x.put("reserve", q.p(1).equals("0") ? "1" : "0");
		page(r, REPO_HEADER, repoRows(q, d, c.get("customer"), list), "0", "100");
	}

	/** 571 ("0", "100", "\r\nFUNDCODE=..\r\nJJDJGSDM=..\r\n"): the customer's cash management contracts (of that fund and company when given); the tag names the columns. */
	static void cashContracts(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		String fund = line(q.p(2), "FUNDCODE"), company = line(q.p(2), "JJDJGSDM");
		List<String> rows = new ArrayList<>();
		for (Map<String, String> x : d.table("xjlccontracts"))
			if (x.get("customer").equals(c.get("customer")) && (fund.isEmpty() || x.get("fundcode").equals(fund)) && (company.isEmpty() || x.get("company").equals(company)))
				rows.add(x.get("agreement") + "|" + x.get("company") + "|" + x.get("companyname") + "|" + x.get("fundcode") + "|" + x.get("fundname") + "|"
						+ x.get("balance") + "|" + (x.get("state").equals("1") ? "开通" : "关闭") + "|" + x.get("enddate") + "|");
		r.tag = "xybhindex=0\r\njjgsdm=1\r\njjgsmcindex=2\r\njjdmindex=3\r\njjmcindex=4\r\nbalanceindex=5\r\njjstateindex=6\r\ndateindex=7\r\n";
		page(r, "协议编号|基金公司代码|基金公司|基金代码|基金名称|保留金额|状态|截止日期|", rows, q.p(0), q.p(1));
	}
}
