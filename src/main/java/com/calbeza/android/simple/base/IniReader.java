package com.calbeza.android.simple.base;

import java.nio.charset.Charset;
import java.util.HashMap;

/**
 * Parses INI text: [section] headers and key=value lines, split at the first '='.
 */
public class IniReader {
	private final HashMap<String, HashMap<String, String>> sections = new HashMap<>();

	public IniReader(byte[] data, int offset, int length, String charset) {
		HashMap<String, String> section = null;
		for (String line : new String(data, offset, length, Charset.forName(charset)).split("[\r\n]+")) {
			line = line.trim();
			int eq = line.indexOf('=');
			if (line.startsWith("[") && line.endsWith("]")) {
				section = new HashMap<>();
				sections.put(line.substring(1, line.length() - 1).trim(), section);
			} else if (section != null && eq > 0) {
				section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}
	}

	// The key=value pairs of the section, or null when it is absent.
	public HashMap<String, String> getSection(String name) {
		return sections.get(name);
	}
}
