package com.calbeza.android.simple.tool;

/**
 * Every String field starts as "", and every flag starts false except enabled, which starts true.
 */
public final class ItemConfig {
	public String name = "";
	public String key = "";
	public String panel = "";
	public String top = "";
	public String bottom = "";
	public String topTwo;
	public String ckeys;
	public String value;
	public String desc;
	public String extra;
	public boolean check;
	public boolean enabled;
	public boolean choice;
	public boolean defvalue;
	public boolean more;

	public ItemConfig() {
		super();
		this.name = "";
		this.topTwo = "";
		this.ckeys = "";
		this.value = "";
		this.desc = "";
		this.extra = "";
		this.check = false;
		this.enabled = true;
		this.choice = false;
		this.defvalue = false;
		this.more = false;
	}
}
