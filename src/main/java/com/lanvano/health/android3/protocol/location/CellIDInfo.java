/*
 * Plain data holder for one cell tower's radio type, network codes, cell identifiers, signal value
 * and coordinates.
 */
package com.lanvano.health.android3.protocol.location;

/** 网络与基站信息 */
public class CellIDInfo {
	public String radioType;
	public String mcc;
	public String mnc;
	public String lac;
	public String cellid;
	public String sign;
	public double lng;
	public double lat;
}
