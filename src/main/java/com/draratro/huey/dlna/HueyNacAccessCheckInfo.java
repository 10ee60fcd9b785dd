/*
 * Carries the client, request and local endpoint details of one access as plain values that
 * callers read through getters.
 */
package com.draratro.huey.dlna;

/* package */
class HueyNacAccessCheckInfo {
	private static final String TAG = "Huey";

	private String mClientMacAddress;
	private String mClientIpAddress;
	private int mClientPort;
	private String mMethod;
	private String mURI;
	private String mLocalIpAddress;
	private int mLocalPort;
	private boolean mAccessFromLocal;
	private String mAvClientInfo;
	private String mPhysicalUnitInfo;
	
	/**
	 * Every string field starts as an empty string rather than null, ports at 0 and the local flag
	 * false, so the getters hand back empty strings instead of null.
	 */
	public HueyNacAccessCheckInfo() {
		mClientMacAddress = new String("");
		mClientIpAddress = new String("");
		mClientPort = 0;
		mMethod = new String("");
		mURI = new String("");
		mLocalIpAddress = new String("");
		mLocalPort = 0;
		mAccessFromLocal = false;
		mAvClientInfo = new String("");
		mPhysicalUnitInfo = new String("");
	}
	
	public final String getAvClientInfo() {
		return mAvClientInfo;
	}
	
	public final String getClientIpAddress() {
		return mClientIpAddress;
	}
	
	public final String getClientMacAddress() {
		return mClientMacAddress;
	}
	
	public final int getClientPort() {
		return mClientPort;
	}
	
	public final String getLocalIpAddress() {
		return mLocalIpAddress;
	}
	
	public final int getLocalPort() {
		return mLocalPort;
	}
	
	public final String getMethod() {
		return mMethod;
	}
	
	public final String getPhysicalUnitInfo() {
		return mPhysicalUnitInfo;
	}
	
	public final String getURI() {
		return mURI;
	}
	
	public final boolean isAccessFromLocal() {
		return mAccessFromLocal;
	}
}
