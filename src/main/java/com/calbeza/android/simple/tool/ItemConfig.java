/*
 * Plain holder of public string and flag fields. The account-related strings start empty at
 * declaration. The constructor sets the remaining strings to empty, turns enabled on and leaves
 * selected, visible, valid and more off.
 */
package com.calbeza.android.simple.tool;

public final class ItemConfig {
	public String name = "";
	public String id = "";
	public String label = "";
	public String password = "";
	public String commPassword = "";
	public String accountId = "", account = "", accountNo = "", accountCode = "", accountType = "", fundAccount = "", userId = "", customerNo = "";
	public String branchCode = "", branchNo = "", marketCode = "", bank = "", mode = "", sessionId = "", pageStep = "";
	public String topTwo;
	public String ckeys;
	public String value;
	public String desc;
	public String extra;
	public boolean selected;
	public boolean enabled;
	public boolean visible;
	public boolean valid;
	public boolean more;

	public ItemConfig() {
		super();
		this.name = "";
		this.topTwo = "";
		this.ckeys = "";
		this.value = "";
		this.desc = "";
		this.extra = "";
		this.selected = false;
		this.enabled = true;
		this.visible = false;
		this.valid = false;
		this.more = false;
	}
}
