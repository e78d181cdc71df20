package com.calbeza.android.simple.app;

import com.calbeza.android.simple.base.ByteUtil;

public class RecordHeader  {
	public short code = 0;
	public String name = "";
	
	/**
	 * 2-byte code plus 6-byte name.
	 */
	public static int recordSize(){
		return 2 + 6;
	}
	
	public static int parseHeader(RecordHeader h, byte[] body, int offset){
		
		// Stays -1 when h is null or the name could not be read.
		int newOffset = -1;
		
		if( h != null ){
			h.code = ByteUtil.readShort(body, offset);
			h.name = ByteUtil.readString(body, (offset+2), 6);
			if( h.name != null ){
				int pos = h.name.indexOf(0);
				// Cut at the first NUL; a NUL at position 0 leaves the name empty.
				if( pos >= 0 ){
					h.name = h.name.substring(0, pos);
				}
				newOffset = offset + 2 + 6;
			}
		}
		
		return newOffset;
	}
}
