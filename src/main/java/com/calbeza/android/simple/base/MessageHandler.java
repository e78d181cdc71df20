/*
 * Runs on the ContentLayout's thread and turns the integer codes the page posts into view work on
 * that same page. Codes 0 to 3 flush the pending toast and redraw; the named codes go back,
 * relayout the host, show or hide loading, open dialogs or forms, or call the page's hooks.
 */
package com.calbeza.android.simple.base;

import android.os.Handler;
import android.os.Message;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.MyScrollView;

class MessageHandler extends Handler
{
	public static final int MSG_REPOSITION = 0x05;
	public static final int MSG_GOBACK = 0x04;
	public static final int MSG_SHOW_FORM = 0x09;
	public static final int MSG_SHOW_DIALOD = 0x08;
	public static final int MSG_SET_LOADING = 0x06;
	public static final int MSG_SET_ITEM = 0x0A;
	public static final int MSG_RELOAD = 0x0D;
	public static final int MSG_DISMISSED = 0x0E;
	public static final int MSG_HIDE_LOADING = 0x07;
	private final ContentLayout m;
	
	MessageHandler(ContentLayout p)
	{
		m = p;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		// Only with maxRows 1600: codes above 3 hide the soft keyboard, except relayout, the two
		// loading codes and set-item; MSG_GOBACK, for example, hides it.
		if(msg.what > 3 && msg.what != MSG_REPOSITION 
				&& msg.what != MSG_SET_LOADING && 
				msg.what != MSG_HIDE_LOADING && msg.what != MSG_SET_ITEM && MainConfig.deviceInfo.maxRows == 1600)
			m.app.hideSoftInputs();
		switch(msg.what)
		{
		case 0:
		case 1:
		case 2:
		case 3:
			// Any of codes 0 to 3 shows the toast once and then empties it.
			if(!AppUtil.isNullOrEmpty(m.pendingText))
			{
				m.app.showToast(m.pendingText);
				m.pendingText = "";
			}
			m.invalidate();
			break;
		case MSG_GOBACK:
			if(MainConfig.deviceInfo.maxRows == 1600)
				m.app.hideSoftInputs();
			m.app.toViewGroup(m.hostView).navigator.goBack(-1);
			break;
		case MSG_REPOSITION:
			// Asks the host MyScrollView to lay out again with this page's geometry; any other
			// kind of host is skipped.
			if(m.hostView != null && m.hostView instanceof MyScrollView)
				((MyScrollView)m.hostView).onLayout(true, m.selfView.getLeft(), m.selfView.getTop(), 
						m.selfView.getWidth(), m.selfView.getHeight());
			break;
		case MSG_SET_LOADING:
			// On devices without supportsFeatureP, these four pages use the bottom bar as their
			// loading indicator; all others use the host progress.
			switch(m.state.colorIndex)
			{
			case 1513:
			case 2001:
			case 2050:
			case 2051:
				if(MainConfig.deviceInfo.supportsFeatureP)
					m.app.toViewGroup(m.hostView).showProgress();
				else
					m.showBottomBar();
				break;
			default:
				m.app.toViewGroup(m.hostView).showProgress();
				break;
			}
			m.requestRelayout();
			break;
		case MSG_HIDE_LOADING:
			switch(m.state.colorIndex)
			{
			case 1513:
			case 2001:
			case 2050:
			case 2051:
				if(MainConfig.deviceInfo.supportsFeatureP)
					m.app.toViewGroup(m.hostView).hideProgress();
				else
					m.hideBottomBar();
				break;
			default:
				m.app.toViewGroup(m.hostView).hideProgress();
				break;
			}
			m.requestRelayout();
			break;
		case MSG_SHOW_DIALOD:
			if(m.dialogInfo != null)
			{
				switch(m.dialogInfo.mode)
				{
				// The mode picks the dialog constructor: 1932 passes code, the default passes
				// count.
				case 1929:
				case 1931:
				case 1942:
					new PromptDialog(MainConfig.activity, m.selfView, true, m.dialogInfo.mode,
							m.dialogInfo.title, m.dialogInfo.message);
					break;
				case 1932:
					new PromptDialog(MainConfig.activity, m.selfView, m.dialogInfo.mode, 
							m.dialogInfo.title, m.dialogInfo.message, m.dialogInfo.code);
					break;
				default:
					new PromptDialog(MainConfig.activity, m.selfView, m.dialogInfo.mode, 
							m.dialogInfo.title, m.dialogInfo.message, m.dialogInfo.count);
					break;
				}
				// Cleared after the dialog is built, so the same message cannot show it twice.
				m.clearDialog();
			}
			break;
		case MSG_SHOW_FORM:
			// Takes the result code that notifyState stored, and passes keepOpen as autoClose.
			m.showDialog(MainConfig.consumeResultCode(AppUtil.loadCounter), m.state.title, m.keepOpen);
			break;
		case MSG_SET_ITEM:
			// The command travels with the message: a later reply may have replaced currentRecord by now.
			m.onPageSelected(msg.arg1);
			break;
		case 11:
			// Code 11 opens 1600 with autoClose false.
			m.notifyState(1600, false);
			break;
		case 12:
			m.app.hideSoftInputs();
			break;
		case MSG_RELOAD:
			m.onPaused();
			break;
		case MSG_DISMISSED:
			m.onDismissed();
			break;
		}
	}
}
