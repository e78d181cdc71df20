/*
 * Queues network requests and runs them on a background dispatcher thread, with one instance for
 * SSL and one for plain mode. addAction enqueues a ResponsePacket and wakes the thread. run takes
 * the head, and runLink hands it to the LinkWorker held in one of four static slots chosen by
 * owner id, then polls until the worker finishes or times out. Workers send data framed by
 * encodePacket and call dealReceiveData with the reply. The slots, linkActive and socketFactory
 * are static and shared by both instances.
 */
package com.calbeza.android.simple.app;

import com.Encrypt;
import com.calbeza.android.simple.tool.LogUtil;

import java.util.Vector;

/**
 * 网络通讯调度器。
 */
public final class LinkManager extends Thread {

	public static SecureSocketFactory socketFactory;
	
	private LinkManager() {
		start();
	}

	/**
	 * 创建实例对象。
	 */
	public static LinkManager getInstance(boolean ssl) {

		if (socketFactory == null) {
			socketFactory = new SecureSocketFactory();
		}

		LinkManager m;
		// Each mode's instance is created once, and its constructor starts its dispatcher thread.
		if (ssl) {
			if (secureInstance == null) {
				secureInstance = new LinkManager();
			}
			m = secureInstance;
		} else {
			if (instance == null) {
				instance = new LinkManager();
			}
			m = instance;
		}
		return m;
	}

	/**
	 * 待处理请求队列。
	 */
	private Vector actions = new Vector();

	/**
	 * 待处理个数。
	 */
	public synchronized int actionCount() {
		return actions.size();
	}

	/**
	 * 添加待处理请求。
	 */
	public void addAction(ResponsePacket packet) {
		
		if (packet == null)
			return;

		if (!packet.ready)
			packet.notifyState(true, false, 0);

		// Only entries from index 1 onward are compared, and only when the queue holds more than
		// one. If a queued packet there has the same command number, the new one is dropped
		// without waking the thread.
		synchronized (this) {
	        //分析是否有同样的待处理指令，有的话剔除同样的话。
			//同样的指令只要有线程处理，就可以丢弃。
			for (int i=1;i<actionCount();i++){
				if (actionCount()>1 && ((ResponsePacket)actions.elementAt(i)).command == packet.command)
					return;
	        }
			actions.addElement(packet);
		}
		
		LogUtil.logError("", "addAction:"+packet.command+",reqno"+packet.sequenceId+";"+packet.connection.hashCode());
		
		this.wakeUp();
	}

	/**
	 * 取出顶层请求。
	 */
	private synchronized ResponsePacket getAction(int i) {
		return (ResponsePacket) actions.elementAt(i);
	}

	/**
	 * 删除顶层请求。
	 */
	private synchronized void removeAction(int i) {
		try {
			actions.removeElementAt(i);
		} catch (Exception ex) {
		}
	}

	/**
	 * 唤醒主线程。
	 */
	public synchronized void wakeUp() {
		notify();
	}

	/**
	 * 等待其它线程唤醒。
	 */
	private synchronized void waitForAction() {
		try {
			// The size is rechecked under the lock that wakeUp also takes, so a notify cannot slip
			// in between this check and the wait.
			if (actions.size() <= 0)
				wait();
		} catch (Exception ex) {
		}
	}

	/**
	 * 清空待处理请求。
	 */
	private synchronized void clearActions() {
		actions.removeAllElements();
	}

    /**
     * 对单个待处理数据加密并添加数据头。
     */
    public static final byte[] encodePacket(byte[] bytes) {
        byte [] result = null;
        
        if (bytes != null){
             bytes = Encrypt.encrypt(bytes);
            
             //生成最终发送数据。
             int len = bytes.length;
             // Frame layout: two fixed marker bytes, then the encrypted length as four
             // little-endian bytes, then the payload. For 300 encrypted bytes the length bytes are
             // 0x2C, 0x01, 0x00, 0x00. A null input returns null.
             result = new byte[len+6];
             result[0]=(byte)0xDB;
             result[1]=(byte)0x07;
	         result[2]=(byte)(0xFF&len);
	         result[3]=(byte)(0xFF&(len>>8));
	         result[4]=(byte)(0xFF&(len>>16));
	         result[5]=(byte)(0xFF&(len>>24));
			 
			 System.arraycopy(bytes, 0, result, 6, len);
        }
        
        return result;
    }

	private static final byte[] lock = new byte[0];
	private static LinkManager instance = null;
	private static LinkManager secureInstance = null;
	
	private static LinkWorker
		primaryThread = null,
		secondaryThread = null,
		tertiaryThread = null,
		quaternaryThread = null;
	
	public static boolean linkActive = false;
	public static int dealCount = 1;
	public static boolean firstRun = true;
	public int timeoutRetries = 2; 						//默认重试次数
	
	/**
	 * 执行网络链接。
	 */
	private void runLink(LinkWorker pool, LinkAddress addr, ResponsePacket req, int retries)
			throws InterruptedException {
		
		if (addr == null){
			addr = new LinkAddress(req.getOwnerId());
		}
		
		// A cancelled worker, whose thread has ended or is ending, takes no more requests: a new one is started.
		if (pool != null && (pool.cancelled || !pool.isAlive()))
			pool = null;

		// 有连接的话，挂上命令。
		if (pool != null) {
			// An idle worker (ready false, waiting in awaitSignal) is reused. A busy one is
			// cancelled, which closes its link, and is replaced.
			if (!pool.isReady()) {
				pool.setAction(req);
			} else {
				pool.cancel();
				pool = new LinkWorker(this, req, addr, true);
			}
		} 
		else {
			pool = new LinkWorker(this, req, addr, true);
		}

		// A slot is updated whenever it does not hold the current worker.
		switch (pool.getActionType())
		{
			case 0:
				if (primaryThread != pool)
					primaryThread = pool;
				break;
			case 1:
				if (secondaryThread != pool)
					secondaryThread = pool;
				break;
			case 2:
				if (tertiaryThread != pool)
					tertiaryThread = pool;
				break;
			case 3:
				if (quaternaryThread != pool)
					quaternaryThread = pool;
				break;
		}

		// beginTime starts the timeout clock. The loop below polls every 10 ms while linkActive is
		// set and the worker is still ready, meaning busy.
		long beginTime = System.currentTimeMillis();
		
		// 等待网路通信连接的连接、收发及处理。
		while (linkActive && pool != null && pool.isReady()) {

			// A timeoutSeconds of 0 or less disables the limit; with 30, the request times out
			// once more than 30000 ms have passed.
			if (MainConfig.getInstance().timeoutSeconds > 0 && System.currentTimeMillis()-beginTime > MainConfig.getInstance().timeoutSeconds*1000){
				LogUtil.logError("Link","linkOutTime");

				long currentTime = System.currentTimeMillis();

	            if (!req.ready && req.enabled) {

						//断开连接并更新服务器地址。
						quitLink(req.getOwnerId());
						// With retries of 1, the timeout is reported as error code 1. With the
						// default of 2, the link is dropped, a new worker not stored in any slot
						// is started for the same request, and polling ends.
						if ((retries-1)==0) {
							req.handleError("联网超时，请重试。", 1, req);
							break;
						}
						else {
							linkActive = false;
							new LinkWorker(this, req, addr, true);
							break;
						}
		    	}
	            else{
					req.handleError("联网超时，请重试。", 1, req);
	            	break;
		        }
			}
			
			//等待返回。
			sleep(10);
		}
	}
    
	/**
	 * 处理已收到的应答。
	 */
	void dealReceiveData(ResponsePacket packet) {
    	
		if (firstRun) {
			firstRun = false;
		}

		LogUtil.logError("","DealReceiveData:"+packet.command+",reqno:"+packet.sequenceId+",length:"+packet.buffer.length);

		try {
			
			// A handled response is dispatched and its offset moved to the end of the buffer.
			// Otherwise the error goes out with code 2 if the packet is still not ready after
			// refresh, or code 0 if it is ready.
			if (packet.handleResponse()) {
				packet.dispatch(packet);
				packet.offset = packet.buffer.length;
			} else {
				if (!packet.ready) {
					try {
						packet.refresh();
					} catch (Exception ex) {
					}

					packet.handleError(packet.body, 2, packet);
				}
				else{
					packet.handleError(packet.body, 0, packet);
				}
			}
			
            //succeeded links.
			dealCount = 1;
            
		} 
		catch (Exception ex) {
		}
	}

	/**
	 * 主功能入口。指令调度。
	 */
	public void run() {

		while (true) {
			if (actionCount() <= 0) {
				waitForAction();
				continue;
			}
			
			// The head is removed before it runs, so it is not retried from the queue.
			ResponsePacket packet = getAction(0);
			removeAction(0);

			MainConfig settings = MainConfig.getInstance();

			try {
				LogUtil.logError("Link","====run;getAction:"+packet.command);
				
				// Owner ids 0 to 3 map to addressHq, addressJy, addressZx and addressJh. Other ids are
				// dropped.
				switch (packet.getOwnerId()) {
					case 0:
						this.runLink(primaryThread, settings.addressHq, packet, this.timeoutRetries);
						break;
					case 1:
						this.runLink(secondaryThread, settings.addressJy, packet, this.timeoutRetries);
						break;
					case 2:
						this.runLink(tertiaryThread, settings.addressZx, packet, this.timeoutRetries);
						break;
					case 3:
						this.runLink(quaternaryThread, settings.addressJh, packet, this.timeoutRetries);
					    break;
				}
			} catch (Exception ex) {
				clearActions();
			}
		}
	}
	
	/**
	 * 断开指定地址的连接并刷新地址，-1 表示全部。
	 */
	public void quitLink(int addrId){
		//cancel the working thread.
		switch (addrId)
		{
		// Ids 1, 2 and 3 reset their own slot and address; any other id lands on default and
		// resets the hq slot. An id of -1 starts at default and falls through every case,
		// resetting all four.
		default:
			if (primaryThread != null){
				primaryThread.cancel();
				primaryThread = null;
			}
			
			LinkAddress addr = MainConfig.getInstance().addressHq;
			addr.refreshAddress(null, "QuitLink"+addrId);
			
			if (addrId != -1) break;
		
		case 2:
			if (tertiaryThread != null){
				tertiaryThread.cancel();
				tertiaryThread = null;
			}
			
			addr = MainConfig.getInstance().addressZx;
			addr.refreshAddress(null, "QuitLink"+addrId);
			
			if (addrId != -1) break;
			
		case 1:
			if (secondaryThread != null){
				secondaryThread.cancel();
				secondaryThread = null;
			}
			
			addr = MainConfig.getInstance().addressJy;
			addr.refreshAddress(null, "QuitLink"+addrId);
			
			if (addrId != -1) break;
		
		case 3:
			if (quaternaryThread != null){
				quaternaryThread.cancel();
				quaternaryThread = null;
			}
			
			addr = MainConfig.getInstance().addressJh;
			addr.refreshAddress(null, "QuitLink"+addrId);
			
			break;
		}
		
		linkActive = false;
		MainConfig.detectConnectType();
	}
}
