/* Stand-in for the broker's server: bank-securities transfers, multi-bank depository, password change, personal information. */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Commands.TRADE;

final class BankCommands {
	/** Which passwords a bank asks for: 1/2 bank/fund password out, 3/4 in, 5/6 balance (the app's flag digits). */
	static final String PASSWORD_FLAGS = "235";

	static void install() {
		Commands.add(TRADE, 340, BankCommands::banks);
		Commands.add(TRADE, 194, BankCommands::fundAccounts);
		Commands.add(TRADE, 126, BankCommands::transfer);
		Commands.add(TRADE, 345, BankCommands::transfer);
		Commands.add(TRADE, 128, BankCommands::bankBalance);
		Commands.add(TRADE, 346, BankCommands::bankBalance);
		Commands.add(TRADE, 344, BankCommands::moveFunds);
		Commands.add(TRADE, 343, BankCommands::collect);
		Commands.add(TRADE, 195, BankCommands::collect);
		Commands.add(TRADE, 112, BankCommands::changePassword);
		Commands.add(TRADE, 13, BankCommands::personalInfo);
	}

	/** The customer's fund accounts, the main one (its customers.txt row) first, then depository.txt; each row has fundaccount, cash, bank, bankaccount, bankpassword, bankbalance. */
	static List<Map<String, String>> accounts(Map<String, String> c, Data d) {
		List<Map<String, String>> out = new ArrayList<>();
		out.add(c);
		for (Map<String, String> a : d.table("depository"))
			if (a.get("customer").equals(c.get("customer")))
				out.add(a);
		return out;
	}

	static Map<String, String> account(List<Map<String, String>> accounts, String column, String value) {
		for (Map<String, String> a : accounts)
			if (a.get(column).equals(value))
				return a;
		return null;
	}

	/** The value of KEY= in a parameter of \r\n-separated lines, "" when absent. */
	static String line(String lines, String key) {
		for (String l : lines.split("\r\n"))
			if (l.toUpperCase().startsWith(key + "="))
				return l.substring(key.length() + 1);
		return "";
	}

	static String bankName(String code, Data d) {
		Map<String, String> b = d.find("banks", "code", code);
		return b == null ? code : b.get("name");
	}

	static String money(double v) {
		return String.format("%.2f", v);
	}

	/** 340 (param: fund account): the banks of the customer's fund accounts, one row each; the tag names the columns. */
	static void banks(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		StringBuilder t = new StringBuilder("币种|币种代码|银行代码|银行名称|资金账号|可用资金|密码标识|\r\n");
		for (Map<String, String> a : accounts(c, d))
			t.append("人民币|0|").append(a.get("bank")).append('|').append(bankName(a.get("bank"), d)).append('|')
					.append(a.get("fundaccount")).append('|').append(a.get("cash")).append('|').append(PASSWORD_FLAGS).append("|\r\n");
		r.tag = "currencyindex=0\r\ncurrencycodeindex=1\r\nbankindex=2\r\nbanknameindex=3\r\nfundaccountindex=4\r\nusableindex=5\r\npasswordidentifyindex=6\r\n";
		r.w(t.toString());
	}

	/** 194 ("0", "100", ""): the customer's fund accounts with usable and available cash: row count, table; the tag names the columns. */
	static void fundAccounts(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c != null)
			fundTable(c, r, d);
	}

	static void fundTable(Map<String, String> c, Reply r, Data d) {
		List<Map<String, String>> accounts = accounts(c, d);
		StringBuilder t = new StringBuilder("币种|币种代码|银行代码|银行名称|资金账号|可用资金|可取资金|\r\n");
		for (Map<String, String> a : accounts)
			t.append("人民币|0|").append(a.get("bank")).append('|').append(bankName(a.get("bank"), d)).append('|')
					.append(a.get("fundaccount")).append('|').append(a.get("cash")).append('|').append(a.get("cash")).append("|\r\n");
		r.tag = "currencyindex=0\r\ncurrencycodeindex=1\r\nbankindex=2\r\nbankcodeindex=2\r\nbanknameindex=3\r\nfundaccountindex=4\r\nusableindex=5\r\navailableindex=6\r\n";
		r.s(Integer.toString(accounts.size())).w(t.toString());
	}

	/**
	 * 126 (branch, account, bank, mode, bank code, bank password, fund password, type, currency,
	 * amount) and 345 (bank code, bank password, fund password, type, amount, FUNDACCOUNT= lines):
	 * type 0 moves the amount from the bank to the fund account (bank password checked), type 1
	 * back (fund password checked); more than the balance is refused.
	 */
	static void transfer(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		boolean mode = q.cmd == 126;
		String bank = q.p(mode ? 4 : 0), bankPassword = q.p(mode ? 5 : 1), fundPassword = q.p(mode ? 6 : 2);
		String type = q.p(mode ? 7 : 3), amountText = q.p(mode ? 9 : 4);
		Map<String, String> a = account(accounts(c, d), "bank", bank);
		double amount;
		try {
			amount = Double.parseDouble(amountText);
		} catch (NumberFormatException e) {
			amount = 0;
		}
		synchronized (BankCommands.class) {
			if (a == null)
				r.error("未开通该银行的转帐业务");
			else if (!type.equals("0") && !type.equals("1"))
				r.error("转帐方向错误");
			else if (amount <= 0)
				r.error("转帐金额错误，请重新输入");
			else if (type.equals("0") && !a.get("bankpassword").equals(bankPassword))
				r.error("银行密码错误");
			else if (type.equals("1") && !c.get("password").equals(fundPassword))
				r.error("资金密码错误");
			else if (type.equals("0") && amount > Double.parseDouble(a.get("bankbalance")))
				r.error("银行余额不足，可转金额" + a.get("bankbalance") + "元");
			else if (type.equals("1") && amount > Double.parseDouble(a.get("cash")))
				r.error("可取资金不足，可取金额" + a.get("cash") + "元");
			else {
				double sign = type.equals("0") ? 1 : -1;
				a.put("cash", money(Double.parseDouble(a.get("cash")) + sign * amount));
				a.put("bankbalance", money(Double.parseDouble(a.get("bankbalance")) - sign * amount));
				r.body = (type.equals("0") ? "银行转证券" : "证券转银行") + "成功，转帐金额" + money(amount) + "元，资金余额" + a.get("cash") + "元";
			}
		}
	}

	/** 128 (branch, account, bank, mode, bank code, bank password, ...) and 346 (account, bank code, bank password, ...): the bank balance, bank password checked. */
	static void bankBalance(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		boolean mode = q.cmd == 128;
		Map<String, String> a = account(accounts(c, d), "bank", q.p(mode ? 4 : 1));
		if (a == null)
			r.error("未开通该银行的转帐业务");
		else if (!a.get("bankpassword").equals(q.p(mode ? 5 : 2)))
			r.error("银行密码错误");
		else
			r.body = bankName(a.get("bank"), d) + "余额：" + a.get("bankbalance") + "元";
	}

	/** 344 (amount, OUTFUNDACCOUNT=/INFUNDACCOUNT= lines naming the banks): moves cash between two of the customer's fund accounts. */
	static void moveFunds(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		List<Map<String, String>> accounts = accounts(c, d);
		Map<String, String> out = account(accounts, "bank", line(q.p(1), "OUTFUNDACCOUNT"));
		Map<String, String> in = account(accounts, "bank", line(q.p(1), "INFUNDACCOUNT"));
		double amount;
		try {
			amount = Double.parseDouble(q.p(0));
		} catch (NumberFormatException e) {
			amount = 0;
		}
		synchronized (BankCommands.class) {
			if (out == null || in == null)
				r.error("资金账户不存在");
			else if (out == in)
				r.error("转出和转入账户相同");
			else if (amount <= 0)
				r.error("调拨金额错误，请重新输入");
			else if (amount > Double.parseDouble(out.get("cash")))
				r.error("可用资金不足，可用金额" + out.get("cash") + "元");
			else {
				out.put("cash", money(Double.parseDouble(out.get("cash")) - amount));
				in.put("cash", money(Double.parseDouble(in.get("cash")) + amount));
				r.body = "资金调拨成功，" + out.get("fundaccount") + "转入" + in.get("fundaccount") + "金额" + money(amount) + "元";
			}
		}
	}

	/**
	 * 343 / 195 (OUTFUNDACCOUNT= lines): fund collection into the main fund account, of that
	 * account's cash, or of every other account's when it names the main one. Success: empty body
	 * and the accounts table as 194 gives it.
	 */
	static void collect(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		List<Map<String, String>> accounts = accounts(c, d);
		Map<String, String> out = account(accounts, "fundaccount", line(q.p(0), "OUTFUNDACCOUNT"));
		if (out == null) {
			r.error("资金账户不存在");
			return;
		}
		synchronized (BankCommands.class) {
			double sum = 0;
			for (Map<String, String> a : accounts)
				if (a != c && (out == c || a == out)) {
					sum += Double.parseDouble(a.get("cash"));
					a.put("cash", money(0));
				}
			if (sum <= 0) {
				r.error("没有可归集的资金");
				return;
			}
			c.put("cash", money(Double.parseDouble(c.get("cash")) + sum));
		}
		fundTable(c, r, d);
	}

	/** 112 (old, new, type: 1 trade, 2 fund, 3 communication): trade and fund password are the one the trade login checks. */
	static void changePassword(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		if (q.p(2).equals("3"))
			r.error("该帐号未设置通讯密码");
		else if (!c.get("password").equals(q.p(0)))
			r.error("原密码错误");
		else if (q.p(1).isEmpty())
			r.error("新密码不能为空");
		else {
			c.put("password", q.p(1));
			r.body = "密码修改成功，请用新密码重新登录";
		}
	}

	/**
	 * 13 ("0" load / "1" save, account, session, "0", then to save: mobile, email, province, city,
	 * address): load answers name, mobile, province, city, email, address, remark, memo; save keeps
	 * them (profiles.txt row).
	 */
	static void personalInfo(Request q, Reply r, Data d) {
		Map<String, String> c = TradeCommands.customer(q, r, d);
		if (c == null)
			return;
		Map<String, String> p = d.find("profiles", "customer", c.get("customer"));
		if (p == null) {
			r.error("没有找到客户资料");
		} else if (q.p(0).equals("1")) {
			String[] keys = { "mobile", "email", "province", "city", "address" };
			for (int i = 0; i < keys.length; i++)
				p.put(keys[i], q.p(4 + i));
			r.body = "个人信息修改成功";
		} else
			r.w(c.get("name")).s(p.get("mobile")).w(p.get("province")).w(p.get("city")).s(p.get("email")).w(p.get("address")).s("").s("");
	}
}
