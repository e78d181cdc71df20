/*
 * Stand-in for the broker's server: cash management (现金宝) contracts and their withdrawals booked
 * ahead, from xjlccontracts.txt (contracts), xjlcfunds.txt (the money funds offered) and
 * xjlcreservations.txt (bookings). Contracts: 570/539 funds to open, 572/533 open, 571 (BoardCommands)
 * and 530 lists, 574/532 kept amount, 577 state, 531 service, 573/534 cancel. Bookings: 579 due day,
 * 575/535 book, 581/536 lists, 576/537 cancel. 116 also names its available column for the forms.
 */
package stubserver;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.BoardCommands.line;
import static stubserver.BoardCommands.money;
import static stubserver.BoardCommands.num;
import static stubserver.BoardCommands.today;
import static stubserver.Commands.TRADE;

final class CashCommands {
	private static final String[] SERVICE = { "0-不自动申购", "1-自动申购" };

	static void install() {
		Commands.Command funds = Commands.find(TRADE, 116);
		Commands.add(TRADE, 116, (q, r, d) -> {
			funds.run(q, r, d);
			if (r.tag == null)
				r.tag = "availableindex=2\r\n";
		});
		Commands.add(TRADE, 570, CashCommands::offered);
		Commands.add(TRADE, 539, CashCommands::offered);
		Commands.add(TRADE, 572, CashCommands::open);
		Commands.add(TRADE, 533, CashCommands::open);
		Commands.add(TRADE, 530, CashCommands::contracts);
		for (int cmd : new int[] { 531, 532, 534, 573, 574, 577 })
			Commands.add(TRADE, cmd, CashCommands::change);
		Commands.add(TRADE, 579, (q, r, d) -> r.tag = "date=" + dueDay() + "\r\n");
		Commands.add(TRADE, 575, CashCommands::book);
		Commands.add(TRADE, 535, CashCommands::book);
		Commands.add(TRADE, 581, CashCommands::bookings);
		Commands.add(TRADE, 536, CashCommands::bookings);
		Commands.add(TRADE, 576, CashCommands::cancelBooking);
		Commands.add(TRADE, 537, CashCommands::cancelBooking);
	}

	/** A booked withdrawal is paid on the next day. */
	static String dueDay() {
		return LocalDate.now().plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	static Map<String, String> contract(Data d, String customer, String column, String value) {
		for (Map<String, String> x : d.table("xjlccontracts"))
			if (x.get("customer").equals(customer) && x.get(column).equals(value))
				return x;
		return null;
	}

	/** The contract of a request: by agreement (573/574/577) or by company and fund (531/532/534/535). */
	static Map<String, String> contract(Request q, Data d, String customer) {
		Map<String, String> x = q.cmd >= 570 ? contract(d, customer, "agreement", q.p(0)) : contract(d, customer, "fundcode", q.p(1));
		return x != null && (q.cmd >= 570 || x.get("company").equals(q.p(0))) ? x : null;
	}

	/**
	 * 570 ("0", "100", "\r\nFUNDCODE=..\r\nJJDJGSDM=..\r\n"): count and table, the tag names the
	 * columns; 539 (): five column indexes first. The money funds the customer has no contract on.
	 */
	static void offered(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		StringBuilder t = new StringBuilder("基金公司代码|基金公司|基金代码|基金名称|风险等级|收费方式|\r\n");
		int n = 0;
		for (Map<String, String> f : d.table("xjlcfunds"))
			if (contract(d, c.get("customer"), "fundcode", f.get("fundcode")) == null && ++n > 0)
				t.append(f.get("company")).append('|').append(f.get("companyname")).append('|').append(f.get("fundcode")).append('|')
						.append(f.get("fundname")).append('|').append(f.get("risk")).append('|').append(f.get("feemode")).append("|\r\n");
		if (n == 0) {
			r.error("您已签约全部可签约的基金");
			return;
		}
		if (q.cmd == 539)
			r.s("0").s("1").s("2").s("3").s("-1");
		else
			r.tag = "jjgsdm=0\r\njjgsmcindex=1\r\njjdmindex=2\r\njjmcindex=3\r\njjfxdjindex=4\r\njjsffsindex=5\r\nkhqr=1\r\n";
		r.s(Integer.toString(n)).w(t.toString());
	}

	/**
	 * 572 ("\r\nJJDJGSDM=..\r\nFUNDCODE=..\r\n...SERVICEFLAG=.."): opens a contract on that fund;
	 * 533 (company, service, fund, amount kept): the same with the amount kept in the account.
	 */
	static void open(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		boolean form = q.cmd == 572;
		String company = form ? line(q.p(0), "JJDJGSDM") : q.p(0), fund = form ? line(q.p(0), "FUNDCODE") : q.p(2);
		String service = form ? line(q.p(0), "SERVICEFLAG") : q.p(1), kept = form ? "0" : q.p(3);
		Map<String, String> f = d.find("xjlcfunds", "fundcode", fund);
		if (f == null || !f.get("company").equals(company) || num(kept) < 0) {
			r.error(f == null || !f.get("company").equals(company) ? "基金公司" + company + "没有基金" + fund : "保留金额错误");
			return;
		}
		if (contract(d, c.get("customer"), "fundcode", fund) != null) {
			r.error("基金" + fund + "已签约");
			return;
		}
		int no = 0;
		for (Map<String, String> x : d.table("xjlccontracts"))
			no = Math.max(no, (int) num(x.get("agreement").substring(3)));
		Map<String, String> x = new LinkedHashMap<>();
		x.put("customer", c.get("customer"));
		x.put("agreement", String.format("XJB%04d", no + 1));
		x.put("company", company);
		x.put("companyname", f.get("companyname"));
		x.put("fundcode", fund);
		x.put("fundname", f.get("fundname"));
		x.put("balance", money(num(kept)));
		x.put("state", "1");
		x.put("enddate", LocalDate.now().plusYears(1).format(DateTimeFormatter.BASIC_ISO_DATE));
		x.put("service", service.equals("1") ? "1" : "0");
		d.table("xjlccontracts").add(x);
		r.body = "合约开通成功，协议编号：" + x.get("agreement");
	}

	/** 530 (fund, company): six column indexes, count and the customer's contracts (of that fund and company when given). */
	static void contracts(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		StringBuilder t = new StringBuilder("基金公司代码|基金公司|基金代码|基金名称|服务策略|保留金额|协议编号|状态|\r\n");
		int n = 0;
		for (Map<String, String> x : d.table("xjlccontracts"))
			if (x.get("customer").equals(c.get("customer")) && (q.p(0).isEmpty() || x.get("fundcode").equals(q.p(0)))
					&& (q.p(1).isEmpty() || x.get("company").equals(q.p(1))) && ++n > 0)
				t.append(x.get("company")).append('|').append(x.get("companyname")).append('|').append(x.get("fundcode")).append('|')
						.append(x.get("fundname")).append('|').append(SERVICE[(int) num(x.get("service"))]).append('|').append(x.get("balance"))
						.append('|').append(x.get("agreement")).append('|').append(x.get("state").equals("1") ? "开通" : "关闭").append("|\r\n");
		if (n == 0) {
			r.error("您还没有签约现金宝合约");
			return;
		}
		r.s("0").s("1").s("2").s("3").s("4").s("5").s(Integer.toString(n)).w(t.toString());
	}

	/**
	 * Changes a contract: 574 (agreement, end date, "\r\nBalance=..\r\n") and 532 (company, fund,
	 * amount) the amount kept, 577 (agreement, "\r\nSTATE=1|0\r\n") the state, 531 (company, fund,
	 * "1"|"0") the service, 573 (agreement) and 534 (company, fund) cancel it.
	 */
	static void change(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		Map<String, String> x = contract(q, d, c.get("customer"));
		if (x == null) {
			r.error("没有找到该现金宝合约");
			return;
		}
		String kept = q.cmd == 574 ? line(q.p(2), "Balance") : q.p(2), state = line(q.p(1), "STATE");
		if (q.cmd == 574 || q.cmd == 532) {
			if (num(kept) < 0) {
				r.error("保留金额错误");
				return;
			}
			x.put("balance", money(num(kept)));
			r.body = "额度设置成功，保留金额" + x.get("balance") + "元";
		} else if (q.cmd == 577) {
			if (!state.equals("1") && !state.equals("0")) {
				r.error("合约状态错误");
				return;
			}
			x.put("state", state);
			r.body = "合约" + x.get("agreement") + "已" + (state.equals("1") ? "开通" : "关闭");
		} else if (q.cmd == 531) {
			x.put("service", kept.equals("1") ? "1" : "0");
			r.body = "服务策略已设为" + SERVICE[(int) num(x.get("service"))].substring(2);
		} else {
			d.table("xjlccontracts").remove(x);
			r.body = "合约" + x.get("agreement") + "已注销";
		}
	}

	/**
	 * 575 (bank, "\r\nMONEYTYPE=..\r\nBalance=..\r\nDealDate=..\r\n") and 535 (company, fund, day,
	 * amount): books a withdrawal of up to the available cash for that day.
	 */
	static void book(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		boolean bank = q.cmd == 575;
		Map<String, String> x = bank ? null : contract(q, d, c.get("customer"));
		double amount = num(bank ? line(q.p(1), "Balance") : q.p(3)), available = OrderCommands.availableCash(d, c);
		String day = bank ? line(q.p(1), "DealDate") : q.p(2);
		for (Map<String, String> b : d.table("xjlcreservations"))
			if (b.get("customer").equals(c.get("customer")) && b.get("state").equals("0"))
				available -= num(b.get("amount"));
		if (!bank && x == null || amount <= 0 || amount > available + 1e-6 || day.compareTo(today()) <= 0) {
			r.error(!bank && x == null ? "没有找到该现金宝合约" : day.compareTo(today()) <= 0 ? "预约日期须在今天之后"
					: "预约金额须大于0且不超过可用资金" + money(available) + "元");
			return;
		}
		int serial = 0;
		for (Map<String, String> b : d.table("xjlcreservations"))
			serial = Math.max(serial, (int) num(b.get("serial")));
		Map<String, String> b = new LinkedHashMap<>();
		b.put("customer", c.get("customer"));
		b.put("serial", Integer.toString(serial + 1));
		b.put("sent", today());
		b.put("date", day);
		b.put("company", bank ? "" : x.get("company"));
		b.put("fundcode", bank ? "" : x.get("fundcode"));
		b.put("bank", bank ? q.p(0) : c.get("bank"));
		b.put("currency", bank ? line(q.p(1), "MONEYTYPE") : "0");
		b.put("amount", money(amount));
		b.put("state", "0");
		d.table("xjlcreservations").add(b);
		r.body = "预约取款已受理，流水号：" + b.get("serial") + "，" + day + "取款" + b.get("amount") + "元";
	}

	/** The customer's open bookings: all (581), or booked between two days (536: from, to). */
	static List<Map<String, String>> openBookings(Request q, Data d, String customer) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> b : d.table("xjlcreservations"))
			if (b.get("customer").equals(customer) && b.get("state").equals("0")
					&& (q.cmd != 536 || b.get("sent").compareTo(q.p(0)) >= 0 && b.get("sent").compareTo(q.p(1)) <= 0))
				out.add(b);
		return out;
	}

	/**
	 * 581 ("0", "100", account): count and table, the tag names the columns; 536 (from, to,
	 * pageStep, size, company, fund): five column indexes, count and table.
	 */
	static void bookings(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		List<Map<String, String>> open = openBookings(q, d, c.get("customer"));
		StringBuilder t = new StringBuilder("取款日期|币种|币种代码|金额|银行代码|流水号|基金公司|基金代码|基金名称|委托日期|\r\n");
		for (Map<String, String> b : open) {
			Map<String, String> f = d.find("xjlcfunds", "fundcode", b.get("fundcode"));
			t.append(b.get("date")).append("|人民币|").append(b.get("currency")).append('|').append(b.get("amount")).append('|').append(b.get("bank"))
					.append('|').append(b.get("serial")).append('|').append(f == null ? "" : f.get("companyname")).append('|').append(b.get("fundcode"))
					.append('|').append(f == null ? "" : f.get("fundname")).append('|').append(b.get("sent")).append("|\r\n");
		}
		if (open.isEmpty()) {
			r.error("没有可撤销的预约取款");
			return;
		}
		if (q.cmd == 536)
			r.s("6").s("7").s("8").s("9").s("5");
		else
			r.tag = "dateindex=0\r\ncurrencyindex=1\r\ncurrencycodeindex=2\r\nbalanceindex=3\r\nbankindex=4\r\nxybhindex=5\r\n";
		r.s(Integer.toString(open.size())).w(t.toString());
	}

	/** 576 (bank, "\r\nMONEYTYPE=..\r\nBalance=..\r\nDealDate=..\r\n") and 537 (day booked, serial): cancels that open booking. */
	static void cancelBooking(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		for (Map<String, String> b : openBookings(q, d, c.get("customer")))
			if (q.cmd == 537 ? b.get("sent").equals(q.p(0)) && b.get("serial").equals(q.p(1))
					: b.get("bank").equals(q.p(0)) && b.get("currency").equals(line(q.p(1), "MONEYTYPE"))
							&& num(b.get("amount")) == num(line(q.p(1), "Balance")) && b.get("date").equals(line(q.p(1), "DealDate"))) {
				b.put("state", "1");
				r.body = "预约取款已撤销，流水号：" + b.get("serial");
				return;
			}
		r.error("没有找到该笔预约取款");
	}
}
