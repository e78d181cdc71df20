/*
 * Runs one network link on its own thread. The constructor opens a ServerLink and starts the
 * thread with a first request. run sends each request, stores the reply in its buffer and passes
 * it to LinkManager.dealReceiveData. It then clears the request and sleeps in awaitSignal until
 * setAction supplies another or cancel ends it. The ready flag marks a request in progress;
 * LinkManager reuses only workers whose flag is false, and polls the flag to know when a request
 * is done.
 */
package com.calbeza.android.simple.app;

import com.calbeza.android.simple.tool.LogUtil;

/**
 * 网络通讯子线程。
 */
class LinkWorker extends Thread {
	
	final LinkManager owner;				//拥有者。

    private ServerLink socket = null;		//通讯链路。

    String address;
    boolean cancelled = false; 				//是否被取消。
    int port;
    boolean ready = false;
    
    /**
     * 暂存的请求。
     */
    ResponsePacket action;
    
    boolean retryOnFail;
    
	/**
	 * 带初始网络链接参数的新建方式。
	 */
	public LinkWorker(LinkManager owner, ResponsePacket req, LinkAddress linkAddr, boolean retry) {
		super();
		
		this.owner = owner;
		this.address = linkAddr.address;
		this.port = linkAddr.port;

		if (socket == null){
			MainConfig settings = MainConfig.getInstance();
			socket = new ServerLink(owner, this.address, this.port, settings.connectType, req);
		}

		this.action = req;
		this.retryOnFail = retry;
		
		this.ready = true;
		
        this.start();
	}

	/**
     * 挂起。
     */
    private synchronized void awaitSignal() {
        try {
            // Loops so that a notify that brings neither a new request nor a cancel does not end
            // the wait.
            while (!ready && !cancelled)
                this.wait();
        } catch (Exception ex) {}
    }
	
	public int getActionType(){
		// Returns -1 when no request is held, which matches none of LinkManager's slots.
		return action==null ? -1 : this.action.getOwnerId();
	}
    
	/**
	 * 报告处理进度。
	 */
	public void reportProgress(int progress, boolean updDone) {
		// Progress reaches the request only while retryOnFail is set, the request is not ready and
		// the worker is not cancelled. During one send it goes 20, 50, 80, then 100.
		if (retryOnFail && !action.ready && !cancelled)
			action.notifyState(updDone, true, progress);
	}
    
	/**
	 * 设置要执行的请求。
	 */
	public synchronized void setAction(ResponsePacket req) {
		this.action = req;
		this.ready = true;
		this.notify();
	}

	/**
	 * 设置等待状态。
	 */
	public synchronized void setReady(boolean ready) {
		this.ready = ready;
	}
	
	/**
	 * 获取等待状态。
	 */
	public synchronized boolean isReady() {
		return this.ready;
	}
	
	/**
	 * 取消当前通讯。
	 */
	public synchronized void cancel() {
		// The notify wakes a worker waiting in awaitSignal so that its run loop sees cancelled and
		// stops.
		this.cancelled = true;
		
		if (socket != null){
			socket.closeConnection2();
			socket=null;
		}
		
        this.notify();
	}

	/**
	 * 线程主入口。
	 */
	public void run() {

		while (!cancelled)
		{
			setReady(true);
			
			try {
	            reportProgress(20, true);
				
				// 数据预处理，发送请求
				byte[] data = LinkManager.encodePacket(action.fetchBytes());
				
				LogUtil.logError("LinkThread","req.action="+action.command+";ThreadId="+Thread.currentThread().getId()+";hashcode="+action.connection.hashCode()+";address="+this.address+";port"+this.port);
				
				//空请求。
				if (data == null){
					
					reportProgress(100, true);
					action = null;
					setReady(false);
					awaitSignal();
					continue;
				}
	
				reportProgress(50, true);
	            // Requests with enabled set get two send attempts; others get one.
	            action.buffer = socket.sendWithRetry(data, action.enabled ? 2 : 1);
	            reportProgress(80, true);
	        } 
	        catch (Exception ex){
	        	if (cancelled)
				{
					action = null;
					setReady(false);
					return;
				}
				
	            // A failed send on a request that is not ready cancels this worker, so the step
	            // below returns at once. The error is reported with code 1.
	            if (!action.ready) {
	                this.cancel();
	                
	                try{
	                	LogUtil.logError("NetError","LinkThread.run.try1\r\n"+LogUtil.stackTraceToString(ex));
	                	
	                    action.handleError("您的网络目前不能正常连接，请检查您的网络设置", 1, action);
	                }catch(Exception e1){
	                }
	            }
	        }
	        
	        //接收完毕，处理应答。
	        try {
	        	if (cancelled)
	        		return;
	        	
	            if (this.retryOnFail) this.reportProgress(100, true);
	        		
	            LinkManager.linkActive = true;	    
	            owner.dealReceiveData(action);
	        } 
	        catch (Exception ex) {
	            if (!action.ready) {
		            this.cancel();
		            
	                 try{
	                	 LogUtil.logError("NetError","LinkThread.run.try2\r\n"+LogUtil.stackTraceToString(ex));
	                	 
						action.handleError("您的网络目前不能正常连接，请检查您的网络设置", 1, action);
	                 }catch(Exception e1){
	                 }
	             }
	        }
	        
			// 处理结束，继续等待
			action = null;
			setReady(false);

			//挂起。
			awaitSignal();
		}
	}	
}
