/*
 * Holds one history record as public mutable int fields with no accessors or checks.
 */
package com.android.lanvofen.blecorelib.bean;

public class HistoryData {
	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
	public int step;
	public int distance;
	public int calorie;
	public int heart;
	public int bp;
}
