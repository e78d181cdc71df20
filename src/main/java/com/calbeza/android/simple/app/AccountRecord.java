/*
 * Describes one fixed-size account record and decodes it from bytes: parseRecord reads a
 * RecordHeader, then two 16-byte strings and two ints, and returns the offset just past the
 * record.
 */
package com.calbeza.android.simple.app;

import com.calbeza.android.simple.base.ByteUtil;

public class AccountRecord {
	public RecordHeader header = new RecordHeader();
	public String accountName = "";
	public String accountToken = "";
	public int createdTime = 0;
	public int expireTime = 0;

	public static int recordSize() {
		// 8 header bytes plus 16+16+4+4, so each record is 48 bytes.
		return RecordHeader.recordSize() + 16 + 16 + 4 + 4;
	}

	public static int parseRecord(AccountRecord record, byte[] body, int offset) {

		if( record == null ){
			return -1;
		}

		int newOffset = RecordHeader.parseHeader(record.header, body, offset);
		if (newOffset < 0)
			return newOffset;

		record.accountName = ByteUtil.readString(body, newOffset, 16);
		record.accountToken = ByteUtil.readString(body, (newOffset += 16), 16);
		record.createdTime = ByteUtil.readInt(body, (newOffset += 16));
		record.expireTime = ByteUtil.readInt(body, (newOffset += 4));
		return newOffset + 4;
	}
}
