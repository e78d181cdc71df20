/*
 * Order-entry page for six ids. Ids 3005, 3007 and 3009 buy and 3006, 3008 and 3010 sell, and
 * `switchTradeSide` jumps between the two ids of a pair. Each pair has a price type code that is
 * sent with the order. The 3009/3010 pair adds two numeric fields, a sequence number and an
 * opposing seat, which are required and also sent. `onVisible` queues a 150 or 151 query while
 * editing, or a 178 order once `reloadFlag` is set. `encode` writes the matching body, and
 * `onDataLoaded` routes the reply before `setItem`, `doWork` and `refreshView`.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.tztEditText;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.LogUtil;

public class TradeOrderPanel extends EntrustOrderView 
{	
	 private LinearLayout confirmRow;	 
	 private LinearLayout opposeRow; 
	 private tztEditText confirmNoInput;
	 private tztEditText opposeSeatInput;
	 /**
	  * Holds a, b or c for the 3005/3006, 3007/3008 and 3009/3010 pairs; any other id leaves it
	  * null.
	  */
	 private String priceTypeCode;
	 /**
	  * Copied from the two extra inputs by `submitOrder` and later written into the order body.
	  */
	 private String confirmNo;
	 private String opposeSeatNo; 
	 public TradeOrderPanel(Activity activity, View view, int id, Bounds dim)
	 {
		 super(activity, view, id, dim);
		 switch (state.colorIndex)
		 {
		 	case 3005:
		 	case 3006:
		 		priceTypeCode = "a";
		 		break;
		 	case 3007:
		 	case 3008:
		 		priceTypeCode = "b";
		 		break;
		 	case 3009: 
		 	case 3010: 
		 		priceTypeCode = "c";
		 		break;
		 }
	 }
	
	 /**
	  * Adds the two extra rows only for 3009/3010, the same pages for which `buildViews` creates
	  * them because their price type is c.
	  */
	 protected void buildExtraViews()
	 {
		 switch (state.colorIndex)
		 {			 		
			case 3009:
			case 3010:
				addView(confirmRow);
				addView(opposeRow);
				break;
		}
	 }
	 
	 public void buildViews()
	 {
		 super.buildViews();
		 // Type c pages get two extra rows, each holding one input limited to input type 0x2, the
		 // plain number class.
		 if (priceTypeCode.equals("c"))
		 {
			 confirmRow = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 
					1); 
			 opposeRow = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 
					 1);
			 confirmNoInput = createEditText("约定序号", app.toPixels(190),  LinearLayout.LayoutParams.WRAP_CONTENT);
			 confirmNoInput.setInputType(0x2);
			 opposeSeatInput = createEditText("对手席位", app.toPixels(190),  LinearLayout.LayoutParams.WRAP_CONTENT);
			 opposeSeatInput.setInputType(0x2);
			 confirmRow.addView(confirmNoInput);
			 opposeRow.addView(opposeSeatInput);
		 }
	 }
	 
	 /**
	  * Copies the three inputs into the order fields, then checks in turn that an account list
	  * exists, that `widthHint` is below its length, that the stock code and price are non-empty,
	  * and that `AppUtil.parseIntOr` accepts the quantity. The first failed check shows a toast
	  * and stops. Passing every check only shows a confirmation dialog, 2103 for `tradeSide` 0 and
	  * 2104 for 1; no request is sent here.
	  */
	 public void submitOrder()
	 {
		 stockCode = codeInput.getText().toString();
		 priceText = priceInput.getText().toString();
		 quantityText = quantityInput.getText().toString();
		 if (accountList == null || accountList.length < 1)
		 {
			 app.showToast("尚未添加股东帐号");			    
		 }
		 else if (widthHint >= accountList.length)
		 {
			 app.showToast("请选择股东帐号");
		 }
		 else if (stockCode.equals("")) 
		 {
		    app.showToast("请输入股票代码");			    
		 }
		 else if (priceText.equals("")) 
		 {
		    app.showToast("请输入股票价格"); 
		 }
		 else 
		 { 
		    try
		    {
				AppUtil.parseIntOr(quantityText);
			} 
		    catch (Exception e) 
			{				
				// The stored `quantityText` is cleared before the toast so the rejected text is
				// not reused.
				quantityText = "";
				app.showToast("数量错误，请重新输入");				
				return;
			} 
			 switch (state.colorIndex)
			 {			 		
				case 3009:
				case 3010:
					 confirmNo = confirmNoInput.getText().toString();
					 opposeSeatNo = opposeSeatInput.getText().toString();
					 // The 3009/3010 pair also requires both extra fields, checking the sequence
					 // number first.
					 if (confirmNo.equals("")) 
					 {
						 app.showToast("约定序号错误，请重新输入");				 
						 return;
					 }
					 else if (opposeSeatNo.equals("")) 
					 {
						app.showToast("对手席位错误，请重新输入");
						return;
					 }
					 break;
				}
			 
			 app.hideSoftInputs();
		       String s = "帐号:" + accountList[widthHint][0] + 
 		       "\r\n股票代码:" + stockCode +
 		       "\r\n股票名称:" + stockName +  
 		       "\r\n价格:" + priceText +  
 		       "\r\n数量:" + quantityText; 
		       switch (state.colorIndex)
				 {			 		
				 	case 3009:
					case 3010:  
			   			s += "\r\n约定序号:" + confirmNo +
			   			"\r\n对手席位:" + opposeSeatNo;  
			   			break; 
				}
		       s += "\r\n是否同意发出该笔委托?";
		       // Any other `tradeSide` value builds the text but shows no dialog.
		       if (tradeSide == 0)
 		       {
 		    	   showMessage(2103, "", s, 0);
 		       }
 		       else if (tradeSide == 1)
 		       {		    	 
 		    	  showMessage(2104, "", s, 0);
 		       }		
		 }
	 }
	 
	 /**
	  * After the base switch, notifies the partner page of the pair, e.g. 3007 goes to 3008 and
	  * 3008 back to 3007. Ids outside 3005 to 3010 leave `pageCode` at 0, and nothing is notified.
	  */
	 public void switchTradeSide()
	 {
		 super.switchTradeSide();
			int pageCode = 0;
			switch (state.colorIndex)
			{
				case 3005: 
					pageCode = 3006;
					break;
				case 3006: 
					pageCode = 3005;
					break;
				case 3007: 
					pageCode = 3008;
					break;
				case 3008: 
					pageCode = 3007;
					break;
				case 3009:
					pageCode = 3010;
					break;
				case 3010:
					pageCode = 3009;
					break;
			} 
			if (pageCode != 0) notifyState(pageCode, false); 
	 }
	    
	 /**
	  * On 3009/3010 the extra values are cleared both in the stored strings and in the inputs,
	  * which exist only on those pages.
	  */
	 protected void clearFields()
	 {
		super.clearFields();
		
		switch (state.colorIndex)
		{	 		
			case 3009:
			case 3010:				
				opposeSeatNo = "";
				confirmNo = "";
				confirmNoInput.setText("");
				opposeSeatInput.setText(""); 
				break;
		}
		
	 }
	 
	 public byte[] encode(final ResponsePacket packet)
			 {	
				 byte[] buf=null;
				 // Commands 150 and 151 share the query body and 178 writes the order; other
				 // commands return null.
				 switch(packet.command)
				 {			 	
				 	case 150:
				 	case 151:  
						buf = buildQueryBytes(packet);
				 		break;
					case 178:   
						buf = buildOrderBytes(packet);
						break;
				 }
				 return buf;
			 }	
				    
			 public synchronized void onDataLoaded(final ResponsePacket packet)
			 {	 
			     // The boolean from `parseResponse` is ignored, so a failed 150/151 parse still
			     // reaches `setItem`. Unknown commands return without a refresh.
			     switch (packet.command)
			     {
			 		case 150:
			 		case 151:
			 			parseResponse(packet);
			 			break;
					case 178:			 		
						showOrderResult(packet);
						break;						
						default:
							return;
			     }
				 
			    setItem(packet);
				try 
				{							
					doWork();
				} 
				catch (Exception e) 
				{ 
					LogUtil.logInfo("", "initData Error");
					LogUtil.logError("error", LogUtil.stackTraceToString(e));
				}         		
			    refreshView();
				}
			 /**
			  * Sets the title for the six page ids, leaves it unchanged for any other id, then
			  * shows it.
			  */
			 public void onFinish()
			{
				switch (state.colorIndex)
				{
					case 3005:
						state.title = "意向买入";
						break;
					case 3006:
						state.title = "意向卖出";  
						break;
					case 3007:
						state.title = "定价买入"; 
						break;
					case 3008:
						state.title = "定价卖出"; 
						break;
					case 3009:
						state.title = "确认买入";
						break;
					case 3010:
						state.title = "确认卖出"; 
						break;
					default:				
						break;
				}
				 showTitle();
			 }
			 
			 public void onVisible(boolean visible)
			 {
				 loading = true;
				 ResponsePacket packet = null;
				 switch (state.colorIndex)
				 {		
					case 3005:	
					case 3007:
				 	case 3009: 
				 		// `reloadFlag` switches the page from querying to sending: the 178 order
				 		// is queued with `enabled` set to false.
				 		if (reloadFlag) 
				 		{
				 			packet =  new ResponsePacket(178, 1, this);
				 			packet.enabled = false;
				 		}
				 		else
				 		{
				 			// Buy pages query with 150 and sell pages with 151. With no stock
				 			// code, `retryLoad` runs instead and nothing is queued here.
				 			if (queryRow == null) onHide();				 		
							if (!AppUtil.isNullOrEmpty(stockCode)) packet =  new ResponsePacket(150, 1, this); 
							else 
							{
								retryLoad(); 
								return;
							} 
				 		}					 		
						break;
					case 3006:
					case 3008:
					case 3010:
						if (reloadFlag) 
				 		{
							packet =  new ResponsePacket(178, 1, this);
							packet.enabled = false;
				 		}
				 		else
				 		{
				 			// Same flow as the buy branch, except that the query uses 151.
				 			if (queryRow == null) onHide();				 		
							if (!AppUtil.isNullOrEmpty(stockCode)) packet =  new ResponsePacket(151, 1, this); 
							else 
							{
								retryLoad(); 
								return;
							} 
				 		} 
						break;
					default:				
						return;
				 } 
					if (packet!=null)
					{
					packet.ready = visible;
					LinkManager.getInstance(packet.ready).addAction(packet);
				 	}
			 	}
			
		/**
		 * Writes the packet fields, then the account entry at `widthHint` (column 1, then column
		 * 0), the code, the price and the quantity, then B for `tradeSide` 0 or S otherwise. A
		 * final CRLF block follows: type b gives a PRICETYPE=b line alone, while type c adds
		 * OPPOSEATNO and CONFERNO lines. An exception is logged and the bytes written so far are
		 * returned.
		 */
		protected byte[] buildOrderBytes(ResponsePacket packet) 
		{
			ByteWriter dw = ByteWriter.createBuffer();
			try
			{
				packet.writeFields(dw);
				ByteWriter.writeString(dw, accountList[widthHint][1]); 
				ByteWriter.writeString(dw, accountList[widthHint][0]);  
				ByteWriter.writeString(dw, stockCode);
				ByteWriter.writeString(dw, priceText);
				ByteWriter.writeString(dw, quantityText);
				ByteWriter.writeString(dw, tradeSide == 0 ? "B" : "S");
				String s = "\r\nPRICETYPE=" + priceTypeCode + "\r\n";
				if (priceTypeCode.equals("c"))
				{
					s += "OPPOSEATNO=" + opposeSeatNo + "\r\n" + "CONFERNO=" + confirmNo + "\r\n";
				}
				ByteWriter.writeString(dw, s); 
			}
			catch (Exception e)
			{
	    		 LogUtil.logError("error", LogUtil.stackTraceToString(e));
			}
			return dw.toByteArray();	
		}
		 
		/**
		 * Buy ids read the tradebuybar setting and sell ids read tradesellbar, and the value is
		 * parsed into `footerButtons`.
		 */
		public void loadFooter()
		{
			String key ="";
			switch (state.colorIndex)
			{				
				case 3005:
				case 3007:
				case 3009:
					key = "tradebuybar";
					break;
				case 3006:
				case 3008:
				case 3010:  
					key = "tradesellbar"; 
					break;
			}
			
			footerButtons  = AppUtil.parseGrid(MainConfig.getSystemSetting().getValue(key)); 
			buildFooterButtons(footerButtons);
		}
}
