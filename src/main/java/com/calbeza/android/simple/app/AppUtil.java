/*
 * Static helpers shared across the app: fixed-point number formatting, a small key/value store
 * kept in one string, parsing of delimited server replies into string tables, input checks,
 * resource id lookup and simple HTTP fetches. Numbers arrive as longs with implied decimal places.
 * formatUnits and formatPlain split them with powersOfTen and trim digits with padLeading, while
 * formatSigned and formatPercent go through formatFixed. setParam and getParamValue share the
 * static storedParams string and edit it through updateParam, getParamFrom and findKey. parseGrid
 * first runs insertLineBreaks and then parseTable.
 */
package com.calbeza.android.simple.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

public final class AppUtil {
	/**
	 * Package name that getDrawableId and getLayoutId pass to Resources.getIdentifier.
	 */
	private static String basePackage = "com.calbeza";

	// Stored as a sequence of "key=value@#" entries
	private static String storedParams = "";
	/**
	 * ARGB colours that trendColor picks from: the reference value is colorNeutral's peer, colorUp
	 * for above and colorDown for below.
	 */
	public static int colorNeutral = 0xFF00587E;
	public static int colorUp = 0xFFFF0000;
	public static int colorDown = 0xFF00FF33;
	public static String prefix = "";
    public static String separator = "|";
	public static com.calbeza.android.simple.tool.BitmapWrapper quoteSlotA = null;
	public static com.calbeza.android.simple.tool.BitmapWrapper quoteSlotB = null;
	public static com.calbeza.android.simple.tool.BitmapWrapper quoteSlotC = null;
	public static com.calbeza.android.simple.tool.BitmapWrapper quoteSlotD = null;
	public static com.calbeza.android.simple.tool.BitmapWrapper quoteSlotE = null;
	public static com.calbeza.android.simple.tool.BitmapWrapper quoteSlotF = null;
	public static com.calbeza.android.simple.tool.BitmapWrapper quoteSlotG = null;
	public static com.calbeza.android.simple.tool.BitmapWrapper quoteSlotH = null;
	public static int loadCounter = 0;
	/**
	 * Index n holds 10^n for n from 0 to 15, so any decimals argument outside 0..15 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final long[] powersOfTen = new long[] { 1, 10, 100, 1000,
			10000, 100000, 1000000, 10000000, 100000000, 1000000000,
			10000000000L, 100000000000L, 1000000000000L, 10000000000000L,
			100000000000000L, 1000000000000000L };
	public static String inputHint = "输入代码或简拼";
	public static int defaultLimit = 50;

	/**
	 * Header captions for quote tables, one inner array per layout; every layout starts with the
	 * code column.
	 */
	public static final String[][] columnTitles = {
			{ "代码", "最新", "涨跌", "幅度", "昨收", "开盘", "最高", "最低", "均价", "总手",
					"总额", "现手", "换手", "委比", "委差","内盘", "外盘", "卖五",
					"卖四", "卖三", "卖二", "卖一", "买一", "买二", "买三", "买四",
					"买五" },
			{ "代码", "最新", "涨跌", "幅度", "昨收", "开盘", "最高", "最低", "总手",
					"总额", "委买", "委卖", "委比", "委差", "上涨", "平盘", "下跌",  },
			{ "代码", "最新", "涨跌","幅度", "昨收", "开盘", "最高", "最低", "震幅", "卖出",
					"买入",},
			{ "代码", "最新", "涨跌", "幅度", "前结", "开盘", "最高", "最低", "委比","委差",
					"卖价", "买价", "总手", "总持", "现手", "日增", "内盘", "外盘"},
			{ "代码", "最新", "涨跌", "幅度", "昨收", "开盘", "最高", "最低", "均价",
					"总手", "总额", "现手", "换手",  "委比","委差","内盘", "外盘", "卖五",
					"卖四", "卖三", "卖二", "卖一", "买一", "买二", "买三", "买四",
					"买五", "卖十", "卖九", "卖八", "卖七", "卖六", "买十", "买九",
					"买八", "买七", "买六" },
	};

	public static final String[][] sectionTitles = {
			{ "卖五:", "卖四:", "卖三:", "卖二:", "卖一:", "买一:", "买二:", "买三:", "买四:",
					"买五:" },
			{ "均价", "现手", "总手", "换手", "PE(动)", "净资产", "总股本", "流通盘", "量比",
					"委比", "委差", "外盘", "内盘", },
			{ "昨收", "开盘", "震幅", "成交", "委比", "委差", "委买手数", "委卖手数", "上涨家数",
					"平盘家数", "下跌家数" },
			{ "昨收", "开盘", "最高", "最低", "震幅", "卖出", "买入", },
			{ "前结", "开盘", "最高", "最低","委比","委差","卖价", "买价", "总手", "总持", "现手", "日增", "内盘", "外盘"},

	};

	/**
	 * Pairs of a numeric id and a topic string; the id is not unique, as 1008 appears twice with
	 * different topics.
	 */
	public static String[][] pushTopics = { { "1008", "PRICE.3.26.14." },
			{ "1171", "MARKET.11." }, { "1172", "MARKET.6." },
			{ "1173", "MARKET.8." }, { "1174", "MARKET.7." },
			{ "1175", "block" }, { "1178", "MARKET.10." },
			{ "1180", "MARKET.1.55.14" }, { "1008", "BLOCK.5.1.14." },
			{ "1007", "MARKET.11." } };
	
	/**
	 * Any parse failure, including a null string, yields alt instead of throwing.
	 */
	public static double parseDoubleOr(String number, double alt) {
		double content = alt;
		try {
			content =  Double.parseDouble(number);
		} catch (Exception e) {
		}
		return content;
	}
	
	/**
	 * Data types 81 to 83 carry four implied decimals; every other type carries three.
	 */
	public static final int decimalsFor(byte dataType) {
		return dataType > 80 && dataType < 84 ? 4 : 3;
	}

	/**
	 * A value equal to the reference, or zero even when the reference is not, gets the fixed light
	 * colour 0xFFFFFCF3.
	 */
	public static final int trendColor(long value, long positive) {
		return value == positive || value == 0 ? 
				0xFFFFFCF3 : (value > positive ? colorUp : colorDown);
	}

	/**
	 * Resources.getIdentifier returns 0 when no drawable of that name exists in basePackage.
	 */
	public static int getDrawableId(Context context, String drawableName) {
		return context.getResources().getIdentifier(drawableName, "drawable",
				getBasePackage());
	}

	public static String getBasePackage() {
		return basePackage;
	}

	/**
	 * Divides out the implied decimals, then rescales large integer parts to 亿 (above 10^8) or 万
	 * (above 10^4), taking the fraction from the integer part and discarding the original
	 * fraction.
	 */
	public static String formatUnits(long number, int decimals, int afterPoint) {
		String unit = "";
		String sign = "";
		long integer = number / powersOfTen[decimals];
		long fraction = number % powersOfTen[decimals];
		if (Math.abs(integer) > powersOfTen[8]) {
			unit = "亿";
			fraction = integer%powersOfTen[8];
			decimals = 8;
			integer = integer/powersOfTen[8];
		} else if (Math.abs(integer) > powersOfTen[4]) {
			unit = "万";
			fraction = integer%powersOfTen[4];
			decimals = 4;
			integer = integer/powersOfTen[4];
		}
		// Java remainders share the dividend's sign, so both parts are flipped together; the
		// fraction check catches cases like -50 with 2 decimals, where integer is 0 and the result
		// must be "-0.50".
		if (integer < 0 || fraction < 0) {
			integer = 0 - integer;
			fraction = 0 - fraction;
			sign += "-";
		}
		String result = sign + String.valueOf(integer);
		// With afterPoint 0, padLeading returns an empty string and no point is written, leaving
		// just the integer part.
		if (afterPoint != 0) {
			result +=  ".";
		}
		result += padLeading(fraction, decimals, afterPoint);
		return result + unit;
	}

	public static final String formatPercent(long value, int base, boolean signed) {
		String content;
		if (value != 0 && base != 0) {
			// Scales the ratio by 10000 so it is a percentage with two implied decimals: value 1,
			// base 3 gives 3333, printed as "33.33" and, when signed, "+33.33%".
			long ratio = 10000L * value / base;
			content = formatFixed(ratio, 2, 3);
			if (ratio > 0 && signed) {
				content = "+" + content;
			}
		} else {
			// A zero value or zero base both print "--%".
			content = "--";
		}
		return content + "%";
	}

	public static final String formatSigned(long value, boolean signed,
			boolean turnEmpty, int afterPoint, byte dataType) {
		String content = "--";
		// With turnEmpty set, zero and negative values print "--"; the plus sign is only added to
		// positive values.
		if (!turnEmpty || value > 0) {
			content = formatFixed(value, decimalsFor(dataType), afterPoint);
			if (signed && value > 0) {
				content = "+" + content;
			}
		}
		return content;
	}

	// A null value removes the key; otherwise the entry is moved to the end with the new value
	public static String updateParam(String key, String value, String paramStr) {
		String output = paramStr;
		if (key != null && key.length() > 0) {
			if (value == null) {
				int index = findKey(paramStr, key);
				if (index >= 0) {
					int startPos = paramStr.indexOf("=", index) + 1;
					if (startPos >= 0) {
						int endPos = paramStr.indexOf("@#", startPos);
						if (endPos >= 0) {
							// Cuts from the key's first character through the trailing "@#", so
							// the neighbouring entries stay well formed.
							output = paramStr.substring(0, index)
									+ paramStr.substring(endPos + 2, paramStr.length());
						}
					}
				}
			} else if (paramStr != null && paramStr.length() != 0) {
				int startPos = findKey(paramStr, key);
				if (startPos >= 0) {
					int endPos = paramStr.indexOf("@#", startPos);
					output = paramStr.substring(0, startPos)
							+ paramStr.substring(endPos + "@#".length())
							+ key + "=" + value + "@#";
				} else {
					output = paramStr + key + "=" + value + "@#";
				}
			} else {
				output = key + "=" + value + "@#";
			}
		}
		return output;
	}

	/**
	 * Reading with deleteAfter removes the entry from storedParams after its value is taken; a
	 * missing key returns "".
	 */
	public static String getParamValue(String key, boolean deleteAfter) {
		String val  = getParamFrom(key, storedParams);
		if(deleteAfter){
			setParam(key, null);
		}
		return val;
	}

	public static void saveBitmap(int fileName, Bitmap bitmap) {
		com.calbeza.android.simple.base.ConfigFile outStream = new com.calbeza.android.simple.base.ConfigFile(
				fileName, true);
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream.getOutputStream());
		try {
			outStream.getOutputStream().flush();
		} catch (Exception e) {
			com.calbeza.android.simple.tool.LogUtil.logError(
					"error",
					com.calbeza.android.simple.tool.LogUtil
							.stackTraceToString(e));
		}
		// Flush and close sit in separate try blocks so a failed flush still attempts the close;
		// both failures are only logged.
		try {
			outStream.close();
		} catch (Exception e) {
			com.calbeza.android.simple.tool.LogUtil.logError(
					"error",
					com.calbeza.android.simple.tool.LogUtil
							.stackTraceToString(e));
		}
	}

	/**
	 * Pieces between adjacent separators are kept as empty strings, but a trailing separator adds
	 * no empty last piece: "a||b|" split on "|" gives "a", "", "b".
	 */
	public static void splitInto(String s, String splitStr,
			ArrayList parts) {
		if (parts == null) {
			parts = new ArrayList();
		}

		int start = 0;
		int found = s.indexOf(splitStr);

		while (found < s.length() && found != -1) {
			parts.add(s.substring(start, found));

			start = found + splitStr.length();
			found = s.indexOf(splitStr, start);
		}

		if (start < s.length()) {
			parts.add(s.substring(start));
		}

	}

	public static boolean isNetworkErrorCode(int errorCode) {
		boolean result = false;
		// True for 104 and for most codes from 400 to 463; 423, 424, 444, 449 to 453 and 457 to
		// 459 are not in the set.
		switch (errorCode) {
		case 400:
		case 401:
		case 402:
		case 403:
		case 404:
		case 405:
		case 406:
		case 407:
		case 408:
		case 409:
		case 410:
		case 411:
		case 412:
		case 413:
		case 414:
		case 415:
		case 416:
		case 417:
		case 418:
		case 419:
		case 420:
		case 421:
		case 422:
		case 425:
		case 426:
		case 427:
		case 428:
		case 429:
		case 430:
		case 431:
		case 432:
		case 433:
		case 434:
		case 435:
		case 436:
		case 437:
		case 438:
		case 439:
		case 440:
		case 441:
		case 442:
		case 443:
		case 445:
		case 446:
		case 447:
		case 448:
		case 454:
		case 455:
		case 456:
		case 460:
		case 461:
		case 462:
		case 463:
		case 104:
			result = true;
			break;
		}
		return result;
	}

	/**
	 * Only ASCII digits pass, so signs, decimal points, null and the empty string all give false.
	 */
	public static boolean isNumeric(String s) {
		boolean result = false;
		if (s != null && s.length() > 0) {
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c < '0' || c > '9') {
					return result;
				}
			}
			result = true;
		}
		return result;
	}

	// A mobile number: 11 digits starting with 1.
	public static boolean isMobileNumber(String s) {
		return isNumeric(s) && s.length() == 11 && s.charAt(0) == '1';
	}

	public static final boolean isEmpty(Vector v) {
		return v == null || v.size() <= 0;
	}
	
	/**
	 * Returns null rather than an empty array when s is null or empty.
	 */
	public static String[] splitToArray(String s, String separator) {
		String[] result = null;
		if (!isNullOrEmpty(s)) {
			ArrayList list = new ArrayList();
			splitInto(s, separator, list);
			result = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				result[i] = (String) list.get(i);
			}
		}
		return result;
	}

	// The first line holds the header fields; the table gets one row per '\r'
	public static String[][] parseTable(String response,
			char columnDelimiter) {
		String[][] result = null;
		int fieldNum = ResponsePacket.countChar(response,
				'\r');
		if (response != null) {
			boolean storeChar = true;
			// The header is buffered here before the table exists, so it may have at most 30
			// fields.
			String[] queryFields = new String[30];
			StringBuffer tmpBuffer = new StringBuffer();
			int columns = 0;
			int start = 0;
			int rowCount = 0;
			boolean processed = false;
			for (int index = 0; index < response.length(); index++) {
				char c = response.charAt(index);
				// The first line break fixes the column count from the header and allocates the
				// table; later breaks only reset the column and resume storing characters.
				if (c == '\n' || c == '\r') {
					if (!processed) {
						processed = true;
						columns = start;
						// Array.newInstance with two dimensions builds a fieldNum by columns
						// String table.
						int[] dimension = { fieldNum, columns };
						result = (String[][]) Array.newInstance(String.class, dimension);
						System.arraycopy(queryFields, 0, result[0], 0, columns);
						rowCount++;
						start = 0;
					} else {
						storeChar = true;
						start = 0;
					}
				} else if (c == columnDelimiter && storeChar) {
					if (processed) {
						result[rowCount][start] = tmpBuffer.toString();
						// A row only advances once its last column is filled; after that,
						// characters are ignored until the next line break. A short line therefore
						// leaves rowCount unchanged, and the next line overwrites the same row
						// from column 0.
						if (start == columns - 1) {
							++rowCount;
							storeChar = false;
						}
						start++;
						start %= columns;
					} else {
						queryFields[start] = tmpBuffer.toString();
						start++;
					}
					tmpBuffer.delete(0, tmpBuffer.length());
				} else if (storeChar) {
					tmpBuffer.append(c);
				}

			}
		}
		return result;
	}

	/**
	 * Returns 0 when no layout of that name exists in basePackage.
	 */
	public static int getLayoutId(Context context, String layoutName) {
		return context.getResources().getIdentifier(layoutName, "layout",
				getBasePackage());
	}

	/**
	 * Same splitting and sign handling as formatUnits, without the 万/亿 rescaling.
	 */
	public static String formatPlain(long number, int decimals, int afterPoint) {
		String sign = "";
		long integer = number / powersOfTen[decimals];
		long fraction = number % powersOfTen[decimals];
		if (integer < 0 || fraction < 0) {
			integer = 0 - integer;
			fraction = 0 - fraction;
			sign += "-";
		}
		String result = sign + String.valueOf(integer);
		if (afterPoint != 0) {
			result += ".";
		}
		result += padLeading(fraction, decimals, afterPoint);
		return result;
	}

	/**
	 * An absent key and a key with an empty value both return "".
	 */
	public static String getParamFrom(String key, String params) {
		String output = "";
		if (params == null || params.equals("")) {
			return output;
		}
		int index = findKey(params, key);
		if (index < 0) {
			return output;
		}

		int startPos = params.indexOf("=", index) + 1;
		if (startPos < 0) {
			return output;
		}
		int endPos = params.indexOf("@#", startPos);
		if (endPos < 0) {
			return output;
		}
		output = params.substring(startPos, endPos);
		return output;
	}

	/**
	 * True exactly for the ten codes 4152 through 4161.
	 */
	public static boolean isStatusCode(int code) {
		boolean result = false;
		switch (code) {
		case 4152:
			result = true;
			break;
		case 4153:
			result = true;
			break;
		case 4154:
			result = true;
			break;
		case 4155:
			result = true;
			break;
		case 4156:
			result = true;
			break;
		case 4157:
			result = true;
			break;
		case 4158:
			result = true;
			break;
		case 4159:
			result = true;
			break;
		case 4160:
			result = true;
			break;
		case 4161:
			result = true;
			break;
		}
		return result;
	}

	/**
	 * Only ASCII letters and digits pass; null and the empty string give false.
	 */
	public static boolean isAlphanumeric(String s) {
		boolean result = false;
		if (s != null && s.length() > 0) {
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c < 'a' || c > 'z') {
					if (c < 'A' || c > 'Z') {
						if (c < '0' || c > '9') {
							return result;
						}
					}
				}
			}
			result = true;
		}
		return result;
	}

	public static boolean canShowFund(String market, boolean isZjAsset) {
		MainConfig.getSystemSetting().getValue("tztZjFundCode");
		// The code list comes from a system setting chosen by isZjAsset, with "94|" used when the
		// setting is empty.
		String codeRange = isZjAsset ? 
				MainConfig.getSystemSetting().getValue("tztZjFundCode") :
				MainConfig.getSystemSetting().getValue("tztFundCompany");
		if (isNullOrEmpty(codeRange)) {
			codeRange = "94|";
		}
		if (market == null || market.length() < 1) {
			return false;
		}
		if (codeRange.length() < 1) {
			return true;
		}
		// Matches when the market's first two characters occur anywhere in codeRange, so "9401"
		// passes against "94|", and a one-character market fails.
		return market.length() >= 2
				&& codeRange.indexOf(market.substring(0, 2)) >= 0;
	}

	/**
	 * Unlike splitInto, a trailing piece that contains '\r' or '\n' is dropped: "a,b,\r\n" split
	 * on ',' gives "a" and "b".
	 */
	public static String[] splitByChar(String s, char splitPoint) {
		Vector v = new Vector();
		int count = 0;
		int start = 0;
		int fin = s.indexOf(splitPoint, start);
		while (fin >= 0) {
			v.addElement(s.substring(start, fin));
			start = fin + 1;
			count++;
			fin = s.indexOf(splitPoint, start);
		}
		if (start < s.length()) {
			String str = s.substring(start);
			if (str.indexOf("\r") < 0 && str.indexOf("\n") < 0) {
				v.addElement(str);
			}
		}
		String[] splitStr = new String[v.size()];
		v.copyInto(splitStr);
		return splitStr;
	}

	/**
	 * Treats l as having afterPoint implied decimals and keeps afterPoint2 of them, truncating.
	 * Example: 12345 with 3 and 2 gives "12.34", and with 3 and 0 gives "12"; a negative
	 * afterPoint gives "".
	 */
	public static final String formatFixed(long l,
			int afterPoint, int afterPoint2) {
		boolean neg = l < 0;
		long cols = Math.abs(l);
		String returnStr = null;
		if (afterPoint < 0) {
			return "";
		} else {
			StringBuffer buffer = new StringBuffer();
			buffer.append(Long.toString(cols));
			if (afterPoint > 0) {
				// Left-pads with zeros so at least one integer digit precedes the point: 5 with
				// two decimals becomes "005", then "0.05".
				while (buffer.length() <= afterPoint) {
					buffer.insert(0, "0");
				}
				if (afterPoint2 > 0) {
					buffer.insert(buffer.length() - afterPoint, ".");
				}
			}

			buffer.setLength(buffer.length() - afterPoint + afterPoint2);
			if (neg) {
				returnStr = "-" + buffer.toString().trim();
			} else {
				returnStr = buffer.toString().trim();
			}
		}
		return returnStr;
	}

	// Position of the entry whose key matches exactly, or -1
	private static int findKey(String params, String key) {
		String entry = key + "=";
		if (params.startsWith(entry)) {
			return 0;
		}
		int i = params.indexOf("@#" + entry);
		return i < 0 ? -1 : i + 2;
	}

	public static void setParam(String key, String value) {
		storedParams = updateParam(key, value, storedParams);
	}

	public static boolean isNullOrEmpty(String param) {
		return param == null || param.length() <= 0;
	}

	/**
	 * Left-pads to decimalDigits with zeros, then truncates without rounding to afterPoint digits:
	 * 5 with 3 and 2 becomes "005", then "00".
	 */
	private static String padLeading(long input, int decimalDigits, int afterPoint){
		String s = String.valueOf(input);
		int numlen = s.length();
		if (numlen < decimalDigits) {
			for (int i = 0; i < decimalDigits - numlen; i++) {
				s = '0' + s;
			}
		}
		
		String padStr = s;
		if(s.length()>afterPoint){
			padStr = s.substring(0, afterPoint);
		}
		return padStr;
	}

	public static boolean isNotEmpty(String c){
		return c != null && c.length()!=0;
	}
	/**
	 * Returns -1 on any parse failure, so -1 cannot be told apart from a parsed "-1".
	 */
	public static int parseIntOr(String s) {
		int result = -1;
		try {
			result = Integer.parseInt(s);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns 0.0f on any parse failure, including a null string.
	 */
	public static float parseFloatOr(String s) {
		float result = 0.0f;
		try {
			result = Float.parseFloat(s);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Adds "\r\n" after every '|': "x|y|" becomes "x|\r\ny|\r\n". Each search restarts just past
	 * the last '|' found, which skips the pair that was just added.
	 */
	public static String insertLineBreaks(String res) {
		String data = "";
		int num_Line = ResponsePacket.countChar(res, '|');
		if (num_Line > 0) {
			int lineNo = 0;
			for (int i = 0; i < num_Line; i++) {
				lineNo = res.indexOf("|", lineNo);
				data = res.substring(0, lineNo + 1) + "\r\n"
						+ res.substring(lineNo + 1, res.length());
				res = data;
				lineNo = lineNo + 1;
			}
		}
		return res;
	}

	/**
	 * Each '|'-terminated record becomes one single-column row, which is then split on commas. The
	 * column count comes from the first record, which stays in the output as row 0. Example:
	 * "a,b,c|1,2,3|" gives {a,b,c} and {1,2,3}.
	 */
	public static String[][] parseGrid(String result) {
		String[][] output = null;
		if (!isNullOrEmpty(result)) {
			String res = insertLineBreaks(result);
			String[][] tmp = AppUtil.parseTable(res, '|');
			int columns;
			if (tmp != null && tmp.length > 0) {
				columns = ResponsePacket.countChar(tmp[0][0], ',');
				output = new String[tmp.length][columns + 1];
				for (int rowCount = 0; rowCount < output.length; rowCount++) {
					int index = 0;
					int startIndex = 0;
					for (int i = 0; i < columns; i++) {
						// Every later record needs at least as many commas as the first; otherwise
						// indexOf returns -1 and substring throws.
						index = tmp[rowCount][0].indexOf(',', startIndex);
						output[rowCount][i] = tmp[rowCount][0].substring(0,
								index);
						tmp[rowCount][0] = tmp[rowCount][0].substring(
								index + 1, tmp[rowCount][0].length());
					}
					output[rowCount][columns] = tmp[rowCount][0];
				}
			}
		}
		return output;
	}

	public static Bitmap downloadBitmap(String url) {
		Bitmap bm = null;
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url)
					.openConnection();
			// A timeout of 0 means the connect waits without limit.
			con.setConnectTimeout(0);
			con.setDoInput(true);
			con.connect();
			InputStream is = con.getInputStream();
			// Returns null if the connection fails or the stream cannot be decoded as an image.
			bm = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			com.calbeza.android.simple.tool.LogUtil.logError(
					"error",
					com.calbeza.android.simple.tool.LogUtil
							.stackTraceToString(e));
		}
		return bm;
	}

	public static String fetchRedirectUrl(String portalPage) {
		InputStream url = null;
		StringBuffer buffer = new StringBuffer();
		try {
			URL mUrl = new URL(portalPage);
			url = mUrl.openStream();
			BufferedReader dis = new BufferedReader(new InputStreamReader(url));
			String line = null;
			// readLine drops line terminators, so the page lines are joined with no separator.
			while ((line = dis.readLine()) != null) {
				buffer.append(line);
			}
			dis.close();
		} catch (Exception e) {
			com.calbeza.android.simple.tool.LogUtil.logError(
					"error",
					com.calbeza.android.simple.tool.LogUtil
							.stackTraceToString(e) + "\r\n" + portalPage);
		} finally {
			if (url != null) {
				try {
					url.close();
				} catch (Exception e) {
				}
			}
		}
		int index = buffer.toString().indexOf("http://");
		if (index == -1) {
			return "";
		}

		String redirectUrl = new String(buffer.toString().substring(index,
				buffer.toString().length()));

		return redirectUrl;
	}
}
