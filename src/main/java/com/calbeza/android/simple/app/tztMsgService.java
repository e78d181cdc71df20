/*
 * Runs a background Android service that keeps a socket open to the push server named by
 * MainConfig.addressZx, turns received packets into saved message-list rows and status-bar
 * notifications, and acknowledges each one. onCreate and onStart start a worker thread built from
 * MsgServiceRunnable, and runMsgLoop is the polling loop: it checks settings and network
 * conditions, connects through onConnect (which also subscribes), then calls receiveData about
 * once a second. receiveData splits the byte stream into 6-byte headers (a 2-byte type, 2003, and
 * a 4-byte body length) and bodies, queues the bodies in messageQueue and hands them to
 * processMessages, which parses each as GBK key=value text. Outgoing requests go through sendData
 * and sendBytes, which write a matching 6-byte header before the encoded body. connectState
 * decides each loop pass, and the static running flag, timestamps, instance and viewGroup are
 * shared with other classes.
 */
package com.calbeza.android.simple.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.IBinder;
import android.provider.Settings;

import com.calbeza.R;
import com.calbeza.android.simple.base.ByteUtil;
import com.calbeza.android.simple.base.ConnectState;
import com.calbeza.android.simple.base.SocketConnection;
import com.calbeza.android.simple.tool.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Vector;

public class tztMsgService extends Service {
	/**
	 * Static loop flag polled by runMsgLoop; set by startThread2 and reconnect, cleared by
	 * onDestroy and when usePush is off.
	 */
	public static boolean running = false;

	/**
	 * In this class, set by sendSubscribeRequest and reset to 0 by runMsgLoop before each connect
	 * attempt; receiveData resubscribes once it is more than 10 minutes old.
	 */
	public static long lastHeartbeatTime = 0;
	/**
	 * Compared in receiveData against heartbeatInterval and twice that value to choose between a
	 * heartbeat and a reconnect.
	 */
	private static long lastRecvTime = 0; // 最近一次收到数据的时间

	/**
	 * Static view passed to tztActivityMsg.refreshView after a notification, only when both it and
	 * that activity exist.
	 */
	private static ViewGroupBase viewGroup;

	/**
	 * Singleton that supplies the push settings, the persisted zxId and the stored message list.
	 */
	MainConfig config = MainConfig.getInstance();

	/**
	 * Taken from addressZx when the service is built; initConnection reloads it if null and
	 * refreshes it if its address is empty.
	 */
	LinkAddress serverInfo = MainConfig.getInstance().addressZx;

	/**
	 * runMsgLoop receives on TConnectOpen, connects on TConnectNone and reconnects on any other
	 * value.
	 */
	public ConnectState connectState = ConnectState.TConnectNone;// 连接状态

	/**
	 * Set in onCreate from pushTimeSpan minutes, so the default of 3 gives 180000 ms.
	 */
	private int heartbeatInterval; // 消息服务心跳的时间间隔（毫秒）

	// 保存上次发送通知的时间（毫秒）
	// 解决短时间内收到多条推送消息时声音和振动提醒过于频繁的问题
	private long lastNotifyTime;

	/**
	 * Carries an incomplete header or body over to the next receiveData call; null once every byte
	 * has been consumed.
	 */
	private byte[] pendingBuffer; // 未处理消息缓存
	/**
	 * Created lazily once and started only when it is not alive, in startThread2 and reconnect.
	 */
	private Thread workThread = null;

	/**
	 * Untyped Vector of byte[] bodies, filled by receiveData and drained in order by
	 * processMessages.
	 */
	private Vector messageQueue = new Vector();// 消息队列

	public Runnable workRunnable = new MsgServiceRunnable(this);

	/**
	 * Set in onCreate; getInstance returns null until the service has been created.
	 */
	private static tztMsgService instance;

	public static ViewGroupBase getViewGroup() {
		return viewGroup;
	}

	public synchronized static void setViewGroup(ViewGroupBase vg) {
		viewGroup = vg;
	}

	/**
	 * messageid of the message being processed, sent back by sendAccountIndexRequest; empty until
	 * the first message.
	 */
	private String accountIndex = "";

	/**
	 * title, message, date and stockCode hold the last processed message so showNotification2 can
	 * put them in the intent extras.
	 */
	private String title = "";
	private String message = "";
	private String date = "";
	private String stockCode = "";

	public static tztMsgService getInstance() {
		return instance;
	}

	// Lowercases only the key before '=' on each line and keeps the values as sent.
	private static String lowerKeys(String text) {
		// Walks the text one line at a time, so "Title=Hi\nMessageId=5" becomes
		// "title=Hi\nmessageid=5" with the values left as sent.
		StringBuilder sb = new StringBuilder();
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			// The newline stays with its line, and a last line without one runs to the end of the
			// text.
			end = (end == -1) ? text.length() : end + 1;
			String line = text.substring(start, end);
			int eq = line.indexOf('=');
			// A line with no '=' is lowercased whole.
			sb.append(eq == -1 ? line.toLowerCase()
					: line.substring(0, eq).toLowerCase() + line.substring(eq));
			start = end;
		}
		return sb.toString();
	}

	// 一条一条的处理收到的消息
	private synchronized void processMessages() {
		// Recreates the queue if it is null so the loop below can read it.
		if (messageQueue == null) {
			messageQueue = new Vector();
		}
		// The method is synchronized, so concurrent callers drain the queue one at a time, oldest
		// body first.
		while (!messageQueue.isEmpty()) {
			byte[] msgBuffer = (byte[]) messageQueue.elementAt(0);
			messageQueue.removeElementAt(0);
			// The whole body is decoded as GBK before the keys are lowercased, so the lookups
			// below use lowercase names.
			String request = ByteUtil.decodeString(msgBuffer, 0, msgBuffer.length,
					"GBK");// 这里是GBK：
			LogUtil.logInfo("pushmsg", request);

			// 处理请求
			request = lowerKeys(request);
			// 日志记录便于调试
			int mark = request.indexOf("\r\n");
			// Only the text up to the first CRLF is logged, or all of it when there is none.
			if (mark == -1) {
				mark = request.length();
			}
			LogUtil.debug("tztMsgService",
					"<<<" + request.substring(0, mark));
			// 判断错误
			if (AppUtil.isNullOrEmpty(request)) {
				// Empty bodies are dropped without an acknowledgement.
				continue;
			}

			// messageid is read with -1 as the default, so a result of "-1" skips the message, its
			// notification and its acknowledgement.
			String messageId = config.getConfigInt(request, "messageid", -1) + "";
			if (AppUtil.isNullOrEmpty(messageId) || messageId.equals("-1")) {
				continue;
			}
			// Stored before the acknowledgement at the end of this pass, which sends it as
			// AccountIndex.
			accountIndex = messageId;
			title = config.getConfigString(request, "title", "");
			message = config.getConfigString(request, "message", "");
			date = config.getConfigString(request, "date", "");
			stockCode = config.getConfigString(request, "stockcode", "");

			// A stock code of "-1" is treated as no stock code.
			stockCode = stockCode.equals("-1") ? "" : stockCode;
			// zxid defaults to 0, which skips both the stored-zxId update and the duplicate check.
			int recMessageId = config.getConfigInt(request, "zxid", 0);

			int iRecMessageId = recMessageId;
			// Only a larger id advances the saved zxId: with "120" saved, 125 stores and saves
			// "125", while 118 leaves it.
			if (iRecMessageId > 0) {
				int iSelfMessageId = AppUtil
						.parseIntOr(config.zxId);
				if(iRecMessageId>iSelfMessageId ){
				config.zxId = iRecMessageId + "";
					config.saveConfig();
				}
			}
			// 处理收到的消息
			LogUtil.debug("OnRecievedData", "m_sZXID = " + iRecMessageId);
            // Reads the saved list, one "|"-separated row per message, each ending in "\r\n".
            String data=config.readMessageList();
			ResponsePacket packet = new ResponsePacket(0, 0, null);
			// Counts carriage returns (char 13), which gives the row count because each saved row
			// ends with one.
			int sZxId = ResponsePacket.countChar(data, 13);
			String[][] columns = null;

			columns = packet.parseTable(data, sZxId);
			boolean bExist = false;
			// With no parsable rows the message counts as new.
			if (columns != null && columns.length >= 1
					&& columns[0].length >= 1) {
				if (iRecMessageId > 0) {
					// Column 4 holds the id, in the same order NewsData writes it: title, account
					// type, volume, stock code, id, date.
					for (int i = 0; i < columns.length; i++) {
						// Rows whose last column is null are not compared.
						if (columns[i][columns[0].length - 1] != null) {
							if (columns[i][4]
									.equals(iRecMessageId + "")) {
								bExist = true;
								break;
							} else {
								bExist = false;
							}
						}
					}
				}
			} else {
				bExist = false;

			}
			// Only messages not already in the list are saved and notified, so a repeated zxid
			// adds no second row.
			if (!bExist) {
				String NewsData;

				String strAccountType = config.getConfigString(request,
						"accounttype", "");
				String strVolume = config.getConfigString(request, "volume", "");
				// For account type "3", the message text is stored in the volume field.
				if (strAccountType.equals("3"))
					strVolume = message;

				// For example, title "Alert", type "3", message "Up 5%", stock "600000", id 125
				// and date "0915" give "Alert|3|Up 5%|600000|125|0915|\r\n".
				NewsData = title + "|" + strAccountType + "|" + strVolume
						+ "|" + stockCode + "|" + iRecMessageId + "|"
						+ date + "|\r\n";
				config.saveMessageList(NewsData, false);

				// 通知条
				if (!title.equals("")) {
					// A message with an empty title is saved without a notification.
					showNotification2();
				}
			}
			try {
				// Every message that got past the messageid check is acknowledged, duplicates
				// included.
				sendAccountIndexRequest();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 发送数据包头
	public boolean sendAccountRequest(int nSize) {
		boolean bResult = false;

		// Header layout: bytes 0-1 hold the type 2003 and bytes 2-5 the body length.
		byte[] head = new byte[6];
		try {
			// Built with ByteUtil.shortToBytes, while receiveData reads incoming headers with
			// ResponsePacket.readBcd.
			byte[] length = ByteUtil.shortToBytes((short)2003);
			head[0] = length[0];
			head[1] = length[1];
			// nSize is the body length before encoding, as sendBytes passes it.
			length = ByteUtil.intToBytes(nSize);
			head[2] = length[0];
			head[3] = length[1];
			head[4] = length[2];
			head[5] = length[3];
            // Any exception is printed and reported as false.
            getConnection().writeHead(head, 0, head.length);
			bResult = true;
		} catch (Exception e) {
			e.printStackTrace();
			bResult = false;
		}
		return bResult;
	}

	/** 新建连接 */
	public boolean connectTo(String host, int port) {
		// Closes the current socket, or creates one through initConnection, before opening the new
		// link.
		flushConnection();
		boolean bResult = false;
		try {
            // An exception from open is reported as false; onConnect then marks the state as
            // failed.
            bResult = getConnection().open(host, port);
		} catch (Exception e) {
			bResult = false;
			e.printStackTrace();
		}
		return bResult;
	}

	// 发送hex格式数据包
	public boolean sendData(String bodyText, boolean isbody) {
		boolean bResult = false;
		try {
			// An empty bodyText gives no bytes, so nothing is sent and false is returned.
			byte[] bodyBytes = bodyText.getBytes("GBK");
			// 发送包体
			if (bodyBytes == null || bodyBytes.length <= 0
					|| !sendBytes(bodyBytes, bodyBytes.length, isbody)) {
				LogUtil.debug("tztMsgService",
						"SendData();false");
				bResult = false;
			} else {
				bResult = true;
			}

		} catch (UnsupportedEncodingException e1) {
			bResult = false;
			e1.printStackTrace();
		}
		return bResult;
	}

	public boolean sendBytes(byte[] bBuf, int nLen, boolean isbody) {
		boolean bResult = false;
		try {
			// The header is written first, and its return value is not checked.
			sendAccountRequest(nLen);
			// The bytes written are the output of ByteUtil.encode, while the header carries nLen,
			// the length before encoding.
			bBuf = ByteUtil.encode(bBuf, nLen, "");
            getConnection().write(bBuf, 0, bBuf.length);
			// The write above happens first; when the state is None or Fail or isNetworkAllowed is
			// false, nothing is flushed, the state becomes TConnectFail and false is returned.
			if (connectState == ConnectState.TConnectFail
					|| connectState == ConnectState.TConnectNone
					|| !isNetworkAllowed()) {
				connectState = ConnectState.TConnectFail;
			} else {
                if (getConnection().flush()) {
					bResult = true;
				} else {
					// Only a call with isbody false marks the link failed when flush fails; every
					// call in this class passes true.
					if (!isbody) {
						connectState = ConnectState.TConnectFail;
					}
				}
			}
		} catch (IOException e1) {
			// An IOException leaves connectState unchanged and returns false.
			e1.printStackTrace();
		}

		return bResult;
	}

	/** 开启线程 */
	public void startThread2() {
		LogUtil.debug("tztMsgService", "startThread();m_bIsRun:"
				+ running);
		// Set before the thread starts so the loop's first check sees it.
		running = true;
		if (workThread == null) {
			workThread = new Thread(workRunnable);
		}
		// A thread that is already alive is left alone, so repeated onStart calls do not start a
		// second loop.
		if (!workThread.isAlive()) {
			workThread.start();
		}
	}

	/** 是否需要和服务器通信 */
	public boolean isNetworkAllowed() {
		boolean isLinkage = false;
		// 测试wifi连接
		if (config.pushOnlyWifi) {
			Context context = MainApplication.getInstance();
			isLinkage = (Settings.System.getInt(context.getContentResolver(),
					Settings.System.WIFI_ON, 0) == 1)
					&& MainConfig.isWifiConnected(context);
			if (isLinkage) {
				config.connectType = 2;
			}
		}
		// With no address, initConnection asks serverInfo to refresh it, and the check below reads
		// the address again.
		if (AppUtil.isNullOrEmpty(serverInfo.address)) {
			initConnection();
		}
		// Any one of these stops traffic: push off, Wi-Fi-only push while config.isWifiOn is
		// false, outside the push hours, or still no address.
		boolean undone = !config.usePush // 关闭后台运行
				|| (config.pushOnlyWifi && !config.isWifiOn) // 开启wifi联动，wifi也没连接
				|| !isInTradingTime() // 未到推送时间
				|| AppUtil.isNullOrEmpty(serverInfo.address); // 没有连接地址
		return !undone;
	}

	/** 运行推送线程 */
	public void runMsgLoop() {

		try {
			LogUtil.debug("tztMsgService", "runMsgThread:"
					+ running);
			while (running) {
				// 通讯已经关闭
				if (!config.usePush) {
					MainConfig.getInstance().stopMsgService();
					running = false;
					break;
				}

				// 不满足通信条件
				else if (!isNetworkAllowed()) {
					// While traffic is not allowed, conditions are checked again only every 3
					// minutes.
					Thread.sleep(3 * 60 * 1000); // 延时3分钟之后再次检测
				}
				// 服务未运行时启动服务
				else if (!MainConfig
						.isServiceRunning(this, tztMsgService.class.getName())) {
					MainConfig.startServiceOnce(this, tztMsgService.class);
				} else {
					if (connectState == ConnectState.TConnectOpen) {
						// An open link is polled, and the loop sleeps 1 second after each call.
						receiveData();
					} else {
						// Resets both timers before a connect attempt, so the idle timeout counts
						// from now and the 10-minute resubscribe window starts again.
						lastRecvTime = System.currentTimeMillis();
						lastHeartbeatTime = 0;

						if (connectState == ConnectState.TConnectNone) {
							onConnect();
						} else {
							// 出现问题后重新建立连接
							reconnect();
						}
						// Adds 2 seconds after each attempt, so connect attempts are at least 3
						// seconds apart.
						Thread.sleep(2 * 1000);
					}
					Thread.sleep(1 * 1000);
				}
			}
			Thread.sleep(1 * 1000);
		} catch (InterruptedException localInterruptedException) {
			connectState = ConnectState.TConnectReconn;
		}

	}

	/** 接收数据包 */
	public void receiveData() {
		// Start of the packet being parsed, so an incomplete body can be kept together with its
		// header.
		int packetStart = 0; // 当前包头的起始位置
		// Only bytes already available are read, so this call does not wait for more data.
		int available = getConnection().available();
		int len = available
				+ (pendingBuffer == null ? 0 : pendingBuffer.length);
		// 数据处理，不足6位的没有用
		if (len >= 6) {
			// Counts as activity for the idle timeout whenever 6 or more bytes are in hand.
			lastRecvTime = System.currentTimeMillis();
			byte[] newBuffer = new byte[available];
			getConnection().read(newBuffer);
			// Unparsed bytes from the last call are placed before the new bytes.
			if (pendingBuffer != null) {
				byte[] combBuffer = new byte[pendingBuffer.length
						+ newBuffer.length];
				System.arraycopy(pendingBuffer, 0, combBuffer, 0,
						pendingBuffer.length);
				System.arraycopy(newBuffer, 0, combBuffer,
						pendingBuffer.length, newBuffer.length);
				pendingBuffer = (byte[]) combBuffer.clone();
			} else {
				pendingBuffer = (byte[]) newBuffer.clone();
			}
			LogUtil.debug("OnRecievedData", len + "");
			int offset = 0;
			ResponsePacket packet = new ResponsePacket();
			try {
				while (true) {
					// Fewer than 6 bytes left cannot hold a header, so they are kept for the next
					// call.
					if (pendingBuffer.length - offset < 6) {
						// 包头不完整，保留剩余字节，等待后续数据
						byte[] restBuffer = new byte[pendingBuffer.length - offset];
						System.arraycopy(pendingBuffer, offset, restBuffer, 0,
								restBuffer.length);
						pendingBuffer = restBuffer;
						break;
					}
					// A 2-byte value of 2003 marks a header; any other value makes the parser step
					// forward one byte to find the next header.
					int type = packet.readBcd(pendingBuffer, offset, 2);
					if (type == 2003) {
						offset += 2;
						int bodyLen = packet.readBcd(pendingBuffer, offset, 4);
						offset += 4;
						// A length of 0 or less carries no body: it is logged (-1 with its own
						// message) and only the 6 header bytes are consumed.
						if (bodyLen <= 0) {
							String sLog = "";

							if (bodyLen == -1) {
								sLog = "服务器把我T了";
							} else {
								sLog = "断开网络";
							}
							LogUtil.debug("错误", sLog);
						} else {
							// If the body is incomplete, everything from the header on is kept:
							// with 10 bytes and a length of 8, 14 are needed, so all 10 stay.
							if (pendingBuffer.length < offset + bodyLen) {
								// 包体不完整，从包头起保留，等待后续数据
								int restLen = pendingBuffer.length - packetStart;
								byte[] restBuffer = new byte[restLen];
								System.arraycopy(pendingBuffer, packetStart, restBuffer,
										0, restBuffer.length);
								pendingBuffer = (byte[]) restBuffer.clone();
								break;
							}
							// A complete body is copied out and queued, and offset moves past it.
							byte[] msgBuffer = new byte[bodyLen];
							System.arraycopy(pendingBuffer, offset, msgBuffer, 0,
									bodyLen);
							messageQueue.addElement(msgBuffer);
							offset += bodyLen;
						}
						// More bytes remain, so the next packet starts here.
						if (offset < pendingBuffer.length) {
							packetStart = offset;
							continue;
						}
						// Everything was consumed, so nothing is carried over.
						pendingBuffer = null;
						break;
					}
					// Not a header at this byte; the parser moves one byte forward and tries
					// again.
					offset++;
					if (offset < pendingBuffer.length) {
						packetStart = offset;
						continue;
					}
					pendingBuffer = null;
					break;
				}
			} catch (Exception e) {
				pendingBuffer = null;
			}
			// Queued bodies are handled on this thread before the loop polls again.
			processMessages();
		}
		// 不足6字节，判断超时
		else {
			long curTime = System.currentTimeMillis();
			// Silence longer than twice the interval forces a reconnect: 6 minutes with the
			// default of 3.
			int heart = heartbeatInterval * 2;
			// 10分钟重新发送一次订阅请求
			boolean timeup = (curTime - lastHeartbeatTime > 10 * 60 * 1000);
			// Resubscribing takes priority over the timeout checks, and its errors are ignored.
			if (timeup) {
				try {
					sendSubscribeRequest();
				} catch (Exception e) {
				}
			} else if (curTime - lastRecvTime > heart) {
				// Resets the timer before reconnecting, so the next pass does not reconnect again
				// at once.
				lastRecvTime = curTime;
				reconnect();
			} else if (curTime - lastRecvTime > heartbeatInterval) {
				boolean reconn = !sendHeartbeat();
				if (reconn) {
					reconnect();
				}
			}
		}
	}

	/** 发送心跳 */
	public synchronized boolean sendHeartbeat() {
		// Synchronized, so heartbeats from different threads are sent one at a time.
		boolean bResult = sendHeartbeatRequest();
		if (!bResult) {
			LogUtil.debug("StreamConnection",
					"SendHeart:false" + connectState.ordinal());
		}
		return bResult;
	}

	/** 组装请求数据包 */
	public boolean sendHeartbeatRequest() {
		// Sent as the Action value, followed by this service's server address and the mobile code,
		// one key=value per CRLF line.
		String nRequestID = "42004";
		String requestData = "Action=" + nRequestID + "\r\n";
		requestData += "IP=" + serverInfo.address + "\r\n";
		requestData += "MobileCode=" + MainConfig.mobileCode + "\r\n";

		LogUtil.debug("tztMsgService", ">>> Action=" + nRequestID);
		LogUtil.debug("tztMsgService", ">>> MobileCode="
				+ MainConfig.mobileCode);

		return sendData(requestData, true);
	}

	/** 消息订阅 */
	public boolean sendSubscribeRequest() {
		// The time is recorded before the mobile-code check, so even a skipped attempt puts off
		// the next resubscribe by 10 minutes.
		lastHeartbeatTime = System.currentTimeMillis();
		boolean bResult = false;

		// With no mobile code nothing is sent; onConnect then treats the link as failed.
		if (!AppUtil.isNotEmpty(MainConfig.mobileCode)) {
			return false;
		}
		// 构造要发送的请求字符串
		String nRequestID = "20250";
		String requestData = "Action=" + nRequestID + "\r\n";
		requestData += "MobileCode=" + MainConfig.mobileCode + "\r\n";
		requestData += "CFrom=" + config.fromCode + "\r\n";
		requestData += "TFrom=" + MainConfig.deviceInfo.uiName + "\r\n";
		// Sends the highest zxId saved by processMessages.
		requestData += "ZXID=" + config.zxId + "\r\n";
		LogUtil.debug("tztMsgService", ">>> Action=" + nRequestID);
		LogUtil.debug("tztMsgService", ">>> m_sZXID = "
				+ config.zxId);
		LogUtil.debug("tztMsgService", ">>> MobileCode="
				+ MainConfig.mobileCode);

		bResult = sendData(requestData, true);
		return bResult;
	}

	/** 向后台发送已收到消息的索引 */
	public boolean sendAccountIndexRequest() {
		boolean bResult = false;
		String nRequestID = "20251";
		String requestData = "Action=" + nRequestID + "\r\n";
		// AccountIndex carries the messageid of the message just processed.
		requestData += "AccountIndex=" + accountIndex;
		bResult = sendData(requestData, true);
		return bResult;
	}

	/** 重新连接 */
	public void reconnect() {
		LogUtil.debug("tztMsgService", "ReConnect()");
		// Cleared while the socket is replaced, then set again below.
		running = false;
		try {
            // Errors from closing the old socket are ignored.
            getConnection().close();
		} catch (Exception e) {
		}
		// Clearing the field makes initConnection build a new socket and reset the state to
		// TConnectNone, so the next loop pass runs onConnect.
		connection = null;
		initConnection();
		// Starts the idle timeout again, so the new link gets a full interval.
		lastRecvTime = System.currentTimeMillis();
		running = true;
		if (workThread == null) {
			workThread = new Thread(workRunnable);
		}

		// Restarts the worker only when it has stopped, as in startThread2.
		if (!workThread.isAlive()) {
			workThread.start();
		}
	}

	/**
	 * Created by initConnection, and dropped and rebuilt by reconnect.
	 */
	SocketConnection connection;

	/** 初始化 */
	public void initConnection() {
		// A new socket always starts in TConnectNone, so the loop connects and subscribes again.
		if (connection == null) {
			connection = new SocketConnection(2, true);
			// 状态恢复，让其订阅
			connectState = ConnectState.TConnectNone;
		}
		// Reloads the address config when MainConfig has none yet.
		if (serverInfo == null) {
			this.serverInfo = MainConfig.getInstance().addressZx;
			if (serverInfo == null) {
				config.loadAddressConfig();
				serverInfo = MainConfig.getInstance().addressZx;
			}
		}
		// Fills an empty address through refreshAddress.
		if (serverInfo != null && AppUtil.isNullOrEmpty(serverInfo.address)) {
			serverInfo.refreshAddress(null, "tztMsgService");
		}
	}

	public String getServerHost() {
		// Empty text when there is no server info.
		return (serverInfo == null ? "" : serverInfo.address);
	}

	/** 是否是交易时间 */
	public boolean isInTradingTime() {
		boolean istrading = false;
		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int minute = now.get(Calendar.MINUTE);
		int tradeStart = -1;
		int startMinute = -1;
		int tradeEnd = -1;
		int endMinute = -1;
		// 交易开始时间
		if (!AppUtil.isNullOrEmpty(this.config.pushBeginDate)
				&& this.config.pushBeginDate.length() >= 3) {
			String tempStart = config.pushBeginDate.substring(0,
					this.config.pushBeginDate.length() - 2);
			tradeStart = AppUtil.parseIntOr(tempStart);
			tempStart = this.config.pushBeginDate.substring(
					this.config.pushBeginDate.length() - 2,
					this.config.pushBeginDate.length());

			startMinute = AppUtil.parseIntOr(tempStart);
		}
		// A missing value, one shorter than 3 characters, or a negative parse falls back to 08:00.
		if (AppUtil.isNullOrEmpty(this.config.pushBeginDate) || tradeStart < 0
				|| startMinute < 0) {
			tradeStart = 8;
			startMinute = 0;
		}
		// 交易结束时间
		if (!AppUtil.isNullOrEmpty(this.config.pushEndDate)
				&& this.config.pushEndDate.length() >= 3) {
			String tempend = this.config.pushEndDate.substring(0,
					this.config.pushEndDate.length() - 2);
			tradeEnd = AppUtil.parseIntOr(tempend);
			tempend = this.config.pushEndDate.substring(
					this.config.pushEndDate.length() - 2,
					this.config.pushEndDate.length());

			endMinute = AppUtil.parseIntOr(tempend);
		}
		// The end time falls back to 20:00 by the same rules.
		if (AppUtil.isNullOrEmpty(this.config.pushEndDate) || tradeEnd < 0
				|| endMinute < 0) {
			tradeEnd = 20;
			endMinute = 0;
		}

		// Both ends count as inside, so with 9:30-15:00, 9:29 is outside, 15:00 is inside and
		// 15:01 is outside; a start later than the end never matches.
		if (hour >= tradeStart
				&& ((hour == tradeStart && minute >= startMinute) || hour > tradeStart)
				&& hour <= tradeEnd
				&& ((hour == tradeEnd && minute <= endMinute) || hour < tradeEnd)) {
			istrading = true;
		}
		return istrading;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can start the service but not bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Published first, so getInstance works as soon as the service exists.
		instance = this;
		// A period of zero or less falls back to 3 minutes before the interval is computed.
		if (config.pushTimeSpan <= 0) {
			config.pushTimeSpan = 3;
		}
		heartbeatInterval = config.pushTimeSpan * 60 * 1000;

		LogUtil.debug("tztMsgService", "service onCreate");
		// The mobile code is needed for subscribe and heartbeat requests.
		if (AppUtil.isNullOrEmpty(MainConfig.mobileCode)) {
			MainConfig.loadMobilePass(this);
		}
		startThread2();
		initConnection();
	}

	@Override
	public void onDestroy() {
		// Clears the flag, and the interrupt wakes any sleep so runMsgLoop exits through
		// InterruptedException.
		running = false;
		if (workThread != null) {
			workThread.interrupt();
		}
		if (connection != null) {
			connection.close();
		}
		stopSelf();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		LogUtil.debug("tztMsgService", "service onStart");
		// Each start request makes sure the worker is alive without starting a second one.
		startThread2();
		super.onStart(intent, startId);
	}

	public SocketConnection getConnection() {
		// Null until initConnection has run.
		return connection;
	}

	/** Closes the old socket before a new connect; makes the connection if there is none. */
	public void flushConnection() {
		// Closes the current socket; initConnection then builds one only if the field is null.
		if (connection != null)
			connection.close();
		initConnection();
	}

	/** 建立链接 */
	public boolean onConnect() {
		// Starts from TConnectNone so a failure below ends in TConnectFail.
		connectState = ConnectState.TConnectNone;

		LogUtil.debug("tztMsgService", "OnConnect();address="
				+ serverInfo.address + ";port"
				+ serverInfo.port);
		boolean bResult = connectTo(serverInfo.address, serverInfo.port);
		LogUtil.debug("tztMsgService", "OnConnect();b0 " + bResult);

		/** 订阅 */
		if (bResult) {
			// Set before subscribing, because sendBytes refuses to flush while the state is None
			// or Fail.
			connectState = ConnectState.TConnectOpen;
			try {
				bResult = sendSubscribeRequest();
			} catch (Exception e) {
			}
			LogUtil.debug("tztMsgService", "OnConnect();b1 "
					+ bResult);
			if (bResult) {
				connectState = ConnectState.TConnectOpen;
			}
		}

		// A failed connect or subscribe leaves TConnectFail, so the next loop pass calls
		// reconnect.
		if (!bResult) {
			connectState = ConnectState.TConnectFail;
		}
		return bResult;
	}

	/** 显示新消息通知 */
	protected void showNotification2() {

		LogUtil.debug("tztMsgService", "showNotification()1");

		// get service
		final NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// title and message
		int icon_id = AppUtil.getDrawableId(this, "tzt_logo");
		// The icon is the drawable named "tzt_logo", looked up through AppUtil.getDrawableId.
		int nIcon = icon_id;

		// The intent to launch when the user clicks the expanded notification
		Intent notificationIntent;
		try {
			notificationIntent = new Intent(this,
					tztActivityMsg.class);
		} catch (Exception e) {
			e.printStackTrace();
			notificationIntent = null;
		}

		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// The extras come from the fields processMessages has just filled.
		notificationIntent.putExtra("Title", this.title);
		notificationIntent.putExtra("Message", this.message);
		notificationIntent.putExtra("Times", date);
		notificationIntent.putExtra("Stock", stockCode);

		// PendingIntent
		final PendingIntent pendingIntent = PendingIntent.getActivity(this,
				R.string.tzt_app_name, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// does the Notification
		Notification n = new Notification(nIcon, message,
				System.currentTimeMillis());

		// 自动取消通知
		n.flags = Notification.FLAG_AUTO_CANCEL;

		// 如果上次提醒的时间和本次提醒的时间相隔10秒
		// 设置声音和振动提醒
		if (System.currentTimeMillis() - lastNotifyTime > 10000) {
			// Sound and vibration play only if more than 10000 ms have passed since the last
			// alert, so of two messages 4 seconds apart the second arrives silent.
			lastNotifyTime = System.currentTimeMillis();
			if (config.noticeWithSound) {
				n.defaults |= Notification.DEFAULT_SOUND;
			}
			if (config.noticeWithShake) {
				n.defaults |= Notification.DEFAULT_VIBRATE;
			}
		}

		// recoverBuilder rebuilds the notification, keeping its icon, flags and defaults, and adds
		// the title, text and tap intent.
		n = Notification.Builder.recoverBuilder(this, n).setContentTitle(title).setContentText(message).setContentIntent(pendingIntent).build();

		// the final work
		mgr.notify(R.string.tzt_app_name, n);

		// The extra log line is written only in debuggable builds.
		if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			LogUtil.logInfo("", "showNotification()4");
		}

		// An open message activity is refreshed with the shared viewGroup when one is set.
		if (tztActivityMsg.getInstance() != null) {

			if (viewGroup != null) {

				tztActivityMsg.getInstance().refreshView(viewGroup);
			}
		}
	}
}
