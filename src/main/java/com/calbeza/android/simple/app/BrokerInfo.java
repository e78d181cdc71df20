package com.calbeza.android.simple.app;

/**
 * The customer's broker (经纪人), read by the local web server's /reqlocal.
 */
public class BrokerInfo {
	private final String name;
	private final String mobile;

	public BrokerInfo(String name, String mobile) {
		this.name = name;
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}
}
