/*
 * Parses a server info table into fields: row 1 of a two-row parseTable result supplies thirteen
 * cells, and the detail cell is reshaped into its own table in detailRows.
 */
package com.calbeza.android.simple.app;

public class ServerInfo {
	public String name;
	public String code;
	public String date;
	public String price;
	public String unit;
	
	public String[][] detailRows;
	public String detailText;
	public String description;
	public final String version = "2";
	public String category;
	public String imageUrl;
	public String extraA; 
	public String extraB;
	public String extraC;
	public String extraD;
	public ServerInfo(String serverInfo){
		try {
			ResponsePacket rp = new ResponsePacket();
			// An exception, such as fewer than 13 columns or no line break, ends parsing and
			// leaves later fields null.
			String[][] data = rp.parseTable(serverInfo, 2);
			name = data[1][0];
			code = data[1][1];
			date = data[1][2];
			price = data[1][3];
			unit = data[1][4];
			description = data[1][5];
			category = data[1][6];
			imageUrl = data[1][7];
			detailText = data[1][8];
			extraA = data[1][9];
			extraB = data[1][10];
			extraC = data[1][11];
			extraD = data[1][12];
			if(!AppUtil.isNullOrEmpty(detailText)){
				// '&' ends a cell and '/' ends a row, one row per '\r': "a&b/c&d/" gives
				// {{a,b},{c,d}}.
				detailText = detailText.replace("&", "|");
				detailText = detailText.replace("/", "|\r\n");
				ResponsePacket r = new ResponsePacket(0, 0, null);
				int n = ResponsePacket.countChar(detailText, 13);
				detailRows = r.parseTable(detailText,n);
			}
		} catch (Exception ignored) {
		}
	}
	
	
	public String getDescription() {
		return description;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}

}
