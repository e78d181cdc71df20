/*
 * Scrolling ticker view that shows one of two quote rows together with incoming text lines, and
 * opens a dialog to page through earlier texts. onDataLoaded and doWork both reduce the page table
 * to a two-row rows/colors pair. setCurrentText wraps text into the pendingLines queue and records
 * it in the static reports history. RefreshThread moves queued lines into currentMessage and
 * drives scrollY, AutoAdvanceTask periodically calls onVisible and wakes that thread, and onDraw
 * paints whatever those fields hold. Without supportsFeatureA the view is split at splitX into a
 * left text area and a right quote panel.
 */
package com.calbeza.android.simple.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.PageState;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.base.FormBase;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.trade.QuoteTableView;

import java.lang.reflect.Array;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class LiveReportView extends FormBase {
   /**
    * Last accepted text after trimming, as stored by setCurrentText.
    */
   public String currentText = new String();
   /**
    * Static, so every instance shares one history. addReport keeps one copy of each text with the
    * newest last, and the dialog reads it 1-based through reportIndex.
    */
   public static Vector reports = new Vector();
   /**
    * Wrapped lines waiting for RefreshThread, which removes the head at each switch; once it is
    * empty the ticker falls back to the quote rows.
    */
   public Vector pendingLines = new Vector();
   /**
    * After a data load: two rows of eight cells (label, four quote fields, code, name, market
    * type); onDraw paints the first five and handleTouch reads the last three.
    */
   public String[][] rows;
   protected float textX;
   /**
    * Text baseline y, moved upward by RefreshThread during each scroll pass.
    */
   protected float scrollY;
   public Dialog reportDialog;
   /**
    * Left text area, built by onDataLoaded in split mode; handleTouch opens the dialog there only
    * once it exists.
    */
   private com.calbeza.android.simple.base.Bounds panelRect;
   /**
    * Selects which of the two quote rows is shown; onVisible and RefreshThread keep it at 0 or 1.
    */
   int pageIndex = 0;
   boolean queueEmpty = false;
   /**
    * Text line on screen; empty means the quote row is drawn alone.
    */
   String currentMessage = "";
   /**
    * onDraw sets this in supportsFeatureA mode: true while a text line is on screen, so a touch
    * then opens the dialog instead of the trade page.
    */
   private boolean showingMessage;
   long lastSwitchTime = 0;
   long currentTime = 0;
   /**
    * Time in milliseconds of the last data request made by AutoAdvanceTask.
    */
   long lastAutoTime = 0;
   int reportIndex = 0;
   /**
    * Set when setCurrentText queues text and cleared by showReportDialog, so a touch opens the
    * dialog only after newer text has arrived.
    */
   public boolean reportReady = false;
   /**
    * Created lazily by onVisible; onDataLoaded hands it each response before reading the page
    * state.
    */
   private QuoteTableView quoteFetcher;
   private int[][] colors;
   /**
    * Widest joined row text in pixels; it feeds the cell spacing in onDraw and the quote panel
    * width.
    */
   private int maxTextWidth = 0;
   private final int intervalMillis = 5000;
   /**
    * X of the divider between text area and quote panel; in split mode setCurrentText ignores text
    * while it is 0.
    */
   private int splitX = 0;
   View.OnTouchListener touchListener = new ReportTouchListener(this);
   DialogInterface.OnClickListener prevListener = new PrevItemListener(this);
   DialogInterface.OnClickListener nextListener = new NextItemListener(this);
   DialogInterface.OnClickListener closeListener = new CloseDialogListener(this);
   RefreshThread refreshThread;
   public TimerTask autoTask;
   private Timer autoTimer;

   public LiveReportView(Activity context, View parent, int left, com.calbeza.android.simple.base.Bounds frame) {
      super(context, parent, frame, left, false);
      this.setOnTouchListener(this.touchListener);
      this.onPrepare();
      // With maxRows 2700 this constructor starts neither the scroll thread nor the timer.
      if (MainConfig.deviceInfo.maxRows != 2700) {
         this.refreshThread = new RefreshThread(this);
         this.refreshThread.start();
         if (this.autoTask == null) {
            this.lastSwitchTime = this.currentTime = System.currentTimeMillis();
            this.autoTask = new AutoAdvanceTask(this);
         }

         // A frame 3 px high or less gets no timer, so AutoAdvanceTask is never scheduled from
         // here.
         if (this.autoTimer == null && frame.getHeight() > 3) {
            this.autoTimer = new Timer(true);
         }

         if (this.autoTimer != null) {
            // First tick after 2 s, then every 5 s.
            this.autoTimer.schedule(this.autoTask, 2000L, 5000L);
         }
      }

   }

   /**
    * Needs reportDialog and a reportIndex from 1 to reports.size(); with 3 reports and index 3 the
    * title shows (3/3) and the message is element 2, the newest.
    */
   final void refreshDialog() {
      this.reportDialog.setTitle("实时播报(" + this.reportIndex + "/" + reports.size() + ")");
      ((AlertDialog)this.reportDialog).setMessage((CharSequence)reports.elementAt(this.reportIndex - 1));
   }

   /**
    * Above zero gives colorUp, below zero colorDown, and zero, empty or unparseable text the fixed
    * neutral color; "-0.52" gives colorDown.
    */
   private int colorForChange(String value) {
      float num = 0.0F;
      if (!AppUtil.isNullOrEmpty(value)) {
         try {
            num = Float.parseFloat(value);
         } catch (Exception e) {
            ;
         }
      }

      return num > 0.0F ? AppUtil.colorUp : (num < 0.0F ? AppUtil.colorDown : -986896);
   }

   public void showReportDialog() {
      // Clearing the flag and the queue stops the ticker repeating the text; reportIndex must
      // already be valid for refreshDialog below.
      this.reportReady = false;
      this.pendingLines.removeAllElements();
      AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
      builder.setIcon(0);
      builder.setNeutralButton("关闭", this.closeListener);
      builder.setPositiveButton("上一条", this.prevListener);
      builder.setNegativeButton("下一条", this.nextListener);
      this.reportDialog = builder.create();
      this.refreshDialog();
      this.postInvalidate();
      this.reportDialog.show();
   }

   public void handleTouch(MotionEvent ev) {
      // flag true selects the dialog. With supportsFeatureA it follows whether a text line is on
      // screen; otherwise touches at or right of splitX hit the quote panel.
      boolean flag = true;
      if (MainConfig.deviceInfo.supportsFeatureA) {
         flag = this.showingMessage;
      } else if ((int)ev.getX() >= this.splitX) {
         flag = false;
      }

      if (!flag) {
         try {
            // Touching the row whose code already equals title does nothing; before data arrives
            // rows is null and the exception is swallowed.
            if (!this.rows[this.pageIndex][5].equals(title)) {
               String code = this.rows[this.pageIndex][5];
               if (AppUtil.isAlphanumeric(code)) {
                  title = code;
                  // The subtitle is the name after its first dot, so "X.Y" gives "Y"; a name
                  // without a dot is used whole.
                  int dot = this.rows[this.pageIndex][6].indexOf(".");
                  if (dot >= 0) {
                     subtitle = this.rows[this.pageIndex][6].substring(dot + 1, this.rows[this.pageIndex][6].length());
                  } else {
                     subtitle = this.rows[this.pageIndex][6];
                  }

                  accountType = (byte)AppUtil.parseIntOr(this.rows[this.pageIndex][7]);
                  if (MainConfig.deviceInfo.supportsFeatureA) {
                     this.notifyState(1600, false);
                  } else {
                     this.openTradePage();
                  }
               }
            }
         } catch (Exception e) {
            ;
         }
      } else {
         // The dialog opens on the newest report, and only when new text arrived and no dialog is
         // showing.
         this.reportIndex = reports.size();
         if (this.reportReady && this.reportIndex > 0 && !reports.isEmpty()) {
            if (this.reportDialog == null || !this.reportDialog.isShowing()) {
               // This reduces to compactMode or panelRect != null. panelRect is set only by
               // onDataLoaded, so in non-compact mode the dialog stays unavailable until the
               // first quote response.
               if (MainConfig.deviceInfo.supportsFeatureA || !MainConfig.deviceInfo.supportsFeatureA && this.panelRect != null) {
                  this.showReportDialog();
               }
            }
         }
      }

   }

   @Override
   public void onError(String message, int errorCode, ResponsePacket request) {
      // Errors are acted on only while busy is set.
      if (this.busy) {
         this.onPageAction(false, true, 100);
      }

   }

   @Override
   public byte[] encode(ResponsePacket in) {
      // A write failure is swallowed, and the bytes written so far are returned.
      ByteWriter buf = ByteWriter.createBuffer();

      try {
         in.writeFields(buf);
         // The trailing code list names the two rows onDataLoaded picks out.
         ByteWriter.writeString(buf, "0");
         ByteWriter.writeString(buf, "2");
         ByteWriter.writeString(buf, "0");
         ByteWriter.writeString(buf, "1A0001,2A01");
      } catch (Exception e) {
         ;
      }

      return buf.toByteArray();
   }

   @Override
   public synchronized void onDataLoaded(ResponsePacket rsp) {
      this.quoteFetcher.parseQuoteResponse(rsp);
      this.rows = (String[][])this.appState.pageState.stkname.clone();
      PageState.marketTypes = (String[])this.appState.pageState.size.clone();
      String[][] tmp = (String[][])Array.newInstance(String.class, new int[]{2, 8});
      this.colors = (int[][])Array.newInstance(Integer.TYPE, new int[]{2, 5});
      tmp[0][0] = "沪";
      // Columns 0 and 4 of both rows get a fixed color; columns 1 to 3 follow the change value.
      this.colors[0][0] = this.colors[1][0] = this.colors[0][4] = this.colors[1][4] = -22016;
      tmp[1][0] = "深";

      // The last cell of each row is its code. 1A0001 fills slot 0 and 2A01 slot 1, and a code
      // that never appears leaves its slot with null cells.
      for(int i = 0; i < this.rows.length; ++i) {
         int index = -1;
         if (this.rows[i][this.rows[i].length - 1].trim().equals("1A0001")) {
            index = 0;
         } else if (this.rows[i][this.rows[i].length - 1].trim().equals("2A01")) {
            index = 1;
         }

         if (index != -1) {
            tmp[index][1] = this.rows[i][this.appState.pageState.typecode];
            tmp[index][2] = this.rows[i][this.appState.pageState.flagG];
            tmp[index][3] = this.rows[i][this.appState.pageState.flagI];
            tmp[index][4] = this.rows[i][this.appState.pageState.flagH];
            tmp[index][5] = this.rows[i][this.rows[i].length - 1];
            tmp[index][6] = this.rows[i][0];
            // Uses i - 1 where doWork, which drops table row 0 first, uses i, so both read the
            // same market type for a given table row.
            tmp[index][7] = PageState.marketTypes[i - 1];
            this.colors[index][3] = this.colors[index][2] = this.colors[index][1] = this.colorForChange(this.rows[i][this.appState.pageState.flagG]);
         }
      }

      this.rows = tmp;
      this.maxTextWidth = 0;

      // Joins the first five cells of each row, since colors[0].length is 5.
      for(int r = 0; r < tmp.length; ++r) {
         String line = "";

         for(int c = 0; c < this.colors[0].length; ++c) {
            line = line + tmp[r][c];
         }

         int l = (int)this.measureText(line);
         if (l > this.maxTextWidth) {
            this.maxTextWidth = l;
         }
      }

      if (!MainConfig.deviceInfo.supportsFeatureA) {
         // The panel takes 30% of the width, or the row text plus five spaces if wider. maxScroll
         // 800 gives 240 and splitX 560; maxTextWidth 300 with spaces of 20 gives 320 and splitX
         // 480.
         int panelWidth = this.getMaxScroll() * 3 / 10;
         if (panelWidth < this.maxTextWidth) {
            panelWidth = (int)((float)this.maxTextWidth + this.measureText("     "));
         }

         this.splitX = this.getMaxScroll() - panelWidth;
         this.panelRect = new com.calbeza.android.simple.base.Bounds(0, 0, this.splitX, this.getContentHeight());
      }

      if (MainConfig.deviceInfo.maxRows == 1600) {
         this.pendingUrl = "";
      }

      this.refreshView();
   }

   @Override
   public void onRequestFailed(ResponsePacket rsp) {
      super.onRequestFailed(rsp);
   }

   @Override
   public void onVisible(boolean autoClose) {
      // Mode 0 alternates the shown row and sends a data request, mode 1 calls finishRefresh, and
      // other modes do nothing.
      switch(this.appState.pageMode) {
      case 0:
         ++this.pageIndex;
         this.pageIndex %= 2;
         if (this.quoteFetcher == null) {
            this.quoteFetcher = new QuoteTableView(MainConfig.activity, this.parentView, new com.calbeza.android.simple.base.Bounds(), false);
         }

         ResponsePacket request1 = new ResponsePacket(20401, 0, this);
         // autoClose becomes the request's ready flag and also selects the LinkManager instance.
         request1.ready = autoClose;
         LinkManager.getInstance(request1.ready).addAction(request1);
         break;
      case 1:
         this.finishRefresh();
      }

   }

   public void setCurrentText(String text) {
      // With supportsFeatureA text is always eligible; otherwise it waits until splitX is set,
      // since the wrap width depends on it.
      if (MainConfig.deviceInfo.supportsFeatureA || this.splitX != 0) {
         if (this.isUsableText(text)) {
            this.currentText = text.trim();
            if (this.currentText.endsWith("\n")) {
               this.currentText = this.currentText.substring(0, this.currentText.length() - 1);
            }

            this.setupPaintText();
            // The wrap width is the view width minus its height with supportsFeatureA, or the text
            // area minus 6 px in split mode.
            Vector lines = this.splitLines(this.currentText, MainConfig.deviceInfo.supportsFeatureA ? this.getMaxScroll() - this.getContentHeight() : this.splitX - 6);
            // The old queue is dropped and the lines are queued twice around addReport, so the
            // text scrolls by two times unless the dialog clears the queue.
            this.pendingLines = new Vector();
            this.pendingLines.addAll(lines);
            this.addReport(this.currentText);
            this.pendingLines.addAll(lines);
            this.reportReady = true;
         }
      }
   }

   public void addReport(String s) {
      // An equal text already present moves to the end, so [a, b, c] plus b gives [a, c, b]. Only
      // an unseen text in split mode triggers setRequest, whose failure is ignored.
      boolean b = false;

      for(int i = 0; i < reports.size(); ++i) {
         if (((String)reports.elementAt(i)).equals(s)) {
            b = true;
            reports.removeElementAt(i);
            break;
         }
      }

      reports.add(s);
      if (!b && !MainConfig.deviceInfo.supportsFeatureA) {
         try {
            this.setRequest(new ResponsePacket(0, 0, this));
         } catch (Exception e) {
            ;
         }
      }

   }

   // Texts that already carry both index summaries are not shown.
   public boolean isUsableText(String text) {
      // Each marker is searched after the previous match, except that the third is only tested for
      // presence and the fourth is searched from the second's position. The text is rejected only
      // when all six are found.
      boolean usable = true;
      int i1 = text.indexOf("上证指数");
      if (i1 >= 0) {
         String t1 = text.substring(i1);
         i1 = t1.indexOf("涨跌");
         if (i1 >= 0) {
            t1 = t1.substring(i1);
            i1 = t1.indexOf("成交额");
            if (i1 >= 0) {
               i1 = t1.indexOf("深证成指");
               if (i1 >= 0) {
                  t1 = t1.substring(i1);
                  i1 = t1.indexOf("涨跌");
                  if (i1 >= 0) {
                     t1 = t1.substring(i1);
                     i1 = t1.indexOf("成交额");
                     if (i1 >= 0) {
                        usable = false;
                     }
                  }
               }
            }
         }
      }

      return usable;
   }

   @Override
   public synchronized void onDraw(Canvas canvas) {
      this.painter.setCanvas(canvas);
      this.painter.setPaintColor(3355443);
      this.painter.fillRectSized(0, 0, this.content.getWidth(), this.content.getHeight());
      this.setupPaintText();
      // Both layouts draw on the scrollY baseline, so text and quote row scroll together.
      float x = this.scrollY;
      float tmpX = this.textX;

      try {
         if (MainConfig.deviceInfo.supportsFeatureA) {
            // With supportsFeatureA a text line takes the whole line and hides the quote row.
            if (!this.currentMessage.equals("")) {
               this.painter.setPaintColor(16759296);
               this.painter.drawText(this.currentMessage, tmpX, x);
               this.showingMessage = true;
            } else if (this.rows != null && this.rows.length > 0) {
               int pageAlias = this.pageIndex;
               // Free width is split over six gaps, and a negative result becomes 3; maxScroll 800
               // and maxTextWidth 500 give (800 - 12 - 500) / 6 = 48.
               int space = (this.getMaxScroll() - 12 - this.maxTextWidth) / (this.colors[0].length + 1);
               if (space < 0) {
                  space = 3;
               }

               // An out-of-range pageIndex falls back to row 1.
               if (pageAlias >= this.rows.length) {
                  pageAlias = 1;
               }

               float orgX = this.textX;
               if (this.colors != null) {
                  for(int k = 0; k < this.colors[pageAlias].length; ++k) {
                     this.painter.setPaintColor(this.colors[pageAlias][k]);
                     this.painter.drawText(this.rows[pageAlias][k], orgX, x);
                     orgX += (float)(this.measureText(this.rows[pageAlias][k]) + space);
                  }
               }

               this.showingMessage = false;
            }
         } else {
            this.painter.drawBitmapAligned(AppUtil.quoteSlotH, 0, -1, Paint.Align.LEFT);
            x = this.scrollY;
            int pageIndex = this.pageIndex;
            if (this.rows != null && this.rows.length > 0) {
               // Same spacing rule, applied to the width right of splitX.
               int space = (this.getMaxScroll() - 12 - this.splitX - this.maxTextWidth) / (this.colors[0].length + 1);
               if (space < 0) {
                  space = 3;
               }

               if (pageIndex >= this.rows.length) {
                  pageIndex = 1;
               }

               // At draw time splitX falls back to 70% of the width when it has not been computed
               // yet. For example, maxScroll 800 gives splitX 560.
               if (this.splitX <= 0) {
                  this.splitX = this.getMaxScroll() * 7 / 10;
               }

               float orgX = (float)(this.splitX + 3);

               for(int j = 0; j < this.colors[pageIndex].length; ++j) {
                  this.painter.setPaintColor(this.colors[pageIndex][j]);
                  this.painter.drawText(this.rows[pageIndex][j], orgX, x);
                  orgX += (float)(this.measureText(this.rows[pageIndex][j]) + space);
               }

               // In split mode text lines appear only after quote rows exist, because they are
               // drawn inside this block.
               if (!this.currentMessage.equals("")) {
                  this.painter.setPaintColor(16759296);
                  this.painter.drawText(this.currentMessage, 3.0F, x);
               }

               this.painter.setPaintColor(0);
               this.setupPaintOff();
               this.painter.drawLine(this.splitX, 0, this.splitX, this.getContentHeight());
            }
         }
      } catch (Exception e) {
         ;
      }

   }

   @Override
   public void onPrepare() {
      this.textX = 3.0F;
   }

   @Override
   public void doWork() {
      // Unlike onDataLoaded, this drops row 0 of the page table.
      String[][] t = (String[][])Array.newInstance(String.class, new int[]{this.appState.pageState.stkname.length - 1, this.appState.pageState.stkname[0].length});
      System.arraycopy(this.appState.pageState.stkname, 1, t, 0, t.length);
      this.rows = t;
      PageState.marketTypes = (String[])this.appState.pageState.size;
      // With fewer than six columns rows stays as this raw copy.
      if (t == null || t[0].length < 6) {
         return;
      }

      String[][] tmp = (String[][])Array.newInstance(String.class, new int[]{2, 8});
      this.colors = (int[][])Array.newInstance(Integer.TYPE, new int[]{2, 5});
      tmp[0][0] = "沪";
      this.colors[0][0] = this.colors[1][0] = this.colors[0][4] = this.colors[1][4] = -22016;
      tmp[1][0] = "深";

      for(int i = 0; i < t.length; ++i) {
         int index = -1;
         if (t[i][t[i].length - 1].trim().equals("1A0001")) {
            index = 0;
         } else if (t[i][t[i].length - 1].trim().equals("2A01")) {
            index = 1;
         }

         if (index != -1) {
            tmp[index][1] = t[i][this.appState.pageState.typecode];
            tmp[index][2] = t[i][this.appState.pageState.flagG];
            tmp[index][3] = t[i][this.appState.pageState.flagI];
            tmp[index][4] = t[i][this.appState.pageState.flagH];
            tmp[index][5] = t[i][t[i].length - 1];
            tmp[index][6] = t[i][0];
            tmp[index][7] = PageState.marketTypes[i];
            this.colors[index][3] = this.colors[index][2] = this.colors[index][1] = this.colorForChange(t[i][this.appState.pageState.flagG]);
         }
      }

      this.rows = tmp;
      this.maxTextWidth = 0;

      for(int r = 0; r < tmp.length; ++r) {
         String line = "";

         // Unlike onDataLoaded, only the first four cells are measured.
         for(int c = 0; c < this.colors[0].length - 1; ++c) {
            line = line + tmp[r][c];
         }

         int l = (int)this.measureText(line);
         if (l > this.maxTextWidth) {
            this.maxTextWidth = l;
         }
      }

      // splitX is set as in onDataLoaded, but panelRect is not built and no repaint is requested.
      if (!MainConfig.deviceInfo.supportsFeatureA) {
         int panelWidth = this.getMaxScroll() * 3 / 10;
         if (panelWidth < this.maxTextWidth) {
            panelWidth = (int)((float)this.maxTextWidth + this.measureText("     "));
         }

         this.splitX = this.getMaxScroll() - panelWidth;
      }

   }
}
