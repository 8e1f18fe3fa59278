/*
 * Single-bit flags with the values 1, 2, 4 and 8, which can be combined with bitwise OR and tested
 * with AND.
 */
package com.android.lanvofen.blecorelib.bean;

public class SportResultState {

    public static int SPORTS_RESULT_DATA    = 0x01;
    public static int SPORTS_HEART_DATA     = 0x02;
    public static int SPORTS_GONGZHI_SPEED  = 0x04;
    public static int SPORTS_YINGZHI_SPEED  = 0x08;

}
