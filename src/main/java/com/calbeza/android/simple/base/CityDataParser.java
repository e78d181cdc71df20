package com.calbeza.android.simple.base;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads tzt_provincecity_cn.ini (GBK): each [province] section lists its cities as n=city lines.
 */
public class CityDataParser {
	/** Province names in file order. */
	public ArrayList provinces = new ArrayList();
	/** Province name to a HashMap of its city lines (key to city name). */
	public HashMap citiesByProvince = new HashMap();

	public CityDataParser(byte[] data) {
		HashMap cities = null;
		for (String line : new String(data, Charset.forName("GBK")).split("[\r\n]+")) {
			line = line.trim();
			int eq = line.indexOf('=');
			if (line.startsWith("[") && line.endsWith("]")) {
				String province = line.substring(1, line.length() - 1).trim();
				cities = new HashMap();
				provinces.add(province);
				citiesByProvince.put(province, cities);
			} else if (cities != null && eq > 0) {
				cities.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}
	}
}
