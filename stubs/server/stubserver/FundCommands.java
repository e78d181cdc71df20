/*
 * Stand-in for the broker's server: the open-end fund commands (fund info 145, cash 132, shares
 * 137, subscribe 144, purchase 139, redeem 140, dividend method 142, company account 153, and the
 * fund lists). Funds and net values come from data/funds.txt, the customer's fund accounts and
 * shares from data/fundaccounts.txt (kept in memory as stored state); each order is stored, changes
 * the customer's cash (customers.txt row) and shares, and every query answers from that state.
 * Fixed investment: 616 funds open for it, 551 stores a plan, 615 changes it, 552 closes it, 553 lists them.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import static stubserver.Commands.TRADE;

public final class FundCommands {
	/** Stored orders per stub server: contact no, date, customer, code, name, company, kind, amount, status. */
	public static final class State {
		public final List<Map<String, String>> orders = new ArrayList<>();
		/** ETF offline subscriptions (521): no, customer, account, code, stock, price, quantity, status. */
		public final List<Map<String, String>> subscriptions = new ArrayList<>();
		/** Fixed-investment plans (551): customer, company, fund, deduct day, begin, end, amount, way, type, status. */
		public final List<List<String>> plans = new ArrayList<>();
	}

	private static final Map<Data, State> states = new WeakHashMap<>();

	public static synchronized State state(Data d) {
		return states.computeIfAbsent(d, k -> new State());
	}

	static void install() {
		Commands.add(TRADE, 145, FundCommands::fundInfo);
		Commands.add(TRADE, 132, FundCommands::cash);
		Commands.add(TRADE, 137, FundCommands::shares);
		Commands.add(TRADE, 144, FundCommands::order);
		Commands.add(TRADE, 139, FundCommands::order);
		Commands.add(TRADE, 140, FundCommands::order);
		Commands.add(TRADE, 142, FundCommands::dividend);
		Commands.add(TRADE, 153, FundCommands::register);
		Commands.add(TRADE, 157, FundCommands::orders);
		Commands.add(TRADE, 134, FundCommands::orders);
		Commands.add(TRADE, 135, FundCommands::history);
		Commands.add(TRADE, 136, FundCommands::history);
		Commands.add(TRADE, 141, FundCommands::cancel);
		Commands.add(TRADE, 154, FundCommands::companies);
		Commands.add(TRADE, 149, FundCommands::accounts);
		Commands.add(TRADE, 616, FundCommands::investable);
		Commands.add(TRADE, 551, FundCommands::plan);
		Commands.add(TRADE, 553, FundCommands::plans);
		Commands.add(TRADE, 615, FundCommands::changePlan);
		Commands.add(TRADE, 552, FundCommands::closePlan);
		Commands.add(TRADE, 146, FundCommands::exchange);
		Commands.add(TRADE, 147, FundCommands::exchange);
		Commands.add(TRADE, 148, FundCommands::exchange);
		Commands.add(TRADE, 523, FundCommands::etf);
		Commands.add(TRADE, 524, FundCommands::etfStocks);
		Commands.add(TRADE, 521, FundCommands::etfOrder);
		Commands.add(TRADE, 522, FundCommands::etfOrders);
	}

	/** The value of KEY= in a "\r\nKEY=value\r\n" block, case-insensitive; "" when absent. */
	static String key(String block, String key) {
		for (String line : block.split("\r\n")) {
			int eq = line.indexOf('=');
			if (eq > 0 && line.substring(0, eq).equalsIgnoreCase(key))
				return line.substring(eq + 1);
		}
		return "";
	}

	static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	/** A paged table (params pageStep, pageSize): total count, then the header and the page's rows. */
	static void page(Request q, Reply r, String header, List<String> rows) {
		page(q, 0, r, header, rows);
	}

	/** As page, with pageStep and pageSize at params at and at + 1. */
	static void page(Request q, int at, Reply r, String header, List<String> rows) {
		int step = Math.max(1, StartCommands.parseInt(q.p(at))), size = StartCommands.parseInt(q.p(at + 1));
		if (size <= 0)
			size = 100;
		StringBuilder t = new StringBuilder(header);
		for (int i = step - 1; i < rows.size() && i < step - 1 + size; i++)
			t.append(rows.get(i));
		r.s(Integer.toString(rows.size())).w(t.toString());
	}

	/** 145 (pageStep, pageSize, "\r\nFUNDCODE=code\r\n"): four column indexes, then the fund (or every fund when no code) with its net value. */
	static void fundInfo(Request q, Reply r, Data d) {
		if (TradeCommands.customer(q, r, d) == null)
			return;
		String code = key(q.p(2), "FUNDCODE");
		List<String> rows = new ArrayList<>();
		for (Map<String, String> f : d.table("funds"))
			if (code.isEmpty() || f.get("code").equals(code))
				rows.add(f.get("code") + "|" + f.get("name") + "|" + f.get("company") + "|" + f.get("companyname") + "|"
						+ f.get("nav") + "|" + ("0".equals(f.get("status")) ? "正常" : "暂停") + "|" + f.get("minamount") + "|\r\n");
		if (rows.isEmpty()) {
			r.error("基金代码" + code + "不存在");
			return;
		}
		r.tag = "jjdmindex=0\r\njjmcindex=1\r\njjgsdm=2\r\njjgsmc=3\r\npriceindex=4\r\njjstateindex=5\r\n";
		r.s("0").s("-1").s("-1").s("-1");
		page(q, r, "基金代码|基金名称|公司代码|公司名称|基金净值|基金状态|最低金额|\r\n", rows);
	}

	/** 132 ("0", "100"): the customer's cash, rows by \n. */
	static void cash(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		r.tag = "currencyindex=0\r\nusableindex=2\r\n";
		r.s("1").w("币种|资金余额|可用资金|\n人民币|" + c.get("cash") + "|" + c.get("cash") + "|\n");
	}

	/** 137 (pageStep, pageSize): four column indexes, then the customer's fund shares. */
	static void shares(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		List<String> rows = new ArrayList<>();
		for (Map<String, String> h : holdings(d, c.get("customer"))) {
			Map<String, String> f = d.find("funds", "code", h.get("code"));
			double shares = Double.parseDouble(h.get("shares")), nav = Double.parseDouble(f.get("nav"));
			rows.add(h.get("code") + "|" + f.get("name") + "|" + h.get("company") + "|" + h.get("fundaccount") + "|" + h.get("shares") + "|"
					+ h.get("shares") + "|" + f.get("nav") + "|" + money(shares * nav) + "|" + ("1".equals(h.get("dividend")) ? "现金分红" : "份额分红") + "|\r\n");
		}
		r.tag = "jjdmindex=0\r\njjmcindex=1\r\njjgsdm=2\r\njjaccountindex=3\r\njjkyindex=5\r\ncurrentset=8\r\n";
		r.s("0").s("3").s("-1").s("-1");
		page(q, r, "基金代码|基金名称|公司代码|基金帐号|基金份额|可用份额|基金净值|参考市值|分红方式|\r\n", rows);
	}

	/** The customer's fund rows that hold shares (fundaccounts.txt rows with a code). */
	static List<Map<String, String>> holdings(Data d, String customer) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> a : d.table("fundaccounts"))
			if (a.get("customer").equals(customer) && !a.get("code").isEmpty())
				out.add(a);
		return out;
	}

	static Map<String, String> account(Data d, String customer, String company) {
		for (Map<String, String> a : d.table("fundaccounts"))
			if (a.get("customer").equals(customer) && a.get("company").equals(company))
				return a;
		return null;
	}

	static Map<String, String> holding(Data d, String customer, String code) {
		for (Map<String, String> a : holdings(d, customer))
			if (a.get("code").equals(code))
				return a;
		return null;
	}

	/** A stored order; returns its contact number. */
	static String store(Data d, Map<String, String> c, Map<String, String> f, String kind, String amount, String status) {
		return store(d, c, f, kind, amount, status, 0, 0).get("no");
	}

	/** A stored order with the shares and cash it moved (a cancel moves them back while it is cancellable). */
	static Map<String, String> store(Data d, Map<String, String> c, Map<String, String> f, String kind, String amount, String status, double shares, double cash) {
		State s = state(d);
		Map<String, String> o = new LinkedHashMap<>();
		String no = Integer.toString(1000 + s.orders.size() + 1);
		o.put("no", no);
		o.put("date", new SimpleDateFormat("yyyyMMdd").format(new Date()));
		o.put("customer", c.get("customer"));
		o.put("code", f.get("code"));
		o.put("name", f.get("name"));
		o.put("company", f.get("company"));
		o.put("kind", kind);
		o.put("amount", amount);
		o.put("status", status);
		o.put("shares", money(shares));
		o.put("cash", money(cash));
		o.put("cancel", shares != 0 ? "1" : "0");
		s.orders.add(o);
		return o;
	}

	/**
	 * 144 subscribe / 139 purchase (amount, "B", FUNDCODE/JJDJGSDM/MONEY block): pays the amount from
	 * cash for shares at par (subscription) or at the net value; 140 redeem (shares, "B",
	 * FUNDCODE/JJDJGSDM/Price/redeemtype block): sells shares at the net value into cash.
	 */
	static void order(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c != null)
			order(q, r, d, c, q.cmd, null);
	}

	/**
	 * 146 exchange subscribe / 147 purchase / 148 redeem (amount, "B", WTACCOUNTTYPE/WTACCOUNT/
	 * FUNDCODE/VOLUME block): as 144/139/140, through the customer's holder account of that market.
	 */
	static void exchange(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		String holder = key(q.p(2), "WTACCOUNT");
		Map<String, String> h = OrderCommands.holder(d, c.get("customer"), key(q.p(2), "WTACCOUNTTYPE"));
		if (h == null || !h.get("holder").equals(holder)) {
			r.error("股东账号" + holder + "不存在");
			return;
		}
		order(q, r, d, c, q.cmd == 146 ? 144 : q.cmd == 147 ? 139 : 140, holder);
	}

	/** An order of kind cmd (144, 139, 140); holder = the exchange holder account, or null for the fund company's account. */
	static void order(Request q, Reply r, Data d, Map<String, String> c, int cmd, String holder) {
		String code = key(q.p(2), "FUNDCODE");
		Map<String, String> f = d.find("funds", "code", code);
		double amount;
		try {
			amount = Double.parseDouble(q.p(0));
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (f == null) {
			r.error("基金代码" + code + "不存在");
			return;
		}
		if (amount <= 0) {
			r.error("请输入正确的数量");
			return;
		}
		double nav = Double.parseDouble(f.get("nav")), cash = Double.parseDouble(c.get("cash"));
		Map<String, String> h = holding(d, c.get("customer"), code);
		if (cmd == 140) {
			double held = h == null ? 0 : Double.parseDouble(h.get("shares"));
			if (amount > held) {
				r.error("可用份额不足，可赎回" + money(held) + "份");
				return;
			}
			h.put("shares", money(held - amount));
			c.put("cash", money(cash + amount * nav));
			r.body = "赎回委托已提交，合同号" + store(d, c, f, holder != null ? "场内赎回" : "赎回", money(amount), "已报", -amount, amount * nav).get("no") + "，赎回" + money(amount) + "份，到帐" + money(amount * nav) + "元";
			return;
		}
		if (amount < Double.parseDouble(f.get("minamount"))) {
			r.error("金额低于最低" + (cmd == 144 ? "认购" : "申购") + "金额" + f.get("minamount") + "元");
			return;
		}
		if (amount > cash) {
			r.error("可用资金不足，可用" + c.get("cash") + "元");
			return;
		}
		Map<String, String> a = account(d, c.get("customer"), f.get("company"));
		if (holder != null) {
			a = new LinkedHashMap<>();
			a.put("customer", c.get("customer"));
			a.put("company", f.get("company"));
			a.put("fundaccount", holder);
		}
		if (a == null) {
			r.error("您尚未在" + f.get("companyname") + "开立基金帐户，请先开户");
			return;
		}
		if (h == null) {
			h = new LinkedHashMap<>(a);
			h.put("code", code);
			h.put("shares", "0.00");
			h.put("dividend", "0");
			d.table("fundaccounts").add(h);
		}
		double shares = amount / (cmd == 144 ? 1.0 : nav);
		h.put("shares", money(Double.parseDouble(h.get("shares")) + shares));
		c.put("cash", money(cash - amount));
		String kind = (holder != null ? "场内" : "") + (cmd == 144 ? "认购" : "申购");
		r.body = kind + "委托已提交，合同号" + store(d, c, f, kind, money(amount), "已报", shares, -amount).get("no") + "，" + kind + "金额" + money(amount) + "元，确认份额" + money(shares) + "份";
	}

	/** 142 (JJDJGSDM/FUNDCODE/FHTYPE block): stores the dividend method of a held fund (0 shares, 1 cash). */
	static void dividend(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		String code = key(q.p(0), "FUNDCODE"), type = key(q.p(0), "FHTYPE");
		Map<String, String> h = holding(d, c.get("customer"), code);
		if (h == null) {
			r.error("您未持有基金" + code);
			return;
		}
		h.put("dividend", "1".equals(type) ? "1" : "0");
		store(d, c, d.find("funds", "code", code), "分红设置", "1".equals(type) ? "现金分红" : "份额分红", "已确认");
		r.body = "基金" + code + "分红方式已设为" + ("1".equals(type) ? "现金分红" : "份额分红");
	}

	/** 153 (registration block, JJDJGSDM = company code): opens the customer's fund account at that company. */
	static void register(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		String company = key(q.p(0), "JJDJGSDM");
		String name = null;
		for (Map<String, String> f : d.table("funds"))
			if (f.get("company").equals(company))
				name = f.get("companyname");
		if (name == null) {
			r.error("基金公司" + company + "不存在");
			return;
		}
		if (account(d, c.get("customer"), company) != null) {
			r.error("您已在" + name + "开立基金帐户");
			return;
		}
		Map<String, String> a = new LinkedHashMap<>();
		a.put("customer", c.get("customer"));
		a.put("company", company);
		a.put("fundaccount", "F" + company + c.get("customer"));
		a.put("code", "");
		a.put("shares", "");
		a.put("dividend", "");
		d.table("fundaccounts").add(a);
		r.body = "已在" + name + "开立基金帐户" + a.get("fundaccount");
	}

	static final String ORDER_HEADER = "委托日期|合同号|基金代码|基金名称|公司代码|业务|金额/份额|状态|撤单标志|\r\n";

	static List<String> orderRows(Data d, String customer, String begin, String end, boolean cancellableOnly, boolean doneOnly) {
		List<String> rows = new ArrayList<>();
		for (Map<String, String> o : state(d).orders)
			if (o.get("customer").equals(customer) && (!cancellableOnly || o.get("cancel").equals("1")) && (!doneOnly || !o.get("status").equals("已撤"))
					&& (begin.isEmpty() || o.get("date").compareTo(begin) >= 0) && (end.isEmpty() || o.get("date").compareTo(end) <= 0))
				rows.add(o.get("date") + "|" + o.get("no") + "|" + o.get("code") + "|" + o.get("name") + "|" + o.get("company") + "|" + o.get("kind") + "|"
						+ o.get("amount") + "|" + o.get("status") + "|" + o.get("cancel") + "|\r\n");
		return rows;
	}

	/** 157 / 134 (pageStep, pageSize): four column indexes (code, account, contact, cancel flag), then today's cancellable fund orders. */
	static void orders(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		r.tag = "jjdmindex=2\r\njjmcindex=3\r\njjgsdm=4\r\ncontactindex=1\r\ndateindex=0\r\namountindex=6\r\n";
		r.s("2").s("-1").s("1").s("8");
		page(q, r, ORDER_HEADER, orderRows(d, c.get("customer"), "", "", true, false));
	}

	/** 135 history orders / 136 history fills (pageStep, pageSize, begin, end yyyyMMdd). */
	static void history(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		r.tag = "jjdmindex=2\r\n";
		page(q, r, ORDER_HEADER, orderRows(d, c.get("customer"), q.p(2), q.p(3), false, q.cmd == 136));
	}

	/**
	 * 141 (ContactID/FundAccount/ENTRUSTDATE/FUNDCODE/JJDJGSDM block): cancels a cancellable order,
	 * moving its shares and cash back; reply = the orders still cancellable, then the contact and
	 * cancel-flag columns.
	 */
	static void cancel(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		String no = key(q.p(0), "ContactID");
		Map<String, String> o = null;
		for (Map<String, String> x : state(d).orders)
			if (x.get("no").equals(no) && x.get("customer").equals(c.get("customer")))
				o = x;
		if (o == null || !o.get("cancel").equals("1")) {
			r.error("合同号" + no + "不可撤单");
			return;
		}
		Map<String, String> h = holding(d, c.get("customer"), o.get("code"));
		h.put("shares", money(Double.parseDouble(h.get("shares")) - Double.parseDouble(o.get("shares"))));
		c.put("cash", money(Double.parseDouble(c.get("cash")) - Double.parseDouble(o.get("cash"))));
		o.put("status", "已撤");
		o.put("cancel", "0");
		r.body = "合同号" + no + "撤单成功";
		page(q, r, ORDER_HEADER, orderRows(d, c.get("customer"), "", "", true, false));
		r.s("1").s("8");
	}

	/** 154 (pageStep, pageSize, FUNDCODE block): the fund companies, with the customer's account at each. */
	static void companies(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		Map<String, String> names = new LinkedHashMap<>();
		for (Map<String, String> f : d.table("funds"))
			names.put(f.get("company"), f.get("companyname"));
		List<String> rows = new ArrayList<>();
		for (Map.Entry<String, String> e : names.entrySet()) {
			Map<String, String> a = account(d, c.get("customer"), e.getKey());
			rows.add(e.getKey() + "|" + e.getValue() + "|" + (a == null ? "未开户|" : "已开户|" + a.get("fundaccount")) + "|\r\n");
		}
		r.tag = "jjgsdm=0\r\njjgsmc=1\r\n";
		page(q, r, "公司代码|公司名称|开户状态|基金帐号|\r\n", rows);
	}

	/** 149 (pageStep, pageSize): the customer's fund accounts, then two column indexes. */
	static void accounts(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		List<String> rows = new ArrayList<>();
		for (Map<String, String> a : d.table("fundaccounts"))
			if (a.get("customer").equals(c.get("customer")) && account(d, c.get("customer"), a.get("company")) == a) {
				Map<String, String> f = d.find("funds", "company", a.get("company"));
				rows.add(a.get("company") + "|" + (f == null ? "" : f.get("companyname")) + "|" + a.get("fundaccount") + "|\r\n");
			}
		r.tag = "jjgsdm=0\r\n";
		page(q, r, "公司代码|公司名称|基金帐号|\r\n", rows);
		r.s("-1").s("-1");
	}

	/** 616 (company, fund, pageStep, pageSize): the funds open for fixed investment (status 0), or that one fund, with company and fund column indexes. */
	static void investable(Request q, Reply r, Data d) {
		if (TradeCommands.customer(q, r, d) == null)
			return;
		List<String> rows = new ArrayList<>();
		for (Map<String, String> f : d.table("funds"))
			if ("0".equals(f.get("status")) && (q.p(0).isEmpty() || f.get("company").equals(q.p(0))) && (q.p(1).isEmpty() || f.get("code").equals(q.p(1))))
				rows.add(f.get("company") + "|" + f.get("companyname") + "|" + f.get("code") + "|" + f.get("name") + "|" + f.get("nav") + "|\r\n");
		r.tag = "jjgsdm=0\r\njjgsmc=1\r\njjdmindex=2\r\njjmcindex=3\r\n";
		page(q, 2, r, "公司代码|公司名称|基金代码|基金名称|基金净值|\r\n", rows);
	}

	/** 551 (account, company, fund, deduct day, begin, end, amount, way, type): stores a fixed-investment plan. */
	static void plan(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		Map<String, String> f = d.find("funds", "code", q.p(2));
		if (f == null || !f.get("company").equals(q.p(1))) {
			r.error("基金代码" + q.p(2) + "不存在");
			return;
		}
		try {
			if (Double.parseDouble(q.p(6)) <= 0)
				throw new NumberFormatException();
		} catch (NumberFormatException e) {
			r.error("请输入正确的投资金额");
			return;
		}
		List<String> p = new ArrayList<>(q.params.subList(1, Math.min(9, q.params.size())));
		p.add(0, c.get("customer"));
		p.add("有效");
		state(d).plans.add(p);
		r.body = "定投申请已受理，协议号" + state(d).plans.size();
	}

	/** 553 (four empty, pageStep, pageSize): the customer's plans, then the agreement, side, fund and date column indexes. */
	static void plans(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		List<String> rows = new ArrayList<>();
		List<List<String>> all = state(d).plans;
		for (int i = 0; i < all.size(); i++)
			if (all.get(i).get(0).equals(c.get("customer"))) {
				StringBuilder row = new StringBuilder(Integer.toString(i + 1)).append("|申购|");
				for (String v : all.get(i).subList(1, all.get(i).size()))
					row.append(v).append('|');
				rows.add(row.append("\r\n").toString());
			}
		r.tag = "jjgsdm=2\r\nkgzqindex=8\r\nkgrqindex=4\r\nbegindateindex=5\r\nenddateindex=6\r\ntzytindex=9\r\ntzjeindex=7\r\n";
		page(q, 4, r, "协议号|业务|公司代码|基金代码|扣款日|开始日期|结束日期|投资金额|扣款方式|定投方式|状态|\r\n", rows);
		r.s("0").s("1").s("3").s("4");
	}

	/** The customer's open plan of that agreement number (553's first column) and fund, or null with the error set. */
	static List<String> openPlan(Reply r, Data d, Map<String, String> c, String no, String fund) {
		List<List<String>> all = state(d).plans;
		int i = StartCommands.parseInt(no) - 1;
		if (i < 0 || i >= all.size() || !all.get(i).get(0).equals(c.get("customer")) || !all.get(i).get(2).equals(fund) || !all.get(i).get(9).equals("有效")) {
			r.error("定投协议" + no + "不存在");
			return null;
		}
		return all.get(i);
	}

	/** 615 (account, company, agreement, fund, channel, deal, deduct day, begin, end, amount, way, type): changes that plan. */
	static void changePlan(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		List<String> p = openPlan(r, d, c, q.p(2), q.p(3));
		if (p == null)
			return;
		try {
			if (Double.parseDouble(q.p(9)) <= 0)
				throw new NumberFormatException();
		} catch (NumberFormatException e) {
			r.error("请输入正确的投资金额");
			return;
		}
		for (int i = 0; i < 6; i++)
			p.set(3 + i, q.p(6 + i));
		r.body = "定投协议" + q.p(2) + "已修改，每期投资" + q.p(9) + "元";
	}

	/** 552 (account, company, agreement, fund, channel, deal): closes that plan. */
	static void closePlan(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		List<String> p = openPlan(r, d, c, q.p(2), q.p(3));
		if (p == null)
			return;
		p.set(9, "已撤销");
		r.body = "定投协议" + q.p(2) + "已撤销";
	}

	/** 523 (fund code, account): the ETF's code, name, price, share limits, then the customer's holder account of its market. */
	static void etf(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		Map<String, String> e = d.find("etfs", "code", q.p(0));
		if (e == null) {
			r.error("基金代码" + q.p(0) + "不在认购期");
			return;
		}
		Map<String, String> h = OrderCommands.holder(d, c.get("customer"), e.get("market"));
		r.s(e.get("code")).s(e.get("name")).s(e.get("price")).s(e.get("min")).s(e.get("max"));
		r.s(h == null ? "0" : "1").w("股东账号|市场|\r\n" + (h == null ? "" : h.get("holder") + "|" + h.get("market") + "|\r\n"));
	}

	/** 524 (fund code): the customer's holdings among the ETF's stocks, with the holder account and the quantity that can be handed in. */
	static void etfStocks(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		Map<String, String> e = d.find("etfs", "code", q.p(0));
		if (e == null) {
			r.error("基金代码" + q.p(0) + "不在认购期");
			return;
		}
		StringBuilder t = new StringBuilder("证券代码|证券名称|股东账号|市场|可认购数量|\r\n");
		int n = 0;
		for (String code : e.get("stocks").split(";")) {
			long most = OrderCommands.availableShares(d, c.get("customer"), code);
			Data.Quote s = d.quote(code);
			Map<String, String> h = OrderCommands.holder(d, c.get("customer"), OrderCommands.market(s));
			if (most > 0 && h != null) {
				t.append(code).append('|').append(s.name).append('|').append(h.get("holder")).append('|').append(h.get("market")).append('|').append(most).append("|\r\n");
				n++;
			}
		}
		r.tag = "stockindex=0\r\nstocknameindex=1\r\naccountindex=2\r\nmarketindex=3\r\nstocknumindex=4\r\n";
		r.s(Integer.toString(n)).w(t.toString());
	}

	/**
	 * 521 (account, market, fund code, stock code or "" for cash, price, quantity, "B"): a cash
	 * subscription pays price x quantity from cash, a stock one hands in that many held shares;
	 * the subscription is stored.
	 */
	static void etfOrder(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		if ("S".equals(q.p(6))) {
			etfCancel(q, r, d, c);
			return;
		}
		Map<String, String> e = d.find("etfs", "code", q.p(2));
		Map<String, String> h = OrderCommands.holder(d, c.get("customer"), q.p(1));
		long n;
		try {
			n = Long.parseLong(q.p(5));
		} catch (NumberFormatException x) {
			n = 0;
		}
		if (e == null || h == null || !h.get("holder").equals(q.p(0))) {
			r.error("基金代码或股东账号错误");
			return;
		}
		String stock = q.p(3);
		if (n < Long.parseLong(e.get("min")) || n > Long.parseLong(e.get("max")) && stock.isEmpty()) {
			r.error("认购数量须在" + e.get("min") + "至" + e.get("max") + "之间");
			return;
		}
		if (stock.isEmpty()) {
			double cost = n * Double.parseDouble(e.get("price")), cash = Double.parseDouble(c.get("cash"));
			if (cost > cash) {
				r.error("可用资金不足，可用" + c.get("cash") + "元");
				return;
			}
			c.put("cash", money(cash - cost));
		} else {
			Map<String, String> p = OrderCommands.position(d, c.get("customer"), stock);
			if (p == null || n > OrderCommands.availableShares(d, c.get("customer"), stock)) {
				r.error("证券" + stock + "可认购数量不足");
				return;
			}
			p.put("quantity", Long.toString(Long.parseLong(p.get("quantity")) - n));
		}
		List<Map<String, String>> all = state(d).subscriptions;
		Map<String, String> o = new LinkedHashMap<>();
		o.put("no", Integer.toString(5000 + all.size() + 1));
		o.put("customer", c.get("customer"));
		o.put("account", q.p(0));
		o.put("market", q.p(1));
		o.put("code", e.get("code"));
		o.put("name", e.get("name"));
		o.put("stock", stock);
		o.put("price", q.p(4));
		o.put("quantity", Long.toString(n));
		o.put("status", "已报");
		all.add(o);
		r.body = (stock.isEmpty() ? "现金" : "股票") + "认购委托已提交，合同号" + o.get("no") + "，" + e.get("name") + (stock.isEmpty() ? "" : "，交付" + stock) + "数量" + n;
	}

	/** 521 with "S" (account, market, fund code, stock code, price, quantity): cancels that pending subscription and gives back the cash or stock. */
	static void etfCancel(Request q, Reply r, Data d, Map<String, String> c) {
		for (Map<String, String> o : state(d).subscriptions)
			if (o.get("customer").equals(c.get("customer")) && o.get("status").equals("已报") && o.get("account").equals(q.p(0)) && o.get("code").equals(q.p(2))
					&& o.get("stock").equals(q.p(3)) && o.get("quantity").equals(q.p(5))) {
				long n = Long.parseLong(o.get("quantity"));
				if (o.get("stock").isEmpty())
					c.put("cash", money(Double.parseDouble(c.get("cash")) + n * Double.parseDouble(o.get("price"))));
				else {
					Map<String, String> p = OrderCommands.position(d, c.get("customer"), o.get("stock"));
					p.put("quantity", Long.toString(Long.parseLong(p.get("quantity")) + n));
				}
				o.put("status", "已撤");
				r.body = "合同号" + o.get("no") + "撤单成功";
				return;
			}
		r.error("该委托不可撤");
	}

	/** 522 (pageStep, pageSize): the customer's ETF subscriptions, with the column indexes in the tag. */
	static void etfOrders(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		List<String> rows = new ArrayList<>();
		for (Map<String, String> o : state(d).subscriptions)
			if (o.get("customer").equals(c.get("customer")))
				rows.add(o.get("no") + "|" + o.get("code") + "|" + o.get("name") + "|" + o.get("stock") + "|" + o.get("account") + "|" + o.get("market") + "|"
						+ o.get("price") + "|" + o.get("quantity") + "|" + o.get("status") + "|" + (o.get("status").equals("已报") ? "可撤" : "不可撤") + "|\r\n");
		r.tag = "stockindex=3\r\naccountindex=4\r\nmarketindex=5\r\ndrawindex=9\r\njjdmindex=1\r\njjmcindex=2\r\npriceindex=6\r\nstocknumindex=7\r\n";
		page(q, r, "合同号|基金代码|基金名称|证券代码|股东账号|市场|价格|数量|状态|撤单标志|\r\n", rows);
	}
}
