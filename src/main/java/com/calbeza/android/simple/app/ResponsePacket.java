/*
 * Holds one request/response exchange of a binary protocol, building request fields and decoding
 * the reply buffer with one shared cursor. handleResponse drives decoding: validate checks the
 * code and length, may decrypt, and may pass a marked payload to inflate; then the sub-code,
 * result code, body and header strings are read in buffer order through readBcd and readString,
 * each advancing offset. Static fields such as primaryText, secondaryText, sessionData and channel
 * carry values from one packet to the next, and results, hints and errors go back through the
 * FormListener connection.
 */
package com.calbeza.android.simple.app;

import com.Encrypt;
import com.calbeza.android.simple.base.ContentPage;
import com.calbeza.android.simple.base.FormListener;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.ItemConfig;
import com.calbeza.android.simple.tool.LimitedInputStream;
import com.calbeza.android.simple.tool.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public class ResponsePacket  {
	public final int protocolId = 0x7db;
	public int result;
	public int command;
	public byte[] buffer;
	public String body;
	/**
	 * Static: set from mode 0 replies by parseHeaderFields and sent back in later requests by
	 * writeFields.
	 */
	public static String primaryText;
	public static String secondaryText;
	public FormListener connection;
	public int sequenceId;
	private int ownerId;
	public boolean ready = false;
	public boolean enabled = true;
	/**
	 * Static hint text: parseHeaderFields shows a kept value, then replaces it with the next
	 * reply's wide string.
	 */
	public static String sessionData = "";
	public boolean retry = false;
	/**
	 * Static channel passed to validate and written last by writeFields; with "3" validate
	 * decrypts the payload.
	 */
	public static String channel = "3";
	public String tag;
	public int flags;
	/**
	 * Static counter shared by every packet; the constructor increments it before copying, so the
	 * first packet built gets 2.
	 */
	public static int sequenceCounter = 1;
	/**
	 * Read cursor into buffer, advanced by readBcd, readStringAt, readUInt32, readFloat and
	 * readShort even when they are handed a separate offset argument.
	 */
	public int offset;
	public int mode=0;//0返回主内容包 1返回次要内容包
	public static String extraText;

	/**
	 * handler must be a FormListener or null; any other type makes the cast throw
	 * ClassCastException.
	 */
	public ResponsePacket(int cmd, int owner, Object handler) {
		sequenceCounter++;
		command = cmd;
		sequenceId = sequenceCounter;
		connection = (FormListener) handler;
		ownerId = owner;
	}
	
	public ResponsePacket(int cmd, int owner, Object handler, int mode) {
		this(cmd,owner, handler);
		this.mode= mode;
	}

	/**
	 * Leaves connection null and sequenceId 0, so only the parsing helpers are of use, as
	 * ServerInfo does with parseTable.
	 */
	public ResponsePacket() {
	}
	public int getOwnerId() {
		return ownerId;
	}
	/**
	 * 读取字节数组中一段字节，转换为一个整数
	 */
	public int readShort(byte[] b) {
		// Combines two signed bytes as b1*100+b2 and moves offset by 2; bytes 3 and 7 give 307.
		byte b1 = b[offset];
		byte b2 = b[offset + 1];
		offset += 2;
		return (b1 * 100) + b2;
	}

	/**
	 * Builds a little-endian unsigned value: each byte's low and high nibble land at bits i*8 and
	 * i*8+4, which equals the byte shifted by i*8, so 0x34,0x12 with size 2 give 0x1234 (4660). It
	 * reads at the offset argument but always advances this.offset by size. With size 4 a top byte
	 * of 0x80 or more yields a negative int, which readString treats as invalid.
	 */
	public int readBcd(byte[] b, int offset, int size) {
		int value = 0;
		for (int i = 0; i < size; i++)
			value += (((b[i + offset] & 0xF) << (i * 8)) + (((b[i + offset] >> 4) & 0xF) << (i * 8 + 4)));
		this.offset += size;
		return value;
	}

	/**
	 * Keeps all 32 bits as a positive long, so -1 becomes 4294967295.
	 */
	public long toUnsigned(int value) {
		return (long) value & 0xFFFFFFFFL;
	}

	/**
	 * As readBcd, but any exception such as reading past the array returns -1, and then
	 * this.offset is not advanced.
	 */
	public int safeRead(byte[] data, int offset, int size) {
		int result;
		try {
			result = readBcd(data, offset, size);
		} catch (Exception e) {
			result = -1;
		}
		return result;
	}
	
	/**
	 * 读取小端32位无符号整数，读取位置后移 b 个字节
	 */
	public long readUInt32(byte[] data, int offset, int b) {
		// Assembles offset..offset+3 little-endian; 0x01,0,0,0x80 gives 2147483649. Out-of-range
		// bytes give 0, yet offset still moves by b.
		long b3, b2, b1, b0;
		long long_value = 0;
		try {
			b3 = (data[offset + 3] & 0xFFL) << 24;
			b2 = (data[offset + 2] & 0xFFL) << 16;
			b1 = (data[offset + 1] & 0xFFL) << 8;
			b0 = (data[offset + 0] & 0xFFL) << 0;
			long_value = b3 | b2 | b1 | b0;
		} catch (Exception e) {
			long_value = 0;
		}
		this.offset += b;
		return long_value;
	}

	/**
	 * Decodes a little-endian IEEE-754 single float and returns its integer part, truncated toward
	 * zero; values below 1 give 0. Bytes 00 00 48 41 (12.5): head 0x41, mid1 0x48, exponent
	 * 130+0-127=3, fraction 0x48|0x80=200, mantissa 200>>4=12.
	 */
	public long readFloat(byte[] buffer, int offset) {
		long result = 0L;
		long tail = (long) buffer[offset + 0];
		long mid2 = buffer[offset + 1];
		long mid1 = buffer[offset + 2];
		long head = buffer[offset + 3];
		long symbol = head >> 7;
		if (tail < 0)
			tail += 256L;
		if (mid2 < 0)
			mid2 += 256L;
		if (mid1 < 0)
			mid1 += 256L;
		if (head < 0)
			head += 256L;
		long exponent;
		// symbol is -1 when the sign bit is set; XOR 128 removes that bit before the exponent is
		// taken.
		if (symbol < 0)
			exponent = ((head ^ 128) << 1) + (mid1 >> 7) - 127L;
		else
			exponent = (head << 1) + (mid1 >> 7) - 127L;

		// Restores the implicit leading 1 above the top seven fraction bits.
		long fraction = mid1 | 128;
		long mantissa = 0L;
		// Each higher exponent range shifts in one more fraction byte, dropping bits below the
		// binary point.
		if (exponent >= 0L && exponent <= 7L) {
			mantissa = fraction >> (int) (7L - exponent);
		} else if ((exponent > 7L) && (exponent <= 15L)) {
			mantissa = (mid2 >> (int) (15L - exponent)) + (fraction << (int) (exponent - 7L));
		} else if ((exponent > 15L) && (exponent <= 23L)) {
			mantissa = (tail >> (int) (23L - exponent)) + (mid2 << (int) (exponent - 15L)) + (fraction << (int) (exponent - 7L));
		} else if (exponent > 23L) {
			mantissa = (tail << (int) (exponent - 23L)) + (mid2 << (int) (exponent - 15L)) + (fraction << (int) (exponent - 7L));
		}

		if (symbol < 0)
			result = mantissa * symbol;
		else
			result = mantissa;
		this.offset += 4;
		return result;
	}

	public String firstLine(String v) {
		// Keeps text up to and including the first newline; with none, pos is -1 and the result is
		// empty.
		int pos = v.indexOf('\n');
		return v.substring(0, pos + 1);
	}

	public String readString(boolean wide) {
		// Reads a 4-byte length, then that many bytes; wide reads UTF-16 little-endian pairs. Null
		// when under 4 bytes remain, or when the length is not positive or exceeds the rest,
		// though then the 4 length bytes are already consumed.
		if (buffer.length - offset >= 4) {
			int size = readBcd(buffer, offset, 4);
			if ((size <= 0) || (buffer.length - offset < size)) {
				return null;
			} else {
				return readStringAt(buffer, offset, size, wide);
			}
		}
		return null;
	}

	public String readStringAt(byte[] data, int offset, int size, boolean wide) {
		StringBuffer buf = new StringBuffer();
		short b1, b0;
		char ch;
		int i = 0;
		// Wide text holds size/2 chars; an odd size leaves one byte unread, but offset still moves
		// by the full size.
		int limit = wide ? (size / 2) : size;
		int num = 0;
		for (int j = 0; j < limit; j++) {
			if (wide) {
				b0 = data[i++ + offset];
				b1 = data[i++ + offset];
				ch = (char) ((b0 & 0x00FF) | (b1 << 8));
				num += 2;
			} else {
				ch = (char) data[j + offset];
				num++;
			}
			// A NUL ends the text early; the remaining bytes are skipped because offset moves by
			// size below.
			if (ch == 0)
				break;
			buf.append(ch);
		}
		this.offset += size;
		return buf.toString();
	}

	public void parseHeaderFields(int cmd) {


		// Three strings follow the body: a narrow text saved as primaryText or secondaryText by
		// mode, a wide hint kept in sessionData, and a tag stored in lower case.
		String primary = readString(false);
		if (primary != null) {
			switch(mode){
			case 0:
			default:primaryText = primary;break;
			case 1: secondaryText = primary;break;
			}
			
		}

		 // A hint kept from the previous reply is shown before being replaced, so a command 2 hint
		 // reaches the user one reply later.
		 if (MainConfig.getInstance().showNotice&&sessionData != null && sessionData.length() > 0) {
			 if (connection != null)
				connection.showHint(sessionData);
		}
		sessionData = readString(true);

		// Command 2 keeps a non-empty hint instead of showing and clearing it; a missing hint
		// becomes empty so later length checks see a string.
		if (command != 2 && MainConfig.getInstance().showNotice && sessionData != null && sessionData.length() > 0) {
			if (connection != null)
				connection.showHint(sessionData);
			sessionData = "";
		}else if (sessionData == null) {
			sessionData = "";
		}
		

		tag = readString(false);
		if (tag != null) {
			tag = tag.toLowerCase();
		}
	}

	/**
	 * Synchronized on this packet; exceptions from onDataLoaded are logged, not passed on.
	 */
	public synchronized void dispatch(ResponsePacket pkt) {
		try {
			if (connection != null) {
				connection.onDataLoaded(pkt);
			}
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
	}
	
	/**
	 * Null without a connection or for command 46; otherwise the connection encodes this packet.
	 */
	public byte[] fetchBytes() throws IOException {
		byte[] result = null;
		if (connection == null)
			return result;
		if (command == 46) {
			return null;
		}else {
			result = connection.encode(this);
		}
		return result;
	}

	/**
	 * Writes the request header in order: 2-byte command, sequence number, mobile code, a constant
	 * "3", from code, device fields, saved text, then channel. An exception stops writing and is
	 * swallowed, leaving a partial header.
	 */
	public void writeFields(ByteWriter writer) {
		try {
			ByteWriter.writeInt(writer, command, 2);// 通信协议号
			ByteWriter.writeString(writer, Integer.toString(sequenceId));// 通讯序号
			ByteWriter.writeString(writer, MainConfig.mobileCode);
			ByteWriter.writeString(writer, "3");
			// For maxRows 1000-1100, 1600-1699, 2600-2799, 2900 or 3000-3099 the UI name follows
			// fromCode; other values send two empty strings, one field more.
			if (((MainConfig.deviceInfo.maxRows < 1100)&& (MainConfig.deviceInfo.maxRows >= 1000))
					|| ((MainConfig.deviceInfo.maxRows >= 1600) && (MainConfig.deviceInfo.maxRows < 1700))
||					((MainConfig.deviceInfo.maxRows >= 2600)&& (MainConfig.deviceInfo.maxRows < 2700))
					|| ((MainConfig.deviceInfo.maxRows >= 2700) && (MainConfig.deviceInfo.maxRows < 2800) 	
					|| ((MainConfig.deviceInfo.maxRows >= 3000) && (MainConfig.deviceInfo.maxRows < 3100) ))
					|| (MainConfig.deviceInfo.maxRows == 2900) || (MainConfig.deviceInfo.maxRows == 1100)) {
				
				ByteWriter.writeString(writer, MainConfig.getInstance().fromCode);
				ByteWriter.writeString(writer, MainConfig.deviceInfo.uiName);
				
			} else {
				
				ByteWriter.writeString(writer, MainConfig.getInstance().fromCode);
				ByteWriter.writeString(writer, "");
				ByteWriter.writeString(writer, "");
			}
			
			switch(mode){
			case 1:
				// In mode 1, command 104 with maxRows 1600 still sends primaryText.
				if(command == 104 && MainConfig.deviceInfo.maxRows==1600){
					ByteWriter.writeString(writer, primaryText);
				}else{
					ByteWriter.writeString(writer, secondaryText);
				}				
				break;
			case 0:
			default:ByteWriter.writeString(writer, primaryText);
				break;
			}
			// channel is static, so from now on every packet uses "2", and validate skips
			// Encrypt.decrypt for later replies.
			if(MainConfig.deviceInfo.maxRows==1600){
				channel ="2";
			}
			ByteWriter.writeString(writer, channel);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Reply layout: 2-byte code that must equal retCode, 4-byte length where length+6 is exactly
	 * the buffer size, then the payload. With channel "3" the payload is replaced by Encrypt.decrypt's
	 * output. A leading "ZLIB!" marker sends the rest through inflate.
	 */
	public boolean validate(int retCode, String channelRef) {
		// False covers a wrong code, a zero or mismatched length and any exception while reading
		// or decrypting.
		boolean result = false;
		try {
			// The two readBcd calls move the cursor from 0 to 6, the payload start when nothing is
			// decrypted.
			offset = 0;
			int code = readBcd(buffer, offset, 2);
			if (code == retCode) {
				int len = readBcd(buffer, offset, 4);
				if (len != 0) {
					len += 6;
					if (len == buffer.length) {
						if (channelRef.equals("3")) {
							byte[] data = new byte[buffer.length - 6];
							System.arraycopy(buffer, 6, data, 0, data.length);
							buffer = Encrypt.decrypt(data);
							offset = 0;
						}
						// On the marker, inflate reads the 4-byte size that follows and the cursor
						// restarts at 0 in the new buffer; otherwise it steps back 5 to the
						// payload start (0 after decryption, 6 without).
						String s = readStringAt(buffer, offset, 5, false);
						if (s.indexOf("ZLIB!") >= 0) {
							buffer = inflate(buffer, offset);
							offset = 0;
						} else {
							offset -= 5;
						}
						result = true;
					}
				}
			}
		} catch (Exception ignored) {
		}
		return result;
	}

	public byte[] inflate(byte[] buffer, int offset) throws IOException {
		int b0, b1, b2, b3, size;
		LimitedInputStream stream = null;
		// Little-endian size: 0x10,0x27,0,0 means 10000 bytes; a top bit set makes it negative and
		// rejected.
		b0 = buffer[offset + 0] & 0xff;
		b1 = (buffer[offset + 1] & 0xff) << 8;
		b2 = (buffer[offset + 2] & 0xff) << 16;
		b3 = (buffer[offset + 3] & 0xff) << 24;
		size = b0 | b1 | b2 | b3;
		if (size < 0) {
			throw new IOException("invalid size");
		}
		offset += 4;
		byte[] chunk = new byte[8192];
		// Initial capacity is capped at one chunk, so a large declared size is not preallocated.
		ByteArrayOutputStream result = new ByteArrayOutputStream(Math.min(size, chunk.length));
		stream = new LimitedInputStream(buffer, offset, buffer.length - offset);
		int offset2 = 0, n = 0;
		try {
			// Reads up to size bytes in chunks of at most 8192, so 20000 reads 8192, 8192, 3616;
			// if the stream ends first the shorter result is returned without error.
			while (offset2 < size) {
				n = stream.read(chunk, 0, Math.min(chunk.length, size - offset2));
				if (n <= 0)
					break;
				result.write(chunk, 0, n);
				offset2 += n;
			}
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
		return result.toByteArray();
	}

	public void handleError(String message, int code, ResponsePacket pkt) {

		// Code 1 also quits the owner's link before onError; without a connection nothing happens.
		if (connection != null) {
			if (code == 1) {
				LinkManager.getInstance(false).quitLink(this.getOwnerId() );
			}
			connection.onError(message, code, pkt);
		}
	}

	public void notifyState(boolean done, boolean ok, int errorCode) {

		if (connection != null) {
			connection.onPageAction(done, ok, errorCode);
		}
	}

	public Vector parseLines(String a) {
		// Each '\n'-terminated line becomes an ItemConfig from five '|'-terminated fields;
		// "a|b|c|d|1|\n" gives id and label "a", name "b", value "c", extra "d", selected true.
		// Text after the last newline is ignored; null input gives null.
		Vector list = null;
		if (a != null) {
			list = new Vector();
			int start = 0;
			int stop = a.indexOf('\n', start);
			while (stop >= 0) {
				ItemConfig info = new ItemConfig();
				String[] parts = splitFields(a.substring(start, stop), 5);// 每行5个字段
				info.id = parts[0];
				info.label = parts[0];
				info.name = parts[1];
				info.value = parts[2];
				info.extra = parts[3];
				info.selected = (parts[4] == null) ? false : (parts[4].compareTo("1") == 0);
				info.valid = true;
				list.addElement(info);
				start = stop + 1;
				stop = a.indexOf('\n', start);
			}
		}
		return list;
	}

	public Vector parseRecords(String a) {
		// As parseLines, but records end with char code 3 and label is left unset.
		Vector list = null;
		if (a != null) {
			list = new Vector();
			int start = 0;
			int stop = a.indexOf(3, start);
			while (stop >= 0) {
				ItemConfig info = new ItemConfig();
				String[] parts = splitFields(a.substring(start, stop), 5);
				info.id = parts[0];
				info.name = parts[1];
				info.value = parts[2];
				info.extra = parts[3];
				info.selected = (parts[4] == null) ? false : (parts[4].compareTo("1") == 0);
				info.valid = true;
				list.addElement(info);
				start = stop + 1;
				stop = a.indexOf(3, start);
			}
		}
		return list;
	}

	// 跳过一个带长度前缀的字段
	public void skipField() {
		// With 4 or more bytes left, reads a length and skips that many bytes, clamped to the end;
		// with fewer, jumps to the end. A length of 0 or less leaves the cursor after the length.
		int size;
		if (buffer.length - offset >= 4) {
			size = readBcd(buffer, offset, 4);
		} else {
			size = buffer.length - offset;
		}
		if (size > 0) {
			if (buffer.length - offset >= size) {
				offset = size + offset;
			} else {
				offset = buffer.length;
			}
		}
	}

	// 首行为表头，其后每行一条记录，单元格以'|'结尾；一行的列数取满后，该行余下内容忽略
	public String[][] parseTable(String a, int rows) {
		// rows includes the header row in table[0], and the header may hold at most 40 cells. Once
		// every row is filled the table is returned at the next '|'; text without a line break
		// gives null. "A|B|\r\nx|y|\r\n" with rows 2 gives {{A,B},{x,y}}.
		String[][] table = null;
		if (a != null) {
			String[] header = new String[40];
			StringBuffer buf = new StringBuffer();
			int index = 0;
			boolean collecting = true;
			int columns = 0;
			int column = 0;
			int row = 0;
			boolean headerDone = false;
			while (index < a.length()) {
				char c = a.charAt(index);
				if (c != '\n' && c != '\r') {
					if (c == '|' && collecting) {
						if (headerDone) {
							if (row >= table.length) {
								return table;
							}
							table[row][column] = buf.toString();
							if (column == columns - 1) {
								row++;
								// Collecting stays off until the next line break, which is how
								// extra cells are dropped.
								collecting = false;
							}
							column++;
							column %= columns;
						} else {
							header[column] = buf.toString();
							column++;
						}
						buf.delete(0, buf.length());
					} else if (collecting) {
						buf.append(c);
					}
				} else if (!headerDone) {
					// The first line break fixes the column count; later breaks only restart
					// collecting at column 0, so "\r\n" acts once.
					table = new String[rows][column];
					System.arraycopy(header, 0, table[0], 0, column);
					row++;
					headerDone = true;
					columns = column;
					column = 0;
				} else {
					collecting = true;
					column = 0;
				}
				++index;
			}
		}
		return table;
	}

	public static int countChar(String a, int ch) {
		// Counts every occurrence of ch; ServerInfo passes 13 ('\r') to size a table.
		int count = 0;
		int index = a.indexOf(ch, 0);
		while (index >= 0) {
			++count;
			++index;
			index = a.indexOf(ch, index);
		}
		return count;
	}

	public static String[] splitFields(String a, int count) {
		// Each token is the text before a '|'; text after the last '|' is dropped, tokens past
		// count are ignored, and missing ones stay null, so "a|b|c" with count 5 gives a, b, null,
		// null, null.
		String[] tokens = new String[count];
		int start = 0;
		int index = a.indexOf('|', start);
		int offset = 0;
		while (index >= 0 && offset < count) {
			tokens[offset] = a.substring(start, index);
			++offset;
			start = index + 1;
			index = a.indexOf('|', start);
		}
		return tokens;
	}

	public boolean handleResponse() {
		// Fields are read in buffer order, so reordering these steps misreads every later field.
		// True for results of 0 or more and for the negative codes treated as success below.
		body = null;

		// A failed check drops the buffer so it is not read again.
		if (!validate(protocolId, channel)) {
			buffer = null;
			return false;
		}
		int subCode = readBcd(buffer, offset, 2);
		if (readString(false) == null) {
			return false;
		}

		try {
			result = parseResultCode();
		} catch (Exception e) {
			return false;
		}
		body = readString(true);
		parseHeaderFields(subCode);

		if (result < 0) {
			// Rewrites command to 0x20 and, like -80 when not logged in, reaches the final return
			// true.
			if (result == -206010) {
				command = 0x20;
			} else if (result == -80&& !MainConfig.isLoggedIn) {
				// 未登录时不处理 -80
			} else if (result == -204007 || result == -204008 || result == -10001 ||result == -204009) {

				// Command 0xdf fails before any login state changes.
				if (command == 0xdf) {
					return false;
				}
				// errorCode starts at 2050; a network sub-code clears the credit session and gives
				// 4020, except on maxRows 1500, which keeps 2050 and sets login type "1" instead
				// of "0".
				MainConfig.isTradeLoggedIn = false;
				int errorCode = 2050;
				if (MainConfig.deviceInfo.maxRows == 1500) {
					AppUtil.setParam("PARAM_TRADE_LOGINTYPE", "0");
				 }
				if(AppUtil.isNetworkErrorCode(subCode)){
					MainConfig.getInstance().clearCreditSession();
					errorCode = 4020; 
					if (MainConfig.deviceInfo.maxRows == 1500) {
						errorCode = 2050;
						AppUtil.setParam("PARAM_TRADE_LOGINTYPE", "1");
					 }
				}
					
				// The error goes to notifyState when supportsFeatureP, else to a popup only when
				// connection is a ContentPage.
				if (MainConfig.deviceInfo.supportsFeatureP) {
						if (connection != null) {
							connection.notifyState(errorCode, true);
						}
				} else {
					if (connection instanceof  ContentPage) {
						 MainConfig.getInstance().showPopupView(errorCode, null, null,
								 MainConfig.getInstance().toViewGroup(((ContentPage) connection).getView()));
					}
				}
				return false;
				
			} else if (result == -203009 ) {
				return true;
			} else if (result == -206016) {
				return true;
			} else if (result == -19992 || result == -300 || result == -10|| result == -10058) {
				// These codes clear the login flag and fail; any other negative result fails with
				// no side effect.
				MainConfig.getInstance().isLoggedIn=false; 
				return false;
			} else {
				return false;
			}
		}
		return true;
	}

	public int parseResultCode() {
		// Stays -1 if converting the narrow string throws.
		int result = -1;
		String str = readString(false);
		try { 
			result = AppUtil.parseIntOr(str);
		} catch (Exception e) {
		}
		return result;
	}

	public String stripPrefix(String a){
		// While the text before the first '|' converts to -1, the first character is dropped and
		// the check repeats; with no '|', substring(0,-1) throws and the result is null.
		try{
			String push_idStr = a.substring(0,a.indexOf("|"));
			 int key_pair_id =AppUtil.parseIntOr(push_idStr);
			 if(key_pair_id == -1){
				 a = stripPrefix(a.substring(1,a.length()));
			 }
		 }catch(Exception e){
			 a = null;
		 }
		return a;
	}
	
	public String readTime(byte[] buffer, int offset){
		// Formats hour and minute bytes as two digits each, so 9 and 5 give "09:05"; values
		// outside 0-99 give non-digit characters. The cursor does not move.
		StringBuffer str =new StringBuffer();
		byte timeHour = buffer[offset];
		byte timeMin = buffer[offset + 1];
		char chh=(char) (timeHour/10 + 48);
		char chh1=(char)(timeHour%10 + 48);
		char chm=(char) (timeMin/10 + 48);
		char chm1=(char)(timeMin%10 + 48);
		
		str.append(chh);
		str.append(chh1);
		str.append(':');
		str.append(chm);
		str.append(chm1);
		return str.toString();
	}

	public void refresh() {
		// Without a connection, nothing happens.
		if(connection != null){
			connection.doWork();
		}
	}
}
