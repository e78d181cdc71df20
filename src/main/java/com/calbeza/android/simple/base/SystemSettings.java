package com.calbeza.android.simple.base;

import java.util.HashMap;

/**
 * The [systemsetting] values of tzt_SystermSetting.ini.
 */
public class SystemSettings {
	public HashMap<String, String> values;

	public int count() {
		return values == null ? 0 : values.size();
	}

	// "" for a missing key: callers use the result directly.
	public String getValue(String key) {
		return getValue(key, "");
	}

	public String getValue(String key, String def) {
		String value = values == null ? null : values.get(key);
		return value == null ? def : value;
	}
}
