/*
 * Plain data holder for one wireless network: its SSID, MAC address and signal strength, all as
 * text.
 */
package com.lanvano.health.android3.protocol.location;

/** WLAN信息 */
public class WLANStation {
	public String Ssid;
	public String mac;
	// 强度
	public String sign;
}
