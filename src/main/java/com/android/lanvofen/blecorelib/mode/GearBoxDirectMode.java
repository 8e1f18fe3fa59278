/*
 * Two rotation directions: clockwise and counterclockwise.
 */
package com.android.lanvofen.blecorelib.mode;

public enum GearBoxDirectMode {
    CLOCKWISE,//正方向
    COUNTERCLOCKWISE  //反方向
}
