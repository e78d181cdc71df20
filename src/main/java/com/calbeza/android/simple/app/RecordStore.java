/*
 * Keeps account records in a static list: loadRecords reads config file 6 in full, checks for
 * whole 48-byte records and appends each parsed AccountRecord.
 */
package com.calbeza.android.simple.app;

import com.calbeza.android.simple.base.ConfigFile;

import java.util.LinkedList;

public class RecordStore {	
	public static LinkedList records = new LinkedList();

	public RecordStore() {
	}
	/**
	 * A missing file, a partial record or any exception just returns; records added before a
	 * failure stay, and the list is never cleared, so each call appends again.
	 */
	public static  void loadRecords(){
		try {
			ConfigFile f = new ConfigFile(6, false);
			byte[] content = f.readAll();
			
			f.close();
			
			if(content == null){
				return ;
			}
			if(content.length > 0 && content.length % AccountRecord.recordSize() != 0){
				return;
			}
			
			int total = content.length / AccountRecord.recordSize(); 
			int pos = 0;
			for (int k = 0; k < total; ++k) {
				if(pos < content.length){
					AccountRecord r = new AccountRecord();
					pos = AccountRecord.parseRecord(r, content, pos);
					if (pos < 0){
						return;
					}
					addRecord(r);
				}else{
					break;
				}
				
			}
		} catch (Exception ignored) {
			return;
		}
	} 
	
	public static boolean addRecord(AccountRecord r) {
		
		boolean result = false;
		if( r == null ){
			result = false;
		}else{
			records.add(r);
			result = true;
		}
		
		return result;
	}

}
