/*
 * Builds and runs a trading login form: it lays out the input rows, sends login requests through
 * LinkManager, and parses the replies into app-wide account tables. The constructor loads the
 * saved account, the saved communication password and the save mode, then calls onFinish.
 * onVisible picks the request from the page id in state.colorIndex (2050 or 4020) and from
 * loginStep: first 201, then 100 once login2 has filled MainConfig.tradeAccountA and set loginStep
 * to 1, and on page 4020 command 104 once the trade login has succeeded. encode writes each
 * request body from tradeAccountA, so login2 must run before a 100 request is built. onDataLoaded
 * parses each reply by command and stores the results on this.app and MainConfig.
 */
package com.calbeza.android.simple.config.hualinuiphone;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbeza.R;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.MyScrollView;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.PromptDialog;
import com.calbeza.android.simple.base.tztEditText;
import com.calbeza.android.simple.trade.TradeLoginView;
import com.calbeza.android.simple.tool.BitmapWrapper;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.ItemConfig;
import com.calbeza.android.simple.tool.LogUtil;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Every page-specific branch tests state.colorIndex, which the constructor sets to the page id:
 * 2050 selects the trade-login paths and 4020 the margin-login paths.
 */
public class HualinTradeLoginView extends TradeLoginView {
   private TextView tipView;
   private LinearLayout accountRow2;
   private tztEditText accountInput;
   private LinearLayout passwordRow2;
   private tztEditText passwordInput;
   private LinearLayout commPasswordRow;
   private tztEditText commPasswordInput;
   private LinearLayout dynamicPasswordRow;
   private CheckBox dynamicPasswordCheck;
   tztEditText dynamicPasswordInput;
   private LinearLayout saveModeRow;
   private LinearLayout accountTypeRow2;
   private Spinner saveModeSpinner;
   Spinner accountTypeSpinner2;
   Spinner dropdownSpinner;
   Button deleteButton;
   private LinearLayout footerRow;
   Button loginButton;
   private Button clearButton;
   Button resetButton;
   private TextView noticeText1;
   private TextView noticeText2;
   private TextView noticeText3;
   TextView resetPasswordLink;
   private ImageView dropdownArrow;
   /**
    * Table parsed from the first string of a 201 reply. Column 0 holds the account-type code and
    * column 1 its label, as read by refreshAccountSpinner.
    */
   private String[][] accountRows;
   /**
    * Second table of the 201 reply. Only row 0, column 0 is used, and login2 copies it into
    * tradeAccountA.label.
    */
   private String[][] commAccountRows;
   /**
    * Entries of the saved account list, split on "|". The index that the picker returns in
    * onPageSizeChanged(1936, choice) points into this array.
    */
   private String[] accountChoices;
   /**
    * Parallel lists: the label at index i belongs to the code at index i. login2 reads the code at
    * selectedIndex2.
    */
   ArrayList accountLabels = new ArrayList();
   ArrayList accountCodes2 = new ArrayList();
   /**
    * Chooses the next request in onVisible: 0 sends 201, 1 sends 100 and 2 sends 209. login2 sets
    * it to 1, and a 209 reply resets it to 0.
    */
   private int loginStep = 0;
   private String savedAccount;
   private String savedCommPassword;
   /**
    * Follows the order of the save-mode spinner entries: 0 saves nothing, 1 saves the account, 2
    * saves the account and the communication password. Only 2 puts the saved communication
    * password back into its field.
    */
   private int saveMode = 2;
   int spinnerPosition = 0;
   int selectedIndex2 = 0;
   /**
    * The listeners are created once per view and attached to the new widgets each time onHide
    * rebuilds the form.
    */
   View.OnClickListener clearListener = new ConfirmClickListener(this);
   View.OnClickListener buttonListener = new ButtonClickListener(this);
   AdapterView.OnItemSelectedListener saveModeListener = new NoOpSelectListener(this);
   CompoundButton.OnCheckedChangeListener dynamicPasswordListener = new VisibilityToggleListener(this);
   AdapterView.OnItemSelectedListener accountTypeListener = new SpinnerSelectListener(this);
   View.OnClickListener arrowListener = new RefreshClickListener(this);

   public HualinTradeLoginView(Activity activity, View view, int pageId, Bounds bounds) {
      super(activity, view, pageId, bounds);
      this.state.colorIndex = pageId;
      // rememberFlag is false only for these two maxRows values. When it is false,
      // onDataLoaded(100) neither keeps the account nor adds it to the saved list.
      if(MainConfig.deviceInfo.maxRows != 2700 && MainConfig.deviceInfo.maxRows != 1501) {
         this.rememberFlag = true;
      } else {
         this.rememberFlag = false;
      }

      this.savedAccount = this.app.lastTradeAccount;
      this.savedCommPassword = this.app.lastTradeComPw;
      // If saveComPw is true while saveTradeAccount is false, none of these branches matches and
      // saveMode keeps its default of 2.
      if(this.app.saveComPw && this.app.saveTradeAccount) {
         this.saveMode = 2;
      } else if(this.app.saveTradeAccount && !this.app.saveComPw) {
         this.saveMode = 1;
      } else if(!this.app.saveComPw && !this.app.saveTradeAccount) {
         this.saveMode = 0;
      }

      // Runs last so that the title and the login notice come after the saved values have been
      // loaded.
      this.onFinish();
   }

   /**
    * Validates the typed values, copies them into tradeAccountA on page 2050, then moves loginStep
    * to 1 so the following onVisible(false) sends command 100. Nothing happens while loading is
    * set, so repeated taps while a request is pending are ignored.
    */
   final void login2() {
      if(!this.loading) {
         String account = this.accountInput.getText().toString();
         String password = this.passwordInput.getText().toString();
         String commPassword = this.commPasswordInput.getText().toString();
         String dynamicPassword = this.dynamicPasswordInput.getText().toString();
         // The account is checked before the password, so only the first missing value is
         // reported.
         if(account.equals("")) {
            this.setPendingText("交易帐号不能为空", 0);
         } else if(password.equals("")) {
            this.setPendingText("交易密码不能为空", 0);
         } else {
            // Only page 2050 writes tradeAccountA. Other pages go on to onVisible with whatever
            // tradeAccountA already holds.
            if(this.state.colorIndex == 2050) {
               if(MainConfig.tradeAccountA == null) {
                  MainConfig.tradeAccountA = new ItemConfig();
               }

               MainConfig.tradeAccountA.name = account;
               MainConfig.tradeAccountA.password = password;
               MainConfig.tradeAccountA.commPassword = commPassword;
               MainConfig.tradeAccountA.extra = dynamicPassword;
               // If selectedIndex2 falls outside the code list, the value falls back to
               // "ZJACCOUNT", the first default code that onHide adds. For example, after
               // refreshAccountSpinner has run with no accountRows, the lists are empty, so index
               // 0 takes the fallback.
               if(this.accountCodes2 != null && this.selectedIndex2 < this.accountCodes2.size()) {
                  MainConfig.tradeAccountA.value = (String)this.accountCodes2.get(this.selectedIndex2);
               } else {
                  MainConfig.tradeAccountA.value = "ZJACCOUNT";
               }

               // Without a second 201 table the label keeps its previous value.
               if(this.commAccountRows != null && this.commAccountRows.length > 0) {
                  MainConfig.tradeAccountA.label = this.commAccountRows[0][0];
               }
            }

            this.app.hideSoftInputs();
            // loginStep must be set before onVisible runs, otherwise onVisible would send 201
            // again instead of 100.
            this.loginStep = 1;
            this.onVisible(false);
         }
      }
   }

   /**
    * Static entry point that lets code outside this class reach the private deleteAccount.
    */
   static void access$100(HualinTradeLoginView view, boolean confirm) {
      view.deleteAccount(confirm);
   }

   /**
    * Works in two passes. With confirm true it only opens a dialog tagged with action 23. When
    * that action comes back, onPageSizeChanged calls this method with false, which clears the
    * fields and the saved values. An empty account field stops both passes with a message.
    */
   private void deleteAccount(boolean confirm) {
      String account = this.accountInput.getText().toString();
      if(AppUtil.isNullOrEmpty(account)) {
         this.setPendingText("没有可删除的交易帐号!", 0);
      } else if(confirm) {
         this.showMessage(23, "提示信息", "确认删除:" + account + "?", 0);
      } else {
         this.accountInput.setText("");
         this.passwordInput.setText("");
         this.commPasswordInput.setText("");
         this.dynamicPasswordInput.setText("");
         // Page 2050 clears the saved trade account and communication password, and page 4020
         // clears the fund account. Other pages clear only the fields, but the config is saved in
         // every case.
         if(this.state.colorIndex == 2050) {
            this.app.lastTradeAccount = "";
            this.app.lastTradeComPw = "";
         } else if(this.state.colorIndex == 4020) {
            this.app.fundAccount = "";
            this.app.fundCommPassword = "";
         }

         this.app.saveConfig();
      }

   }

   /**
    * Parses a 201 reply: two tables, each with the row count that ResponsePacket.countChar gives
    * for '\r' in its text, then one string that is read and discarded. If the first string is
    * null, nothing is read further and both tables keep their earlier values. The method always
    * returns true.
    */
   private boolean buildQueryPacket(ResponsePacket packet) {
      String text = packet.readString(true);
      if(text != null) {
         this.accountRows = packet.parseTable(text, ResponsePacket.countChar(text, '\r'));
         text = packet.readString(true);
         if(text != null) {
            this.commAccountRows = packet.parseTable(text, ResponsePacket.countChar(text, '\r'));
            packet.readString(false);
         }
      }

      return true;
   }

   /**
    * Parses a 104 reply. When sequenceId is negative, two fields are skipped and nothing is
    * stored. Otherwise the method skips one string and fills the fund account codes and names from
    * the records. It then skips two strings and reads the fund table, keeping in the sub arrays
    * only the rows that belong to the first fund account.
    */
   private boolean buildAccountPacket(ResponsePacket packet) {
      Vector records = new Vector();
      ItemConfig item;
      int index;
      if(packet.sequenceId >= 0) {
         packet.readString(false);
         String text = packet.readString(true);
         if(text != null) {
            records = packet.parseRecords(text);
            this.app.fundAccountNames = new String[records.size()];
            this.app.fundAccountCodes = new String[records.size()];

            for(index = 0; index < records.size(); ++index) {
               item = (ItemConfig)records.elementAt(index);
               this.app.fundAccountCodes[index] = item.value;
               this.app.fundAccountNames[index] = item.name;
            }

            // noFundAccount becomes true only when there is exactly one record and its name is
            // empty. Any other count gives false.
            if(this.app.fundAccountNames.length == 1) {
               if(this.app.fundAccountNames[0].equals("")) {
                  this.app.noFundAccount = true;
               } else {
                  this.app.noFundAccount = false;
               }
            } else {
               this.app.noFundAccount = false;
            }
         } else {
            // When the record string is null, these one-entry arrays are stored, and the label
            // match below compares against fundAccountNames[0].
            this.app.fundAccountCodes = new String[]{"人民币"};
            this.app.fundAccountNames = new String[]{"0"};
         }

         packet.readString(true);
         packet.readString(false);
         text = packet.readString(true);
         if(text != null) {
            this.app.fundTable = packet.parseLines(text);
            records = this.app.fundTable;
            // Row 0 of the table is left out of every array, so the arrays have records.size() - 1
            // entries. parseLines must return at least one line, or the array sizes would be
            // negative and the allocation would throw.
            this.app.fundIds = new String[records.size() - 1];
            this.app.fundNames = new String[records.size() - 1];
            index = 0;

            int row;
            for(row = 1; row < records.size(); ++row) {
               ItemConfig record = (ItemConfig)records.elementAt(row);
               // This first pass only counts the rows that match, so the sub arrays below can be
               // sized exactly. For example, a header line plus three rows, two of them labelled
               // with the first fund account name, gives fundIds of length 3 and fundSub arrays of
               // length 2.
               if(record.label.equals(this.app.fundAccountNames[0])) {
                  ++index;
               }

               this.app.fundIds[row - 1] = record.value;
               this.app.fundNames[row - 1] = record.name;
            }

            // The table is parsed from the same text with the same row count, so table[row] lines
            // up with records.elementAt(row).
            String[][] table = packet.parseTable(text, records.size());
            int passwordIndex = this.app.getConfigInt(packet.tag, "passwordidentifyindex", -1);
            this.app.fundSubIds = new String[index];
            this.app.fundSubNames = new String[index];
            this.app.fundSubValues = new String[index];

            // only the entries of the first fund account are kept, packed from the start
            int subIndex = 0;
            for(row = 1; row < records.size(); ++row) {
               item = (ItemConfig)records.elementAt(row);
               if(item.label.equals(this.app.fundAccountNames[0])) {
                  this.app.fundSubIds[subIndex] = ((ItemConfig)records.elementAt(row)).value;
                  this.app.fundSubNames[subIndex] = ((ItemConfig)records.elementAt(row)).name;
                  // passwordIndex comes from the reply's tag config and defaults to -1. Without
                  // that setting, or when a row is too short for the column, every value is "1".
                  if(passwordIndex > -1 && passwordIndex < table[row].length) {
                     this.app.fundSubValues[subIndex] = table[row][passwordIndex];
                  } else {
                     this.app.fundSubValues[subIndex] = "1";
                  }
                  ++subIndex;
               }
            }

            return true;
         }
      } else {
         packet.skipField();
         packet.skipField();
      }

      return true;
   }

   /**
    * Parses a 100 reply into the trade account arrays. It follows the same record-then-table
    * pattern as buildAccountPacket, but without the leading skips, and it copies every table row
    * after row 0 instead of filtering by account. A negative sequenceId skips two fields.
    */
   private boolean buildCaptchaPacket(ResponsePacket packet) {
      Vector records = new Vector();
      ItemConfig item;
      int index;
      if(packet.sequenceId >= 0) {
         String text = packet.readString(true);
         if(text != null) {
            records = packet.parseRecords(text);
            this.app.tradeAccountNames = new String[records.size()];
            this.app.tradeAccountCodes = new String[records.size()];

            for(index = 0; index < records.size(); ++index) {
               item = (ItemConfig)records.elementAt(index);
               this.app.tradeAccountCodes[index] = item.value;
               this.app.tradeAccountNames[index] = item.name;
            }

            // noTradeAccount becomes true only when there is a single record with an empty name.
            if(this.app.tradeAccountNames.length == 1) {
               if(this.app.tradeAccountNames[0].equals("")) {
                  this.app.noTradeAccount = true;
               } else {
                  this.app.noTradeAccount = false;
               }
            } else {
               this.app.noTradeAccount = false;
            }
         } else {
            this.app.tradeAccountCodes = new String[]{"人民币"};
            this.app.tradeAccountNames = new String[]{"0"};
         }

         text = packet.readString(true);
         if(text != null) {
            this.app.tradeTable = packet.parseLines(text);
            records = this.app.tradeTable;
            this.app.tradeIds = new String[records.size() - 1];
            this.app.tradeNames = new String[records.size() - 1];
            index = records.size() - 1;
            String[][] table = packet.parseTable(text, records.size());
            // The password column defaults to 5. For example, a row with only 4 columns cannot
            // reach index 5 and gets "2" instead.
            int passwordIndex = this.app.getConfigInt(packet.tag, "passwordidentifyindex", 5);
            this.app.tradeSubIds = new String[index];
            this.app.tradeSubNames = new String[index];
            this.app.tradeSubValues = new String[index];

            for(index = 1; index < records.size(); ++index) {
               this.app.tradeSubIds[index - 1] = ((ItemConfig)records.elementAt(index)).value;
               this.app.tradeSubNames[index - 1] = ((ItemConfig)records.elementAt(index)).name;
               if(passwordIndex > -1 && passwordIndex < table[index].length) {
                  this.app.tradeSubValues[index - 1] = table[index][passwordIndex];
               } else {
                  this.app.tradeSubValues[index - 1] = "2";
               }
            }
         }
      } else {
         packet.skipField();
         packet.skipField();
      }

      return true;
   }

   /**
    * Writes the body for commands 100 and 209. It writes the packet fields, then tradeAccountA's
    * label, name, code and password, the literal "100" and the communication password. It ends
    * with one string of "\r\n"-separated key=value lines followed by the phone info. tradeAccountA
    * must be non-null, which login2 ensures on page 2050.
    */
   private byte[] buildPasswordPacket(ResponsePacket packet) {
      MainConfig.tradeAccountA.visible = true;
      ByteWriter buffer = ByteWriter.createBuffer();

      try {
         packet.writeFields(buffer);
         ByteWriter.writeString(buffer, MainConfig.tradeAccountA.label);
         ByteWriter.writeString(buffer, MainConfig.tradeAccountA.name);
         ByteWriter.writeString(buffer, MainConfig.tradeAccountA.value);
         ByteWriter.writeString(buffer, MainConfig.tradeAccountA.password);
         ByteWriter.writeString(buffer, "100");
         ByteWriter.writeString(buffer, MainConfig.tradeAccountA.commPassword);
         int direction;
         String extra;
         // When maxRows is 1600, the hidden flag goes into DtklUserReconnect and Direction is 0.
         // Otherwise Direction carries the hidden flag itself.
         if(MainConfig.deviceInfo.maxRows == 1600) {
            extra = "\r\nDtklUserReconnect=" + (this.hidden?1:0);
            direction = 0;
         } else {
            extra = "";
            direction = this.hidden?1:0;
         }

         // visible was set to true at the top of this method, so this condition holds and the
         // Direction line is always added. For example, with hidden true and maxRows other than
         // 1600, extra becomes "\r\nDirection=1\r\nDtPassword=" plus the dynamic password and
         // "\r\n".
         if(MainConfig.tradeAccountA.visible || this.hidden) {
            extra = extra + "\r\nDirection=" + direction;
         }

         if(this.hidden) {
            extra = extra + "\r\nDtPassword=" + MainConfig.tradeAccountA.extra + "\r\n";
         }

         ByteWriter.writeString(buffer, extra + "\r\n" + this.app.getPhoneInfo() + "\r\n");
      } catch (Exception e) {
         // A failure while writing is only logged. Whatever the buffer holds by then is still
         // returned and sent.
         LogUtil.logError("error", LogUtil.stackTraceToString(e));
      }

      return buffer.toByteArray();
   }

   /**
    * Writes the body for command 201: the packet fields, the system setting "tztcellindex", then
    * the literals "0" and "100".
    */
   private byte[] buildDynamicPacket(ResponsePacket packet) {
      ByteWriter buffer = ByteWriter.createBuffer();

      try {
         packet.writeFields(buffer);
         ByteWriter.writeString(buffer, MainConfig.getSystemSetting().getValue("tztcellindex"));
         ByteWriter.writeString(buffer, "0");
         ByteWriter.writeString(buffer, "100");
      } catch (Exception e) {
         LogUtil.logError("error", LogUtil.stackTraceToString(e));
      }

      return buffer.toByteArray();
   }

   /**
    * Writes the body for command 104. onVisible sends 104 only after isTradeLoggedIn is set, so
    * tradeAccountA already holds the label, name, code and password written here.
    */
   private byte[] buildLoginPacket(ResponsePacket packet) {
      ByteWriter buffer = ByteWriter.createBuffer();

      try {
         packet.writeFields(buffer);
         ByteWriter.writeString(buffer, MainConfig.tradeAccountA.label);
         ByteWriter.writeString(buffer, MainConfig.tradeAccountA.name);
         ByteWriter.writeString(buffer, MainConfig.tradeAccountA.value);
         ByteWriter.writeString(buffer, MainConfig.tradeAccountA.password);
         ByteWriter.writeString(buffer, "1");
      } catch (Exception e) {
         LogUtil.logError("error", LogUtil.stackTraceToString(e));
      }

      return buffer.toByteArray();
   }

   /**
    * jiaoyiAccount holds "|"-terminated entries. For example, removing "111" from "111|222|" leaves
    * "222|", and "222" becomes the shown and last account.
    */
   public void removeCurrentAccount() {
      String account = this.accountInput.getText().toString();
      if(!AppUtil.isNullOrEmpty(account)) {
         // The leading "|" gives the first entry a separator on both sides, and substring(1)
         // removes it again after the replace.
         String list = "|" + MainConfig.getInstance().jiaoyiAccount;
         if(list.indexOf("|" + account + "|") > -1) {
            // replace removes the whole entry, matched between separators.
            MainConfig.getInstance().jiaoyiAccount = list.replace("|" + account + "|", "|").substring(1);
            // The field is cleared only when the account was found in the list.
            this.accountInput.setText("");
         }

         // Whether or not anything was removed, the first remaining entry becomes both the shown
         // account and the last trade account. If the list is empty or holds no "|", both saved
         // values become "".
         if(MainConfig.getInstance().jiaoyiAccount.length() > 0) {
            int separator = MainConfig.getInstance().jiaoyiAccount.indexOf("|");
            if(separator > -1) {
               this.savedAccount = MainConfig.getInstance().jiaoyiAccount.substring(0, separator);
               this.app.lastTradeAccount = this.savedAccount;
               this.accountInput.setText(this.savedAccount);
            } else {
               this.app.lastTradeAccount = this.savedAccount = "";
            }
         } else {
            this.app.lastTradeAccount = this.savedAccount = "";
         }

         // The config is saved whenever the account field held text, even when the list did not
         // change.
         MainConfig.getInstance().saveConfig();
      }

   }

   public void showAccountPicker() {
      // The picker dialog carries action 1936, and the chosen index comes back through
      // onPageSizeChanged(1936, choice) into accountChoices.
      if(!AppUtil.isNullOrEmpty(this.app.jiaoyiAccount)) {
         this.accountChoices = AppUtil.splitToArray(this.app.jiaoyiAccount, "|");
         new PromptDialog(MainConfig.activity, this, 1936, "选择交易账号", this.accountChoices);
         this.app.hideSoftInputs();
      } else {
         this.showMessage(1941, "提示信息", "暂无交易账号", 1);
      }

   }

   @Override
   protected void refreshAccountSpinner() {
      this.accountLabels = new ArrayList();
      this.accountCodes2 = new ArrayList();
      if(this.accountRows != null) {
         for(int i = 0; i < this.accountRows.length; ++i) {
            this.accountLabels.add(this.accountRows[i][1]);
            this.accountCodes2.add(this.accountRows[i][0]);
         }
      }

      ArrayAdapter adapter = new ArrayAdapter(MainConfig.activity, R.layout.tzt_spinneradapteritem, this.accountLabels);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      this.accountTypeSpinner2.setAdapter(adapter);
   }

   @Override
   public void login() {
      this.showNotice(this.state.title, "", "");
   }

   @Override
   public void onPageSizeChanged(int action, int choice) {
      // Dispatches on dialog action codes. 23 is a confirmed deletion and 4 is ignored. 1936 is an
      // account picked from the list, where choice indexes accountChoices. 2050 with choice 23
      // removes the current account from the saved list.
      if(action == 23) {
         this.deleteAccount(false);
      } else if(action != 4) {
         if(action == 1936) {
            if(this.accountInput != null) {
               this.accountInput.setText(this.accountChoices[choice]);
            }
         } else if(action == 2050 && choice == 23) {
            this.removeCurrentAccount();
         }
      }

   }

   @Override
   public byte[] encode(ResponsePacket packet) {
      byte[] data = null;
      switch(packet.command) {
      case 100:
      case 209:
         data = this.buildPasswordPacket(packet);
         break;
      case 104:
         data = this.buildLoginPacket(packet);
         break;
      case 201:
         data = this.buildDynamicPacket(packet);
      }

      return data;
   }

   @Override
   public synchronized void onDataLoaded(ResponsePacket packet) {
      ItemConfig item;
      switch(packet.command) {
      case 100:
         if(this.rememberFlag) {
            item = new ItemConfig();
            item.name = MainConfig.tradeAccountA.name;
            this.app.saveTradeAccount = this.rememberFlag;
            this.app.lastTradeAccount = item.name;
            // jiaoyiAccount holds "|"-terminated entries; this check looks for the whole entry in
            // the list.
            if(("|" + this.app.jiaoyiAccount).indexOf("|" + item.name + "|") < 0) {
               this.app.jiaoyiAccount = this.app.jiaoyiAccount + item.name + "|";
            }

            this.app.saveConfig();
         } else {
            this.app.saveTradeAccount = this.rememberFlag;
            this.app.lastTradeAccount = "";
            this.app.saveConfig();
         }

         MainConfig.isTradeLoggedIn = true;
         // Set to true before parsing. buildCaptchaPacket resets it only when the reply carries
         // the account record string.
         this.app.noTradeAccount = true;
         this.buildCaptchaPacket(packet);
         // The account fields the trade pages send: fund account, customer and office from the reply's tag (else what was typed), the session token.
         item = MainConfig.tradeAccountA;
         // If the tag lacks a key, the fallback is what was typed: the account name for
         // fundaccount and usercode, and the 201 label for khbranch.
         item.accountId = item.account = item.accountNo = item.accountCode = item.fundAccount = this.app.getConfigString(packet.tag, "fundaccount", item.name);
         item.userId = item.customerNo = this.app.getConfigString(packet.tag, "usercode", item.name);
         item.branchCode = item.branchNo = this.app.getConfigString(packet.tag, "khbranch", item.label);
         item.accountType = item.value;
         item.sessionId = ResponsePacket.primaryText;
         this.app.creditFund = this.app.getConfigString(packet.tag, "creditfund", this.app.creditFund);
         if(!MainConfig.deviceInfo.supportsFeatureP) {
            this.app.dismissPopup();
            this.app.hideSoftInputs();
         }

         this.notifyState(MainConfig.consumeResultCode(2101), false);
         // Commands 100 and 104 return here and skip setItem, doWork and refreshView below.
         return;
      case 104:
         // Plain reference assignment: after it, both MainConfig fields refer to the same account
         // object.
         MainConfig.tradeAccountB = MainConfig.tradeAccountA;
         item = new ItemConfig();
         item.name = MainConfig.tradeAccountA.name;
         this.app.fundAccount = item.name;
         this.app.saveConfig();
         MainConfig.isCreditLoggedIn = true;
         // As with the trade login, this is set to true first, and buildAccountPacket overwrites
         // it only when the record string is present.
         this.app.noFundAccount = true;
         this.buildAccountPacket(packet);
         this.notifyState(MainConfig.consumeResultCode(2101), false);
         return;
      case 201:
         this.buildQueryPacket(packet);
         break;
      case 209:
         // A 209 reply shows its body as the pending text and sets loginStep back to 0, so the
         // next onVisible starts again with 201.
         this.setPendingText(packet.body, 0);
         this.loginStep = 0;
      }

      this.setItem(packet);
      try {
         this.doWork();
      } catch (Exception e) {
         LogUtil.logInfo("", "initData Error");
         LogUtil.logError("error", LogUtil.stackTraceToString(e));
      }

      this.refreshView();
   }

   @Override
   public void onFinish() {
      // Without supportsFeatureP this does nothing, so neither the title nor the login notice is
      // set on those devices.
      if(MainConfig.deviceInfo.supportsFeatureP) {
         if(this.state.colorIndex == 4020) {
            this.state.title = "融资融券登陆";
         } else {
            this.state.title = "交易登陆";
         }

         this.login();
      }

   }

   @Override
   public void onPageSelected(int page) {
      switch(page) {
      case 201:
         this.refreshAccountSpinner();
         this.requestRelayout();
         break;
      case 207:
         if(this.tabButtons != null && this.tabButtons.length > 1) {
            String[] tag = (String[])this.tabButtons[this.tabIndex].getTag();
            this.filteredAccounts = new Vector();

            for(int i = 0; i < MainConfig.recentStocks.size(); ++i) {
               boolean notMatched;
               int j;
               // Tab 0 collects the entries that no other tab claims. For example, with tabs 1 and
               // 2 tagged "a" and "b", tab 0 gets every entry whose lower-cased value is neither
               // "a" nor "b", and tab 1 gets only the entries equal to "a".
               if(this.tabIndex == 0) {
                  // the first tab collects the entries that no other tab claims
                  notMatched = true;

                  for(j = 1; j < this.tabButtons.length; ++j) {
                     tag = (String[])this.tabButtons[j].getTag();
                     if(((ItemConfig)MainConfig.recentStocks.elementAt(i)).value.toLowerCase().equals(tag[1])) {
                        notMatched = false;
                        break;
                     }
                  }

                  if(notMatched) {
                     this.filteredAccounts.add(MainConfig.recentStocks.elementAt(i));
                  }
               } else if(((ItemConfig)MainConfig.recentStocks.elementAt(i)).value.toLowerCase().equals(tag[1])) {
                  this.filteredAccounts.add(MainConfig.recentStocks.elementAt(i));
               }
            }
         }

         // Only this branch reads filteredAccounts. When the tab-button check above was skipped,
         // it keeps whatever the previous call built.
         if(MainConfig.deviceInfo.maxRows == 1500) {
            String account;
            if(this.tabIndex == 1) {
               account = this.app.fundAccount;
            } else {
               account = this.app.lastTradeAccount;
            }

            this.findAccountIndex(account, this.filteredAccounts);
         } else if(this.app.lastTradeAccount != null && this.app.lastTradeAccount.length() > 0 && MainConfig.recentStocks != null && MainConfig.recentStocks.size() > 0) {
            this.findAccountIndex(this.app.lastTradeAccount, MainConfig.recentStocks);
         }

         // Runs even when no account lookup was made above.
         this.applySelectedAccount(this.widthHint);
         break;
      case 209:
         this.onVisible(true);
      }

   }

   @Override
   public void onVisible(boolean ready) {
      // A request is built only when checkLogin returns false. loading is set to true here, which
      // makes login2 ignore input until it is cleared.
      if(!this.app.checkLogin(this.state.colorIndex, ready, this.app.toViewGroup(this.hostView))) {
         this.loading = true;
         ResponsePacket packet = null;
         switch(this.state.colorIndex) {
         case 2050:
            // On page 2050 the step decides the command: 2 sends 209, 1 sends 100, and anything
            // else sends 201.
            if(this.loginStep == 2) {
               packet = new ResponsePacket(209, 1, this);
            } else if(this.loginStep == 1) {
               packet = new ResponsePacket(100, 1, this, 0);
            } else {
               packet = new ResponsePacket(201, 1, this, 0);
            }
            break;
         case 4020:
            // Page 4020 sends 104 only after a successful 100 and only while isCreditLoggedIn is false.
            if(!MainConfig.isCreditLoggedIn && MainConfig.isTradeLoggedIn) {
               packet = new ResponsePacket(104, 1, this, 1);
            }
            break;
         default:
            break;
         }

         // onHide is what creates tipView, so the form is built on the first call only. Later
         // calls reuse the existing widgets.
         if(this.tipView == null) {
            this.onHide();
            this.retryLoad();
         }

         if(packet != null) {
            // The ready flag is also what selects the LinkManager instance that queues the packet.
            packet.ready = ready;
            LinkManager.getInstance(packet.ready).addAction(packet);
         }
      }

   }

   @Override
   public void onHide() {
      this.removeAllViews();
      if(!(this.hostView instanceof MyScrollView)) {
         this.visible = false;
         this.headerBar = new LinearLayout(this.getContext());
         this.headerBar.setLayoutParams(new LinearLayout.LayoutParams(-1, this.getContentHeight()));
         this.scrollView = new ScrollView(this.getContext());
         this.scrollView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
         this.headerBar.setOrientation(1);
         this.scrollView.addView(this.headerBar);
         this.scrollView.setVerticalScrollBarEnabled(false);
         this.scrollView.setHorizontalScrollBarEnabled(false);
      } else {
         this.headerBar = null;
         this.scrollView = null;
         this.visible = true;
      }

      this.tipView = this.createTextView("请输入交易账户和密码");
      this.accountTypeRow2 = this.createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellheader"), 0);
      ArrayAdapter typeAdapter = new ArrayAdapter(MainConfig.activity, R.layout.tzt_spinneradapteritem);
      typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      typeAdapter.add("资金账号");
      this.accountTypeSpinner2 = this.createSpinner("选择账号类型");
      this.accountTypeSpinner2.setPadding(15, 3, 15, 3);
      // Integer arithmetic: a content width of 500 gives 500 / 5 * 4 = 400 pixels.
      this.accountTypeSpinner2.setLayoutParams(new LinearLayout.LayoutParams(this.getContentWidth() / 5 * 4, -2));
      this.accountTypeSpinner2.setAdapter(typeAdapter);
      // Default label and code pairs, kept until refreshAccountSpinner replaces them after a 201
      // reply.
      this.accountLabels = new ArrayList();
      this.accountCodes2 = new ArrayList();
      this.accountLabels.add("资金账号");
      this.accountLabels.add("客户号");
      this.accountCodes2.add("ZJACCOUNT");
      this.accountCodes2.add("KHBH");
      this.accountTypeSpinner2.setOnItemSelectedListener(this.accountTypeListener);
      this.accountTypeRow2.addView(this.accountTypeSpinner2);
      this.accountRow2 = this.createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellcenter"), 0);
      BitmapWrapper arrowBitmap = new BitmapWrapper(MainConfig.activity, AppUtil.getDrawableId(MainConfig.activity, "tzt_hualinjiaoyixiala"));
      this.dropdownArrow = new ImageView(MainConfig.activity);
      this.dropdownArrow.setImageResource(AppUtil.getDrawableId(MainConfig.activity, "tzt_hualinjiaoyixiala"));
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, this.app.getLineHeight());
      this.dropdownArrow.setLayoutParams(params);
      this.dropdownArrow.setOnClickListener(this.arrowListener);
      this.accountRow2.setOrientation(0);
      this.accountRow2.setPadding(15, 13, 15, 3);
      // The field is narrowed by the arrow image's width so that field and arrow together fit in
      // four fifths of the row. For example, 500 wide with a 40-pixel arrow gives 400 - 40 = 360.
      this.accountInput = this.createEditText("请输入交易账号", this.getContentWidth() / 5 * 4 - arrowBitmap.getWidth(), -2);
      this.accountInput.setPadding(15, 3, 15, 3);
      if(AppUtil.isNullOrEmpty(this.savedAccount)) {
         this.accountInput.setText("");
      } else {
         this.accountInput.setText(this.savedAccount);
      }

      this.accountRow2.addView(this.accountInput);
      this.accountRow2.addView(this.dropdownArrow);
      this.passwordRow2 = this.createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellcenter"), 0);
      this.passwordRow2.setOrientation(0);
      this.passwordRow2.setPadding(15, 3, 15, 3);
      this.passwordInput = this.createEditText("请输入交易密码", this.getContentWidth() / 5 * 4, -2);
      this.passwordInput.setPadding(15, 3, 15, 3);
      // 129 is the text class combined with the password variation, so the typed characters are
      // masked.
      this.passwordInput.setInputType(129);
      this.applyInputFilter(true, this.passwordInput);
      this.passwordRow2.addView(this.passwordInput);
      this.commPasswordRow = this.createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellcenter"), 0);
      this.commPasswordRow.setOrientation(0);
      this.commPasswordRow.setPadding(15, 3, 15, 3);
      this.commPasswordInput = this.createEditText("请输入通讯密码", this.getContentWidth() / 5 * 4, -2);
      this.commPasswordInput.setPadding(15, 3, 15, 3);
      this.commPasswordInput.setInputType(129);
      this.applyInputFilter(true, this.commPasswordInput);
      // The saved communication password is put back only in save mode 2. In modes 0 and 1 the
      // field stays as createEditText left it.
      if(AppUtil.isNullOrEmpty(this.savedCommPassword)) {
         this.commPasswordInput.setText("");
      } else if(this.saveMode == 2) {
         this.commPasswordInput.setText(this.savedCommPassword);
      }

      this.commPasswordRow.addView(this.commPasswordInput);
      this.dynamicPasswordRow = this.createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellcenter"), 0);
      this.dynamicPasswordRow.setOrientation(0);
      this.dynamicPasswordRow.setPadding(15, 3, 15, 3);
      // 19 is CENTER_VERTICAL combined with LEFT.
      this.dynamicPasswordRow.setGravity(19);
      this.dynamicPasswordCheck = new CheckBox(this.dynamicPasswordRow.getContext());
      this.dynamicPasswordCheck.setText("动态口令");
      this.dynamicPasswordCheck.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
      this.dynamicPasswordCheck.setGravity(19);
      this.dynamicPasswordCheck.setOnCheckedChangeListener(this.dynamicPasswordListener);
      this.dynamicPasswordInput = this.createEditText("请输入动态口令", -2, -2);
      params = (LinearLayout.LayoutParams)this.dynamicPasswordInput.getLayoutParams();
      // Weight 1 lets the dynamic password field take the width left over after the checkbox.
      params.weight = 1.0F;
      params.leftMargin = 15;
      params.rightMargin = 15;
      this.dynamicPasswordInput.setLayoutParams(params);
      if(!this.dynamicPasswordCheck.isChecked()) {
         // 4 is INVISIBLE, which hides the field but keeps its space in the row.
         this.dynamicPasswordInput.setVisibility(4);
      }

      this.dynamicPasswordRow.addView(this.dynamicPasswordCheck);
      this.dynamicPasswordRow.addView(this.dynamicPasswordInput);
      this.saveModeRow = this.createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellcenter"), 0);
      this.saveModeRow.setOrientation(0);
      this.saveModeRow.setPadding(15, 3, 15, 3);
      ArrayAdapter saveModeAdapter = new ArrayAdapter(this.saveModeRow.getContext(), android.R.layout.simple_spinner_item);
      saveModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      saveModeAdapter.add("不保存                       ");
      saveModeAdapter.add("保存帐号                   ");
      saveModeAdapter.add("保存帐号和通讯密码");
      this.saveModeSpinner = this.createSpinner("");
      this.saveModeSpinner.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
      this.saveModeSpinner.setAdapter(saveModeAdapter);
      // The position works only because the three entries above were added in the 0, 1, 2 order
      // that saveMode uses.
      this.saveModeSpinner.setSelection(this.saveMode);
      this.saveModeSpinner.setBackgroundResource(AppUtil.getDrawableId(this.getContext(), "tztspinnerbg"));
      this.saveModeSpinner.setOnItemSelectedListener(this.saveModeListener);
      this.deleteButton = this.createButton("删除帐号", -2, 0);
      LinearLayout.LayoutParams deleteParams = (LinearLayout.LayoutParams)this.deleteButton.getLayoutParams();
      deleteParams.weight = 1.0F;
      this.deleteButton.setLayoutParams(deleteParams);
      this.deleteButton.setOnClickListener(this.buttonListener);
      this.saveModeRow.addView(this.saveModeSpinner);
      this.saveModeRow.addView(this.deleteButton);
      this.footerRow = this.createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellfooter"), 0);
      this.footerRow.setOrientation(0);
      this.footerRow.setPadding(15, 3, 15, 13);
      RelativeLayout buttonLayout = new RelativeLayout(this.getContext());
      buttonLayout.setPadding(15, 3, 15, 3);
      buttonLayout.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
      this.loginButton = new Button(this.getContext());
      RelativeLayout.LayoutParams loginParams = new RelativeLayout.LayoutParams(this.app.toPixels(80), -2);
      loginParams.leftMargin = this.app.toPixels(15);
      // 9 and 11 are ALIGN_PARENT_LEFT and ALIGN_PARENT_RIGHT, which pin the login and clear
      // buttons to opposite ends of the footer.
      loginParams.addRule(9);
      this.loginButton.setLayoutParams(loginParams);
      this.loginButton.setGravity(17);
      this.loginButton.setBackgroundResource(AppUtil.getDrawableId(this.getContext(), "tztbuttonbgwhite"));
      this.loginButton.setTextSize((float)this.app.mainFont);
      this.loginButton.setText("登录");
      this.loginButton.setOnClickListener(this.buttonListener);
      this.clearButton = new Button(this.getContext());
      RelativeLayout.LayoutParams clearParams = new RelativeLayout.LayoutParams(this.app.toPixels(80), -2);
      clearParams.rightMargin = this.app.toPixels(15);
      clearParams.addRule(11);
      this.clearButton.setLayoutParams(clearParams);
      this.clearButton.setGravity(17);
      this.clearButton.setBackgroundResource(AppUtil.getDrawableId(this.getContext(), "tztbuttonbgwhite"));
      this.clearButton.setTextSize((float)this.app.mainFont);
      this.clearButton.setText("清除账号");
      this.clearButton.setOnClickListener(this.clearListener);
      buttonLayout.addView(this.loginButton);
      buttonLayout.addView(this.clearButton);
      this.footerRow.addView(buttonLayout);
      this.noticeText1 = new TextView(this.getContext());
      this.noticeText1.setLayoutParams(new LinearLayout.LayoutParams(this.getContentWidth(), -2));
      this.noticeText1.setPadding(this.padding, this.padding, this.padding, this.padding);
      this.noticeText1.setTextSize((float)this.app.mainFont);
      this.noticeText1.setText("1、客户需开通手机委托和网上交易委托方式，方可使用本软件。");
      this.noticeText2 = new TextView(this.getContext());
      this.noticeText2.setLayoutParams(new LinearLayout.LayoutParams(this.getContentWidth(), -2));
      this.noticeText2.setPadding(this.padding, this.padding, this.padding, this.padding);
      this.noticeText2.setTextSize((float)this.app.mainFont);
      this.noticeText2.setText("2、若忘记交易密码，请至开户营业部办理交易密码重置业务。");
      LinearLayout resetLayout = new LinearLayout(this.getContext());
      resetLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
      resetLayout.setOrientation(0);
      this.noticeText3 = new TextView(this.getContext());
      this.noticeText3.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
      this.noticeText3.setPadding(this.padding, this.padding, this.padding, this.padding);
      this.noticeText3.setTextSize((float)this.app.mainFont);
      this.noticeText3.setText("3、若忘记通讯密码，");
      this.resetPasswordLink = this.createBorderedTextView("点击此处重置", -1, this.app.mainFont, -2, 0);
      this.resetPasswordLink.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
      // 8 is the paint's underline flag, which draws the reset text as an underlined link.
      this.resetPasswordLink.getPaint().setFlags(8);
      this.resetPasswordLink.setTextColor(this.getResources().getColor(R.color.tzt_red));
      this.resetPasswordLink.setTextSize((float)this.app.mainFont);
      this.resetPasswordLink.setOnClickListener(this.buttonListener);
      resetLayout.addView(this.noticeText3);
      resetLayout.addView(this.resetPasswordLink);
      // The own-scroll layout shows the short form without the type spinner. The maxRows 2500
      // layout adds the type spinner. Every other layout adds the communication-password,
      // dynamic-password and save-mode rows instead.
      if(this.scrollView != null && !this.visible) {
         this.headerBar.addView(this.tipView);
         this.headerBar.addView(this.accountRow2);
         this.headerBar.addView(this.passwordRow2);
         this.headerBar.addView(this.footerRow);
         this.headerBar.addView(this.noticeText1);
         this.headerBar.addView(this.noticeText2);
         this.addView(this.scrollView);
      } else if(MainConfig.deviceInfo.maxRows == 2500) {
         this.addView(this.tipView);
         this.addView(this.accountTypeRow2);
         this.addView(this.accountRow2);
         this.addView(this.passwordRow2);
         this.addView(this.footerRow);
         this.addView(this.noticeText1);
         this.addView(this.noticeText2);
      } else {
         this.addView(this.tipView);
         this.addView(this.accountRow2);
         this.addView(this.passwordRow2);
         this.addView(this.commPasswordRow);
         this.addView(this.dynamicPasswordRow);
         this.addView(this.saveModeRow);
         this.addView(this.footerRow);
         this.addView(this.noticeText1);
         this.addView(this.noticeText2);
      }

      // On devices without supportsFeatureP, a progress row sized from the host group is added and
      // then hidden with 8, which is GONE.
      if(!MainConfig.deviceInfo.supportsFeatureP && this.app.toViewGroup(this.hostView) != null) {
         this.bottomBar = this.createButtonRow(-1, 0);
         ProgressBar progressBar = new ProgressBar(MainConfig.activity);
         progressBar.setMinimumWidth(this.app.toViewGroup(this.hostView).progressSize);
         progressBar.setMinimumHeight(this.app.toViewGroup(this.hostView).progressSize);
         this.bottomBar.addView(progressBar);
         this.addView(this.bottomBar);
         this.bottomBar.setVisibility(8);
      }

   }
}
