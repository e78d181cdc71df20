/*
 * Drives a paged quote table whose page type (pageModel.colorIndex) picks the sort defaults, the
 * request command and the request layout. Opening or switching a page sets sort state with
 * loadSortOrder. onVisible then queues a packet on LinkManager, and its command matches the
 * builder that encode picks: command 60 pairs with buildStockListRequest, 89 with
 * buildStockRequest, and 20198 or the menu action with buildStockCodeRequest. onDataLoaded sends
 * each reply either through handleResponseCode or straight to parseStockList, which fill
 * pageModel's cells, counts, cell colors and column titles; it then publishes the table to
 * appState and schedules the periodic refresh. The showSelfStock flag links the constructor,
 * encode, onVisible and onDataLoaded for a one-off large request that seeds
 * MainConfig.selfStockList.
 */
package com.calbeza.android.simple.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Scroller;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.TableForm;
import com.calbeza.android.simple.tool.BitmapWrapper;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.LogUtil;
import com.calbeza.android.simple.trade.LoginView;

import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

public class SelfStockPage
  extends TableForm
{
  public int pageIndex = 1;
  /**
   * Sent as a plain string field in every request body built by the three builders below.
   */
  public String extraParam = "0";
  /**
   * True only while the self-stock list is being seeded from the server; onDataLoaded clears it
   * after the first directly parsed reply, so later requests for page 1516 send the saved codes
   * instead.
   */
  public boolean showSelfStock = false;

  /**
   * Builds the page from parameters held in AppUtil: sort defaults first, then page-type settings,
   * self-stock loading, header icons and the refresh timer, and finally the title through
   * onFinish.
   */
  public SelfStockPage(Activity paramActivity, View paramView, int paramInt, Bounds paramBounds)
  {
    super(paramActivity, paramView, paramInt, paramBounds);
    loadSortOrder();

    switch (pageModel.colorIndex) {
      case 1001:           //自选股
      case 1022:
      case 1023:
        // The self-stock pages store their own type under PARAM_MENU_PAGETYPE as text, e.g.
        // "1022".
        AppUtil.setParam("PARAM_MENU_PAGETYPE", new StringBuilder(String.valueOf(pageModel.colorIndex)).toString());
        break;

      case 1208:
      case 1505:
        // Menu-driven pages take their request command from PARAM_HQMENUACTION; onVisible later
        // sends a packet with exactly this command, and buildStockCodeRequest sends infoString.
        this.sortType = AppUtil.parseIntOr(AppUtil.getParamValue("PARAM_HQMENUACTION", true));
        this.pageModel.infoString = AppUtil.getParamValue("PARAM_INFOSTRING", true);
        break;
      default:
        break;
  }
    if((pageModel.colorIndex == 1516) || (pageModel.colorIndex == 1001)){
      if(MainConfig.deviceInfo.maxRows == 1600){
    	  AppUtil.getParamValue("PARAM_TITLE", true);
      }

      // If the list is still empty after loading, it is seeded from the server. This needs a
      // mobile code and a layout other than 1600. The request then asks for up to 1000 rows, and
      // onDataLoaded copies the codes.
      if(AppUtil.isEmpty(MainConfig.selfStockList)){
          this.appState.loadSelfStocksWithDefault();
      }

       if((AppUtil.isEmpty(MainConfig.selfStockList)) && (!AppUtil.isNullOrEmpty(MainConfig.mobileCode)) && (MainConfig.deviceInfo.maxRows != 1600))
       {
          this.showSelfStock = true;
       }
  }
    if(ascIcon == null){
        // The sort arrows and the header highlight are created only when their fields are still
        // null; both arrows are rotated 180 degrees after loading.
        ascIcon = new BitmapWrapper(MainConfig.activity, AppUtil.getDrawableId(getContext(), "tzt_detailup"));
        if (ascIcon != null)
            ascIcon.rotateBitmap(180);
    }
    if(descIcon == null){
        descIcon = new BitmapWrapper(MainConfig.activity, AppUtil.getDrawableId(getContext(), "tzt_detaildown"));
        if (descIcon != null)
            descIcon.rotateBitmap(180);
    }

  if (markIcon == null)
  {
    markIcon = new BitmapWrapper(MainConfig.activity, AppUtil.getDrawableId(getContext(),"tzt_tableheadselectbg"));
    // When the highlight image is taller than a row, it is reloaded at the row height minus
    // 2*offset so it fits inside one header cell.
    if ((!markIcon.isEmpty()) && (markIcon.getHeight() > getRowHeight()))
      markIcon = new BitmapWrapper(MainConfig.activity, AppUtil.getDrawableId(getContext(),"tzt_tableheadselectbg"), markIcon.getWidth(), getRowHeight() - 2 * offset);
  }
  // 定时刷新
  if (this.refreshTask == null && MainConfig.isAllowedCode(this.pageModel.colorIndex))
    scheduleRefresh(this, this.appState.hqRefreshTime);
  // onFinish fills in a missing title and, for non-selectable tables, shows the paging subtitle.
  this.onFinish();
}

  /**
   * Sets the stock-type code that buildStockRequest sends; encode calls it before every request,
   * and page types not listed keep their current value.
   */
  private void updateStockType()
  {
    switch (this.pageModel.colorIndex)
    {
      case 1001:         //自选股
      case 1022:
      case 1023:
        this.pageModel.stockType = 56;
        break;
      case 1005:         //综合排名
        this.pageModel.stockType = 1;
        break;
      case 1177:
        this.pageModel.stockType = 16;
        break;
      case 1008:         //大盘指数
        this.pageModel.stockType = 57;
        break;
      case 1179:         //场外基金
        this.pageModel.stockType = 11;
        break;
      default:
        break;
    }
  }

  /**
   * Builds the body for command 89: packet header fields, then page start, row count, group id,
   * stock type, sort column, extra parameter, sort order and a fixed "1", each written as a
   * string. An exception is only logged, so the returned bytes may stop partway.
   */
  private byte[] buildStockRequest(ResponsePacket paramResponsePacket)
  {
    ByteWriter localByteWriter = ByteWriter.createBuffer();
    try {
      paramResponsePacket.writeFields(localByteWriter);
      ByteWriter.writeString(localByteWriter, new StringBuilder(String.valueOf(this.pageModel.pageStep)).toString());
      int count = this.pageSize;

      String cateId = "";

      // The group id is "0" for the main self-stock pages, "1" for 1022, "2" for 1023 and empty
      // for the ranking pages.
      if (pageModel.colorIndex == 1001 || (pageModel.colorIndex == 1516)) {
          cateId = "0";
          // While seeding, one request asks for up to 1000 rows, so the whole saved list arrives
          // in one reply instead of one page of pageSize rows.
          if (showSelfStock)
              count = 1000;
      }else if (pageModel.colorIndex == 1022){
          cateId = "1";
      }else if(pageModel.colorIndex == 1023){
          cateId = "2";
      }

      ByteWriter.writeString(localByteWriter, new StringBuilder(String.valueOf(count)).toString());

      ByteWriter.writeString(localByteWriter, new StringBuilder(String.valueOf(cateId)).toString());
      ByteWriter.writeString(localByteWriter, new StringBuilder(String.valueOf(this.pageModel.stockType)).toString());
      ByteWriter.writeString(localByteWriter, new StringBuilder(String.valueOf(this.pageModel.sortColumn)).toString());
      ByteWriter.writeString(localByteWriter, this.extraParam);

      ByteWriter.writeString(localByteWriter, new StringBuilder(String.valueOf(pageModel.sortOrder)).toString());
      ByteWriter.writeString(localByteWriter, "1");
    } catch (Exception localException1) {
      LogUtil.logError("error", LogUtil.stackTraceToString(localException1));
    }
    return localByteWriter.toByteArray();
  }

  /**
   * Builds the body for command 60, which sends the stock codes themselves: page start, page size,
   * the joined code list, "1", extra parameter, sort column, sort order and "1". The field order
   * differs from buildStockRequest.
   */
  private byte[] buildStockListRequest(ResponsePacket paramResponsePacket)
  {
    String str = "";
    Vector localVector = null;
    switch (this.pageModel.colorIndex)
    {
      // For the recent-views page, the trade list is loaded if absent; if it is still empty, it is
      // filled from the "defaultselfstock" setting split on "|", so "A|B" gives two codes.
      case 1009:
        if (MainConfig.tradeStockList == null) this.appState.loadTradeStocks();
        if (AppUtil.isEmpty(MainConfig.tradeStockList)) {
          String selfStockDef = MainConfig.getSystemSetting().getValue("defaultselfstock");
          if (!AppUtil.isNullOrEmpty(selfStockDef)) {
            String[] list = AppUtil.splitToArray(selfStockDef, "|");
            for (int i = 0; i < list.length; i++)
              MainConfig.tradeStockList.add(list[i]);
          }
        }
        localVector = MainConfig.tradeStockList;
        break;
      case 1516:
        // Page 1516 reloads the saved self-stock list only when it is empty.
        if (AppUtil.isEmpty(MainConfig.selfStockList)) {
          appState.loadSelfStocks();
        }
        localVector = MainConfig.selfStockList;
        break;
      default:
    }

    str = this.appState.joinList(localVector);
    ByteWriter localByteWriter = ByteWriter.createBuffer();
    try {
      paramResponsePacket.writeFields(localByteWriter);
      ByteWriter.writeString(localByteWriter, new StringBuilder(String.valueOf(this.pageModel.pageStep)).toString());
      ByteWriter.writeString(localByteWriter, new StringBuilder(String.valueOf(this.pageSize)).toString());
      ByteWriter.writeString(localByteWriter, str);
      ByteWriter.writeString(localByteWriter, "1");
      ByteWriter.writeString(localByteWriter, this.extraParam);
      ByteWriter.writeString(localByteWriter, new StringBuilder(String.valueOf(this.pageModel.sortColumn)).toString());
      ByteWriter.writeString(localByteWriter, new StringBuilder(String.valueOf(this.pageModel.sortOrder)).toString());
      ByteWriter.writeString(localByteWriter, "1");
      // The joined list is written to the error log with a fixed marker for tracing.
      LogUtil.logError("stockList", new StringBuilder(String.valueOf(str)).append("UserStockCanvas").toString());
    }
    catch (Exception localException) {
      LogUtil.logError("error", LogUtil.stackTraceToString(localException));
    }
    return localByteWriter.toByteArray();
  }

  /**
   * Maps the reply's result code to resultState: 1 stays 1, 2 becomes 3 (success) and any other
   * value becomes 2. Only a success parses the table. Returns false only when a success carries no
   * rows, after showing the no-record message; onDataLoaded ignores the result.
   */
  private boolean handleResponseCode(ResponsePacket paramResponsePacket)
  {
    int i = paramResponsePacket.parseResultCode();
    if (i == 1)
      this.pageModel.resultState = 1;
    else if (i == 2)
      this.pageModel.resultState = 3;
    else {
      this.pageModel.resultState = 2;
    }
    boolean bool = true;
    if (this.pageModel.resultState == 3) {
      parseStockList(paramResponsePacket);
      if (this.pageModel.rowIndex == 0) {
        onError("处理成功，查无记录!", 3, paramResponsePacket);
        bool = false;
      }
      else if (this.pageModel.rowIndex > this.pageSize) {
        // The data row count is clamped to pageSize, so 25 rows with a pageSize of 20 gives 20.
        this.pageModel.rowIndex = this.pageSize;
      }
    }
    return bool;
  }

  /**
   * Both branches build the same headers. On devices without feature P, the self-stock pages open
   * login view 2001 when the user is logged out but a mobile code is known.
   */
  @Override
  public void onPrepare2()
  {
    switch (this.pageModel.colorIndex) {
      case 1009:
      case 1516:
        buildColumnHeaders();
        break;
      default:
        buildColumnHeaders();
        break;
    }

    if (!MainConfig.deviceInfo.supportsFeatureP)
      if ((((this.pageModel.colorIndex == 1516) || (this.pageModel.colorIndex == 1001))  && (!MainConfig.isLoggedIn)) && (!AppUtil.isNullOrEmpty(MainConfig.mobileCode)))
        new LoginView(MainConfig.activity, this.parentView, 2001, this.content).onVisible(false);
  }

  /**
   * Rewrites the fourth dot-separated part of infoString with the current sort, for
   * buildStockCodeRequest to send. The code is 2*sortColumn plus 1 when sortOrder is 0 and plus 0
   * when it is 1, so column 3 gives 6 with sortOrder 1 and 7 with sortOrder 0. Strings without
   * exactly four parts are left alone; a sortColumn of -1 keeps the parts and adds a trailing dot.
   */
  public void updateInfoString()
  {
    if (!AppUtil.isNullOrEmpty(this.pageModel.infoString)) {
      String[] arrayOfString = AppUtil.splitByChar(this.pageModel.infoString, '.');
      if (arrayOfString.length == 4) {
        if (this.pageModel.sortColumn == -1)
        {
          this.pageModel.infoString = (arrayOfString[0] + "." + arrayOfString[1] + "." + arrayOfString[2] + "." + arrayOfString[3] + ".");
        }
        else
          this.pageModel.infoString = (arrayOfString[0] + "." + arrayOfString[1] + "." + arrayOfString[2] + "." + (2 * this.pageModel.sortColumn + (this.pageModel.sortOrder + 1) % 2) + ".");
      }
    }
  }

  /**
   * columnIndex holds the total count read by parseStockList. When it is positive, the subtitle
   * shows position over total: startPos 0 and pageStep 21 with a total of 150 give "21/150".
   * Otherwise the third part is empty.
   */
  public void updateSubtitle()
  {
    String str1 = "";

    if (this.pageModel.columnIndex > 0)
      str1 = new StringBuilder(String.valueOf(this.pageModel.startPos + this.pageModel.pageStep)).append("/").append(this.pageModel.columnIndex).toString();
    showAlert(new StringBuilder(String.valueOf(this.pageModel.title)).append(this.pageModel.titleSuffix).toString(), "", str1);
  }

  /**
   * Rebuilds the sortable-column table. Each entry holds a header name, its column in row 0 of
   * cellValues ("-1" when absent) and an action code from 1040 to 1047, which onSortChanged turns
   * into sortColumn 0 to 7. The previous selection is remembered by name and restored only if that
   * name is still in the header row.
   */
  public void buildColumnHeaders()
  {
        String str = "";
        if ((selectedFilter >= 0) && (filters != null) && (selectedFilter < filters.length))
          str = filters[selectedFilter][0];
        // The selection is cleared first, so it stays -1 when cellValues is null or the remembered
        // name is gone.
        selectedFilter = -1;

        filters = new String[][] { { "幅度", "-1", "1040" }, { "振幅", "-1", "1041" }, { "总手", "-1", "1042" },
                { "量比", "-1", "1043" }, { "总额", "-1", "1044" }, { "委比", "-1", "1045" }, {"换手", "-1", "1046" }, { "代码", "-1", "1047" } };
        if (this.pageModel.cellValues == null) {
          return;
        }
        // 记录每个排序项在表头中的列号
        for (int i = 0; i < this.pageModel.cellValues[0].length; i++) {
          for (int j = 0; j < filters.length; j++) {
            if (this.pageModel.cellValues[0][i].equals(filters[j][0])) {
              filters[j][1] = new StringBuilder(String.valueOf(i)).toString();
              if (filters[j][0].equals(str)) {
                selectedFilter = j;
                if (i == 1) scrollTo(-1, -1);
              }
            }
          }
        }
  }

  /**
   * A PARAM_SORT value above -1 packs column and direction as 2*column+order, so 15 gives
   * sortColumn 7 and sortOrder 1. Otherwise page-type defaults apply: the first group sets only
   * the column and keeps the current order, and unlisted types keep both values.
   */
  public void loadSortOrder()
  {
    int val = AppUtil.parseIntOr(AppUtil.getParamValue("PARAM_SORT", false));
    if (val > -1) {
      this.pageModel.sortColumn = (short)(val / 2);
      this.pageModel.sortOrder = (short)(val % 2);
    } else {
      switch (this.pageModel.colorIndex) {
        case 1022:
        case 1023:
        case 1001:
        case 1173:
        case 1175:
        case 1007:
          this.pageModel.sortColumn = 7;
          break;
        case 1208:
        case 1505:
          this.pageModel.sortColumn = 0;
          this.pageModel.sortOrder = 1;
          break;
        case 1516:
          this.pageModel.sortColumn = 9;
          this.pageModel.sortOrder = 1;
          break;
        case 1009:   //最近浏览
          this.pageModel.sortColumn = 9;
          this.pageModel.sortOrder = 0;
          break;
        case 1008:  //大盘指数
          this.pageModel.sortColumn = 7;
          this.pageModel.sortOrder = 1;
      }
    }
  }

  /**
   * Takes new bounds only when given, replaces the scroller, reloads the data and refreshes the
   * title.
   */
  @Override
  public void onBind(Bounds paramBounds, String paramString)
  {
    if (paramBounds != null) this.content = paramBounds;
    this.scroller = new Scroller(MainConfig.activity);
    reloadData();
    onFinish();
  }

  /**
   * updateStockType runs first, so buildStockRequest sends the right type. Page 1516 uses the
   * counted request while seeding and the code list afterwards. Page types not listed return null.
   */
  @Override
  public byte[] encode(ResponsePacket paramResponsePacket) throws IOException
  {
    updateStockType();
    byte[] arrayOfByte = null;
    switch (this.pageModel.colorIndex) {
      case 1008:
        arrayOfByte = buildStockCodeRequest(paramResponsePacket);
        break;
      case 1208:
      case 1505:
        arrayOfByte = buildStockCodeRequest(paramResponsePacket);
        break;
      case 1009:
        arrayOfByte = buildStockListRequest(paramResponsePacket);
        break;
      case 1041:
      case 1042:
      case 1043:
      case 1044:
      case 1045:
      case 1046:
      case 1047:
      case 1001:      //自选股
      case 1022:
      case 1023:
        arrayOfByte = buildStockRequest(paramResponsePacket);
        break;
      case 1040:
        arrayOfByte = buildStockRequest(paramResponsePacket);
        break;
      case 1005:
      case 1177:
      case 1179:
        arrayOfByte = buildStockRequest(paramResponsePacket);
        break;
      case 1516:
        arrayOfByte = (showSelfStock) ? buildStockRequest(paramResponsePacket) : buildStockListRequest(paramResponsePacket);
        break;
      default:
        break;
    }

    return arrayOfByte;
  }

  @Override
  public void onSelectRow(int paramInt)
  {
    // Negative values are ignored. colorIndex must change before loadSortOrder, because the defaults
    // depend on it.
    if (paramInt >= 0) {
      this.pageModel.colorIndex = paramInt;
      this.filters = null;
      this.selectedFilter = -1;
      loadSortOrder();
      this.pageModel.pageStep = 0;
      this.isPrevPage = false;
      onVisible(false);

      String str = AppUtil.getParamValue("PARAM_TITLE", true);

      if (!AppUtil.isNullOrEmpty(str)) {
        this.pageModel.title = str;
      }
      onFinish();
    }
  }

  /**
   * Synchronized on this page, so replies are handled one at a time against the shared pageModel.
   */
  @Override
  public synchronized void onDataLoaded(ResponsePacket paramResponsePacket)
  {
    // Commands 80, 20191 to 20199 and 20600 to 20699 carry a result code and go through
    // handleResponseCode; all other replies, such as 60 and 89, are parsed directly without a
    // result check.
    switch (paramResponsePacket.command) {
      case 80:
      case 20191:
      case 20192:
      case 20193:
      case 20194:
      case 20195:
      case 20196:
      case 20197:
      case 20198:
      case 20199:
        handleResponseCode(paramResponsePacket);
        break;
      default:
        if ((paramResponsePacket.command < 20600) || (paramResponsePacket.command > 20699))
        {
          parseStockList(paramResponsePacket);
          // On the first direct reply after seeding, the flag is cleared and the last column of
          // each data row is appended to the saved list; row 0 is skipped because it holds the
          // headers.
          if(showSelfStock){
              showSelfStock = false;
              if(pageModel.cellValues != null){
                  for(int i = 1; i < pageModel.cellValues.length; i++){
                      MainConfig.selfStockList.addElement(pageModel.cellValues[i][pageModel.cellValues[i].length - 1]);
                  }
              }
          }
        }
        else {
          handleResponseCode(paramResponsePacket);
        }
    }

    try {
        if (this.pageModel.cellValues != null) {
            boolean isTable = (pageModel.colorIndex == 1516 || (this.pageModel.colorIndex == 1001));
            // Pages 1516 and 1001 are flagged as self-stock tables when published to appState. Any
            // exception from publishing is dropped, so setRequest and refresh scheduling still
            // run.
            this.appState.setStockTable(this.pageModel.cellValues, this.pageModel.columnTitles, isTable, true, true);
        }
    }catch(Exception e){

    }
    setRequest(paramResponsePacket);

    // The refresh is scheduled only for page types below 1500, on devices that are not embedded.
    if ((this.pageModel.colorIndex < 1500) && (this.refreshTask == null) && (!MainConfig.deviceInfo.supportsFeatureP) && MainConfig.isAllowedCode(this.pageModel.colorIndex))
    {
      scheduleRefresh(this, this.appState.hqRefreshTime);
    }
  }

  /**
   * An empty title does nothing. Otherwise the page switches to a menu-driven type and reloads the
   * same way onSelectRow does.
   */
  @Override
  public void onTitleChanged(String title) {
    if(!AppUtil.isNullOrEmpty(title)){
      this.pageModel.colorIndex = 1505;
      this.sortType = AppUtil.parseIntOr(AppUtil.getParamValue("PARAM_HQMENUACTION", true));
      this.pageModel.infoString = AppUtil.getParamValue("PARAM_INFOSTRING", true);

      // Menu action 20196 opens page 1208; every other action opens 1505. The page type is set
      // before loadSortOrder for the same reason as in onSelectRow.
      if (this.sortType == 20196) {
        this.pageModel.colorIndex = 1208;
      }else {
        this.pageModel.colorIndex = 1505;
      }

      this.filters = null;
      this.selectedFilter = -1;
      loadSortOrder();
      this.pageModel.pageStep = 0;
      this.isPrevPage = false;
      onVisible(false);
      String str = AppUtil.getParamValue("PARAM_TITLE", true);
      if (!AppUtil.isNullOrEmpty(str)) {
        this.pageModel.title = str;
      }
      onFinish();
    }
  }

  /**
   * Republishes the table, starts the refresh timer if none is running and lets the base class
   * refresh. A new request follows only for resultState 0 or 3; 3 is the success state set in
   * handleResponseCode, so after result code 1 or an error code the page stops re-requesting.
   */
  @Override
  public void onRefresh(boolean paramBoolean1)
  {
    if (this.pageModel.cellValues != null) {
      boolean isTable = (pageModel.colorIndex == 1516) || (pageModel.colorIndex == 1001);
      this.appState.setStockTable(this.pageModel.cellValues, this.pageModel.columnTitles, isTable, true, true);
    }

    if ((this.refreshTask == null) && (MainConfig.isAllowedCode(this.pageModel.colorIndex)))
    {
      scheduleRefresh(this, this.appState.hqRefreshTime);
    }
    super.onRefresh(paramBoolean1);
    if ((this.pageModel.resultState == 0) || (this.pageModel.resultState == 3))
      onVisible(paramBoolean1);
  }

  /**
   * The title comes from the model, then from PARAM_TITLE, then from a fixed name per page type;
   * the default branch tries PARAM_TITLE once more.
   */
  @Override
  public void onFinish()
  {
    if ((this.pageModel.title == null) || (this.pageModel.title.equals(""))) {
      this.pageModel.title = AppUtil.getParamValue("PARAM_TITLE", true);

      if ((this.pageModel.title == null) || (this.pageModel.title.equals(""))) {
        switch (this.pageModel.colorIndex) {
        case 1001:
          this.pageModel.title = "自选股票";
          break;
        case 1516:
          this.pageModel.title = "自选股票";
          break;
        case 1005:
          this.pageModel.title = "综合排名";
          break;
        case 1007:
          this.pageModel.title = "全球市场";
          break;
        case 1008:
          this.pageModel.title = "大盘指数";
          break;
        case 1009:
          this.pageModel.title = "最近访问";
          break;
        case 1022:
        this.pageModel.title = "自选分组二";
        break;
        case 1023:
          this.pageModel.title = "自选分组三";
          break;
        case 1179:
          this.pageModel.title = "场外基金";
          break;
          default:
          this.pageModel.title = AppUtil.getParamValue("PARAM_TITLE", true);
        }

      }
    }

    this.pageModel.title.toUpperCase();
    if (!this.selectable) updateSubtitle();
  }

  /**
   * Nothing is sent when appState.checkLogin returns true. Otherwise the page is marked busy in
   * mode 2 and a packet is built; its command decides how onDataLoaded handles the reply and,
   * through encode, the layout of the body. Types 1027 to 1029 send nothing and run local actions
   * instead.
   */
  @Override
  public void onVisible(boolean paramBoolean)
  {
    if (!this.appState.checkLogin(this.pageModel.colorIndex, paramBoolean, this.appState.toViewGroup(this.parentView)))
    {
      this.mode = 2;
      this.busy = true;
      ResponsePacket localResponsePacket = null;
      switch (this.pageModel.colorIndex) {
        case 1009:   //最近访问
          localResponsePacket = new ResponsePacket(60, 0, this);
          break;
        case 1516:
          if (this.showSelfStock) {
              localResponsePacket = new ResponsePacket(89, 0, this);
          } else
          localResponsePacket = new ResponsePacket(60, 0, this);
          break;
        case 1001:
        case 1022:
        case 1023:
        case 1040:
        case 1041:
        case 1042:
        case 1043:
        case 1044:
        case 1045:
        case 1046:
        case 1047:
          localResponsePacket = new ResponsePacket(89, 0, this);
          break;
        case 1208:
        case 1505:
          // The menu pages send the action code read from PARAM_HQMENUACTION as the command, e.g.
          // 20196 for page 1208.
          localResponsePacket = new ResponsePacket(this.sortType, 0, this);
          break;
        case 1005:
        case 1177:
        case 1179:
        localResponsePacket = new ResponsePacket(89, 0, this);
        break;
        case 1008:
        localResponsePacket = new ResponsePacket(20198, 0, this);
        break;
        case 1027:
          saveAccount(true);
        break;
        case 1028:
          saveAccount(false);
        break;
        case 1029:
          this.appState.clearTradeStocks();
          finishRefresh();
          this.enabled = true;
          // The confirmation goes through onError with code 3 and an empty packet of command 0.
          onError("清空最近浏览记录成功！", 3, new ResponsePacket(0, 0, null));
        break;

      }
      if (localResponsePacket != null) {
        // The ready flag is stored on the packet and also picks the LinkManager instance;
        // parseStockList later checks it.
        localResponsePacket.ready = paramBoolean;
        LinkManager.getInstance(localResponsePacket.ready).addAction(localResponsePacket);
      }
    }
  }

  /**
   * Ignored while appState is locked. Page 1247 uses the base class's row loader. On page 1208 a
   * selected row drills down: its first cell names the next page, and the parameters set here are
   * the ones the constructor reads for page 1505, with command 20199 and the current title as
   * infoString. Other pages open the trade page.
   */
  @Override
  public void onRowChanged(int paramInt)
  {
    if (this.appState.locked == true) {
      return;
    }
    boolean flag;
    if(this.pageModel.colorIndex == 1247){
      flag = super.loadNextRowInfo();
    }else {
      flag = loadNextRowInfo();
    }
    if(flag){
      if (this.pageModel.colorIndex == 1208){
        if (!AppUtil.isNullOrEmpty(this.subtitle)) {
          addHistory(title);
        }

        // startPos+1 skips header row 0. The text after the first dot becomes the title, so "A.B"
        // gives "B"; text without a dot is used whole.
        String content = this.pageModel.cellValues[(this.pageModel.startPos + 1)][0];
        AppUtil.setParam("PARAM_TITLE", content.indexOf(".") > -1 ? content.substring(content.indexOf(".") + 1, content.length()): content);
        AppUtil.setParam("PARAM_HQMENUACTION", "20199");
        AppUtil.setParam("PARAM_INFOSTRING", title);
        notifyState(1505, true);
      }else {
        openTradePage();
      }
    }
  }

  @Override
  public void onBack(int paramInt)
  {
    goBack();
  }

  /**
   * Only action codes 1040 to 1050 change the sort; all others are ignored.
   */
  @Override
  public void onSortChanged(int paramInt)
  {
     if ((paramInt >= 1040) && (paramInt <= 1050)) selectSortColumn(paramInt);
  }

  /**
   * Maps an action code to a column, so 1042 gives sortColumn 2. It then restarts at page 1,
   * refreshes the sort part of infoString and sends a new request.
   */
  public void selectSortColumn(int paramInt)
  {
     this.pageModel.sortColumn = (short)(paramInt - 1040);
     // The direction is the one the tapped header shows (flags 1 = descending).
     this.pageModel.sortOrder = this.pageModel.flags;
     this.pageModel.pageStep = 1;
     this.pageModel.pageNo = 1;
     updateInfoString();
     onVisible(false);
  }

  /**
   * Builds the body for the index and menu pages: page start, page size, sort column, sort order,
   * infoString and extra parameter, then a trailing "1" for every command except 20197. Unlike the
   * other builders, it lets write failures escape as IOException.
   */
  public byte[] buildStockCodeRequest(ResponsePacket paramResponsePacket) throws IOException
  {
    ByteWriter localByteWriter = ByteWriter.createBuffer();
    paramResponsePacket.writeFields(localByteWriter);
    ByteWriter.writeString(localByteWriter, new StringBuilder(String.valueOf(this.pageModel.pageStep)).toString());

    String str = new StringBuilder(String.valueOf(this.pageSize)).toString();
    ByteWriter.writeString(localByteWriter, str);
    ByteWriter.writeString(localByteWriter, new StringBuilder(String.valueOf(this.pageModel.sortColumn)).toString());

    ByteWriter.writeString(localByteWriter, new StringBuilder(String.valueOf(this.pageModel.sortOrder)).toString());
    ByteWriter.writeString(localByteWriter, this.pageModel.infoString);
    ByteWriter.writeString(localByteWriter, this.extraParam);

    if (paramResponsePacket.command != 20197) ByteWriter.writeString(localByteWriter, "1");
    return localByteWriter.toByteArray();
  }

  /**
   * Reads two result codes: the total count into columnIndex, which updateSubtitle uses, and into
   * rowIndex the row count including the header row. It then reads the table text, a block of cell
   * colors and the column titles.
   */
  protected boolean parseStockList(ResponsePacket paramResponsePacket)
  {
    this.pageModel.columnIndex = paramResponsePacket.parseResultCode();
    this.pageModel.rowIndex = paramResponsePacket.parseResultCode();
    // When rowIndex is 0 or less, or the table text is empty, cellValues keeps its previous
    // contents. This method always returns true.
    if (this.pageModel.rowIndex > 0) {
      String str = paramResponsePacket.readString(true);
      if ((str != null) && (!str.equals("")))
      {
        this.pageModel.cellValues = paramResponsePacket.parseTable(str, this.pageModel.rowIndex);
        // On devices with feature P, a reply whose ready flag is false also loads the next row's
        // info.
        if ((!MainConfig.deviceInfo.supportsFeatureP) || (paramResponsePacket.ready)) {
        }
        else {
          loadNextRowInfo();
        }

        // After parsing, rowIndex no longer counts row 0, which holds the column headers.
        this.pageModel.rowIndex -= 1;
        // 读取单元格颜色数据的长度
        int i = paramResponsePacket.safeRead(paramResponsePacket.buffer, paramResponsePacket.offset, 4);
        // A color length outside 0 to 20000 is treated as unreadable: every cell gets color 0 and
        // the page requests again with ready set to true.
        if ((i < 0) || (i > 20000))
        {
          cellColors = new int[this.pageModel.cellValues.length * this.pageModel.cellValues[0].length];
          Arrays.fill(cellColors, 0);
          onVisible(true);
        } else {
          // The two BCD bytes after the length are read and combined as first*100+second, so 12
          // and 34 give 1234. The color count is the length minus these two bytes, so 122 gives
          // 120.
          int j = paramResponsePacket.readBcd(paramResponsePacket.buffer, paramResponsePacket.offset, 1) * 100 + paramResponsePacket.readBcd(paramResponsePacket.buffer, paramResponsePacket.offset, 1);
          int k = i - 2;
          try {
            // A length of 0 or 1 gives a negative size, which throws; the catch then sizes the
            // array as rows times columns.
            cellColors = new int[k];
          } catch (Exception localException1) { cellColors = new int[this.pageModel.cellValues.length * this.pageModel.cellValues[0].length];
          }
          try {
            // If reading the colors fails, every cell gets 16777215 and the page requests again.
            for (int m = 0; m < cellColors.length; m++) {
              cellColors[m] = paramResponsePacket.readBcd(paramResponsePacket.buffer, paramResponsePacket.offset, 1);
            }
          } catch (Exception localException2) { Arrays.fill(cellColors, 16777215);
            onVisible(true); }

          String str1 = paramResponsePacket.readString(false);
          if ((str1 != null) && (!str1.equals("")))
          {
            // Column titles are split on "|"; when the string is missing, one "0" is stored per
            // data row.
            this.pageModel.columnTitles = AppUtil.splitByChar(str1, '|');
          } else {
            this.pageModel.columnTitles = new String[this.pageModel.rowIndex];
            Arrays.fill(this.pageModel.columnTitles, "0");
          }
        }
      }
    }
    return true;
  }
}
