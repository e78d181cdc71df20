/* Stand-in for the broker's server: which command each link answers, and by whom. */
package stubserver;

import java.util.HashMap;
import java.util.Map;

public final class Commands {
	/** Links, numbered as the app's packet owner ids. */
	public static final int QUOTE = 0, TRADE = 1, INFO = 2, BALANCE = 3;

	public interface Command {
		void run(Request q, Reply r, Data d) throws Exception;
	}

	/** A text (frame 2003) action: gets the request's key=value lines (keys lower-cased), returns the reply's lines after Action=. */
	public interface TextCommand {
		String run(Map<String, String> q, Data d) throws Exception;
	}

	private static final Map<Integer, Command> binary = new HashMap<>();
	private static final Map<String, TextCommand> text = new HashMap<>();

	// Each job adds its commands here, one install() per job.
	static {
		StartCommands.install();
		TradeCommands.install();
		InfoCommands.install();
		DetailCommands.install();
		QuoteListCommands.install();
		OrderCommands.install();
		BankCommands.install();
		FundCommands.install();
		PortfolioCommands.install();
		MarginCommands.install();
		BoardCommands.install();
		CashCommands.install();
	}

	public static void add(int link, int cmd, Command c) {
		binary.put(link * 100000 + cmd, c);
	}

	public static void addText(int link, String action, TextCommand c) {
		text.put(link + ":" + action, c);
	}

	static Command find(int link, int cmd) {
		return binary.get(link * 100000 + cmd);
	}

	static TextCommand findText(int link, String action) {
		return text.get(link + ":" + action);
	}
}
