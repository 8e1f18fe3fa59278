/*
 * Holds one sleep chart point: integer totals per sleep phase, sleep times, a label and a checked
 * flag.
 */
package com.lanvano.health.android3.entity;

public class SleepChartBean {
    public int daySleep;
    public String label;
    public int inSleepTime;
    public int outSleepTime;
    public int deepSleep;
    public int lightSleep;
    public int wakeSleep;
    public boolean checked;
}
