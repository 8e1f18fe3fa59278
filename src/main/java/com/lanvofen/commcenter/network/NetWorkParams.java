/*
 * Holds the business server's host string and port, and resolves the host to an InetAddress on
 * first request unless an address was set directly.
 */
package com.lanvofen.commcenter.network;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetWorkParams {

	//业务端口
	public String mBusinessPort;

	private InetAddress mBusinessServiceAddress = null;
	private String mStrSocketAddr;


	public NetWorkParams(String strSocketAddr, String businessPort) {
		mBusinessPort = businessPort;
		mStrSocketAddr = strSocketAddr;
	}

	public void setBusinessAddress(InetAddress addr) {
		if(null != addr){
			mBusinessServiceAddress = addr;
		}
	}

	public InetAddress getBusinessAddress() {
		// A failed lookup returns null and is tried again on the next call.
		if (mBusinessServiceAddress == null) {
			try {
				mBusinessServiceAddress = InetAddress.getByName(mStrSocketAddr);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
		return mBusinessServiceAddress;
	}

}
