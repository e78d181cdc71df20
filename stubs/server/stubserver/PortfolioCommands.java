/*
 * Stand-in for the broker's server: the portfolio fund (组合) commands. Portfolios come from
 * data/portfolios.txt, each built of funds of data/funds.txt with a weight; the list 25024, a
 * portfolio's funds 612, the fund companies still lacking the customer's account 620 and opening
 * them 621, the funds to buy 624 and buying them 622, the held funds 625 and redeeming them 623.
 * Orders go through the fund accounts and shares of FundCommands (stored state in memory).
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

import static stubserver.Commands.TRADE;

public final class PortfolioCommands {
	static void install() {
		Commands.add(TRADE, 25024, PortfolioCommands::portfolios);
		Commands.add(TRADE, 612, PortfolioCommands::funds);
		Commands.add(TRADE, 620, PortfolioCommands::companies);
		Commands.add(TRADE, 621, PortfolioCommands::open);
		Commands.add(TRADE, 624, PortfolioCommands::toBuy);
		Commands.add(TRADE, 622, PortfolioCommands::buy);
		Commands.add(TRADE, 625, PortfolioCommands::held);
		Commands.add(TRADE, 623, PortfolioCommands::redeem);
	}

	/** The fund codes of a "code;code;" list that funds.txt holds. */
	static Map<String, Map<String, String>> funds(Data d, String list) {
		Map<String, Map<String, String>> out = new LinkedHashMap<>();
		for (String code : list.split(";")) {
			Map<String, String> f = d.find("funds", "code", code.trim());
			if (f != null)
				out.put(f.get("code"), f);
		}
		return out;
	}

	/**
	 * 25024: ten column indexes (number, code, name, member funds, summary, type, established, net
	 * value, risk, minimum), the row count, then the portfolios; member funds as "&code&weight,".
	 */
	static void portfolios(Request q, Reply r, Data d) {
		if (TradeCommands.customer(q, r, d) == null)
			return;
		StringBuilder t = new StringBuilder("序号|组合名称|组合代码|组合类型|成立日期|组合净值|风险提示|组合概况|最低金额|成分基金|\n");
		int n = 0;
		for (Map<String, String> p : d.table("portfolios")) {
			StringBuilder members = new StringBuilder();
			for (String m : p.get("funds").split(";"))
				members.append('&').append(m.replace(':', '&')).append(',');
			t.append(++n).append('|').append(p.get("name")).append('|').append(p.get("code")).append('|').append(p.get("type")).append('|')
					.append(p.get("established")).append('|').append(p.get("nav")).append('|').append(p.get("risk")).append('|')
					.append(p.get("summary")).append('|').append(p.get("minamount")).append('|').append(members).append("|\n");
		}
		r.s("0").s("2").s("1").s("9").s("7").s("3").s("4").s("5").s("6").s("8");
		r.s(Integer.toString(n + 1)).w(t.toString());
	}

	/** 612 (portfolio code, "", "0", "100"): the code, weight and amount columns, the row count, then the portfolio's funds. */
	static void funds(Request q, Reply r, Data d) {
		if (TradeCommands.customer(q, r, d) == null)
			return;
		Map<String, String> p = d.find("portfolios", "code", q.p(0));
		if (p == null) {
			r.error("组合" + q.p(0) + "不存在");
			return;
		}
		StringBuilder t = new StringBuilder("基金代码|基金名称|权重(%)|最低金额|\n");
		int n = 1;
		for (String m : p.get("funds").split(";")) {
			Map<String, String> f = d.find("funds", "code", m.split(":")[0]);
			t.append(f.get("code")).append('|').append(f.get("name")).append('|').append(m.split(":")[1]).append('|').append(f.get("minamount")).append("|\n");
			n++;
		}
		r.s("0").s("2").s("3").s(Integer.toString(n)).w(t.toString());
	}

	/** 620 (fund account, "code;code;"): company, name and status columns, then the companies of these funds where the customer has no fund account. */
	static void companies(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		StringBuilder t = new StringBuilder("公司代码|公司名称|开户状态|\n");
		Map<String, String> missing = new LinkedHashMap<>();
		for (Map<String, String> f : funds(d, q.p(1)).values())
			if (FundCommands.account(d, c.get("customer"), f.get("company")) == null)
				missing.put(f.get("company"), f.get("companyname"));
		for (Map.Entry<String, String> e : missing.entrySet())
			t.append(e.getKey()).append('|').append(e.getValue()).append("|未开户|\n");
		r.s("0").s("1").s("2").s(Integer.toString(missing.size() + 1)).w(missing.isEmpty() ? "" : t.toString());
	}

	/** 621 (fund account, "company,name;"): opens the customer's fund account at each company; no table when all are open. */
	static void open(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		StringBuilder opened = new StringBuilder();
		for (String e : q.p(1).split(";")) {
			String company = e.split(",")[0].trim();
			if (company.isEmpty() || d.find("funds", "company", company) == null || FundCommands.account(d, c.get("customer"), company) != null)
				continue;
			Map<String, String> a = new LinkedHashMap<>();
			a.put("customer", c.get("customer"));
			a.put("company", company);
			a.put("fundaccount", "F" + company + c.get("customer"));
			a.put("code", "");
			a.put("shares", "");
			a.put("dividend", "");
			d.table("fundaccounts").add(a);
			opened.append(a.get("fundaccount")).append(' ');
		}
		r.body = opened.length() == 0 ? "" : "已开立基金帐户" + opened.toString().trim();
		r.s("0").s("1").s("0").w("");
	}

	/** 624 (fund account, "code;code;"): the code column, the row count, then the funds (the app adds their weights and amounts). */
	static void toBuy(Request q, Reply r, Data d) {
		if (TradeCommands.customer(q, r, d) == null)
			return;
		StringBuilder t = new StringBuilder("基金代码|基金名称|\n");
		Map<String, Map<String, String>> fs = funds(d, q.p(1));
		for (Map<String, String> f : fs.values())
			t.append(f.get("code")).append('|').append(f.get("name")).append("|\n");
		r.s("0").s(Integer.toString(fs.size() + 1)).w(t.toString());
	}

	/** The "code,value;" pairs at the end of a 622/623 parameter (after any table text the app puts before them). */
	static String[] pairs(String p) {
		return p.substring(p.lastIndexOf('\n') + 1).split(";");
	}

	/** 622 (fund account, "code,amount;"): buys each fund for its amount at the net value; with a failure the funds' status table, else the message. */
	static void buy(Request q, Reply r, Data d) {
		order(q, r, d, true);
	}

	/** 623 (fund account, [table text] "code,shares;"): redeems those shares of each held fund. */
	static void redeem(Request q, Reply r, Data d) {
		order(q, r, d, false);
	}

	static void order(Request q, Reply r, Data d, boolean buy) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		StringBuilder t = new StringBuilder("基金代码|基金名称|" + (buy ? "金额" : "份额") + "|状态|说明|\n"), done = new StringBuilder();
		boolean failed = false;
		int n = 1;
		for (String e : pairs(q.p(1))) {
			String[] v = e.split(",");
			if (v.length < 2)
				continue;
			Map<String, String> f = d.find("funds", "code", v[0].trim());
			String why = f == null ? "基金不存在" : null;
			double amount = 0;
			try {
				amount = Double.parseDouble(v[1].trim());
			} catch (NumberFormatException x) {
				why = "数量错误";
			}
			double cash = Double.parseDouble(c.get("cash"));
			Map<String, String> h = f == null ? null : FundCommands.holding(d, c.get("customer"), f.get("code"));
			if (why == null && amount <= 0)
				why = "数量错误";
			else if (why == null && buy && amount > cash)
				why = "可用资金不足";
			else if (why == null && buy && FundCommands.account(d, c.get("customer"), f.get("company")) == null)
				why = "未开立基金帐户";
			else if (why == null && !buy && (h == null || amount > Double.parseDouble(h.get("shares"))))
				why = "可用份额不足";
			if (why == null) {
				double nav = Double.parseDouble(f.get("nav")), shares = buy ? amount / nav : -amount;
				if (h == null) {
					h = new LinkedHashMap<>(FundCommands.account(d, c.get("customer"), f.get("company")));
					h.put("code", f.get("code"));
					h.put("shares", "0.00");
					h.put("dividend", "0");
					d.table("fundaccounts").add(h);
				}
				h.put("shares", FundCommands.money(Double.parseDouble(h.get("shares")) + shares));
				c.put("cash", FundCommands.money(cash + (buy ? -amount : amount * nav)));
				String no = FundCommands.store(d, c, f, buy ? "组合申购" : "组合赎回", FundCommands.money(amount), "已报", shares, buy ? -amount : amount * nav).get("no");
				done.append(f.get("name")).append(buy ? "申购" : "赎回").append(FundCommands.money(amount)).append(buy ? "元" : "份").append("，合同号").append(no).append("；");
			} else
				failed = true;
			t.append(v[0]).append('|').append(f == null ? "" : f.get("name")).append('|').append(v[1]).append('|').append(why == null ? "0" : "-1").append('|')
					.append(why == null ? "已报" : why).append("|\n");
			n++;
		}
		if (n == 1) {
			r.error("请选择组合基金");
			return;
		}
		r.body = (buy ? "组合申购" : "组合赎回") + "委托已提交：" + done;
		r.s("0").s("3").s(Integer.toString(n)).w(failed ? t.toString() : "");
	}

	/** 625 (fund account, "code;code;"): the code and shares columns, the row count, then the customer's shares of these funds. */
	static void held(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		StringBuilder t = new StringBuilder("基金代码|基金名称|赎回份额|\n");
		int n = 1;
		for (Map<String, String> f : funds(d, q.p(1)).values()) {
			Map<String, String> h = FundCommands.holding(d, c.get("customer"), f.get("code"));
			if (h != null && Double.parseDouble(h.get("shares")) > 0) {
				t.append(f.get("code")).append('|').append(f.get("name")).append('|').append(h.get("shares")).append("|\n");
				n++;
			}
		}
		r.s("0").s("2").s(Integer.toString(n)).w(t.toString());
	}
}
