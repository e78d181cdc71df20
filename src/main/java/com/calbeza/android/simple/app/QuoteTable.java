/*
 * Holds the table layout for one quote list type, plus a static loaded flag shared by all
 * instances. Only type 0 fills the fields, with a header row and two index rows of placeholder
 * values; any other type leaves the arrays null and the numbers zero.
 */
package com.calbeza.android.simple.app;

/**
 * 指数行情表配置。
 */
public class QuoteTable {

	/**
	 * 设置加载状态。
	 */
	public static void markLoaded() {
		loaded = true;
	}
	
	/**
	 * 是否已加载。
	 */
	public static boolean isLoaded()
	{
		return loaded;
	}
	
    public QuoteTable(int type) {
    	switch (type)
    	{	
    		case 0:        							// 综合指数
    			typecode = 2;
    			flagE = 0;
    			flagF = 5;
    			flagG = 3;
    			flagI = 1;
    			flagH = 4;
    			
    			stkname = new String[][] { { "名称", "幅度", "最新", "涨跌", "总额", "代码" },
    					{ "上证指数", "--.--%", "--.--", "--.--", "--", "1A0001" },
    					{ "深圳成指", "--.--%", "--.--", "--.--", "--", "2A01  " },
    			};
    			
    			size = new String[] { "16", "32" };
    			 break;       					
    		default:
    			break;
    	}

    }

    public int typecode;
    public int flagE;
    public int flagF;
    public int flagG;
    public int flagI;
    public int flagH;
    
    public String[][] stkname;
    
	public String[] size;
    
	static boolean loaded = false;
}
