package com.calbeza.android.simple.base;

/**
 * State of the push service's link.
 */
public enum ConnectState {
	TConnectNone, TConnectOpen, TConnectFail, TConnectReconn
}
