/*
 * Holds the state of one table view: text, paging, selection and column data, kept in public
 * fields that callers set. The constructor gives defaults. Fields it does not set keep Java
 * defaults of null, zero or false, except titleSuffix, which starts empty.
 */
package com.calbeza.android.simple.app;

import java.util.ArrayList;

/**
 * A class to store table state data.
 *
 */
public class TableState {

	/**
	 * Constructor.
	 */
	public TableState() {		
		//如果是2700类型，设置标记。
		if (MainConfig.deviceInfo.maxRows == 2700){
			// Set only when MainConfig.deviceInfo.maxRows equals 2700 at construction; later
			// changes there are not picked up.
			isLevel2700 = true;
		}
		
		url = null;
		text = null;
		keyword = "";
		code = "";
		startPos = 0;
		endPos = 0;
		pageNo = 0;
		// Paging starts at page 0, with a step of 1 and one page.
		pageStep = 1;
		pageCount = 1;
		flags = 0;
		shortMode = 0;
		fontHeight = 56;
		extraFlags = 0;

		itemsA = new ArrayList();
		itemsB = new ArrayList();
		itemsC = new ArrayList();
		// selectedIndex and focusIndex start at -1, which no list position can equal.
		selectedIndex = -1;
		headers = new ArrayList();
		
		contentLines = new ArrayList();
		focusIndex = -1;
		itemsF = new ArrayList();

		enabled = true;
	}
	
	/**
	 * 是否为2700类型。
	 */
	public boolean isLevel2700;

    public String url;

    public String text;

    public String keyword;
 
    public String code;
    
	public int startPos;
	public int endPos;
    
	public int pageNo;
	public int pageStep;
	public int pageCount;
    
	public int flags;
	public short shortMode;
	public short fontHeight;
	public int extraFlags;
    
    public ArrayList itemsA;
    public ArrayList itemsB;
    public ArrayList itemsC;
    public int selectedIndex;
    
    public ArrayList headers;
    public boolean enabled;
	
	public String title;
    
    public int sortColumn;
    public int sortOrder;
    
    public int colorIndex;
    
    public boolean useImageGrid; 

    public String[] columnTitles;
    public int[] columnWidths;
    public String[][] cellValues;
    
    public int rowIndex;
    public int columnIndex;
    
    public int fixedColumns;
    
    public ArrayList contentLines;
    public int focusIndex;
    
    public ArrayList itemsF;

    public String value;
    public String label;

	/**
	 * None of these are set by the constructor, so they start at 0 or null.
	 */
	public int rowCount, totalCount, totalCount2, recordCount, itemCount, totalRows, count, currentPage;
	public int startId, pageNumber, pageIndex, index, savedSelected;
	public int stockType, resultState, resultCode, loadStage, action;
	public String infoId, infoString, currentUrl, configUrl, serial;
	public String titleSuffix = "", selectedId, data;
	public ArrayList savedItemsD, savedItemsE;
	public boolean showTitle, customStyle, fullHeight, fullScreen;
}
