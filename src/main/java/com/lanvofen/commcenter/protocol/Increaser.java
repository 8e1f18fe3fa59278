/*
 * Holds two static short counters, one for frame serial numbers and one for login packets; each
 * call returns the current value and then advances it.
 */
package com.lanvofen.commcenter.protocol;

public class Increaser {
    private final static int MAX_INCREASE = 0x00FFFF;

    private static short increase = 0;

    private static short increase_login = 0;

    // 返回当前值，并将计数加一
    public static short increase() {
        short value = increase;
        if (value >= MAX_INCREASE) {
            value = 0;
        } else {
            increase = (short) (value + 1);
        }
        return value;
    }

    public static short increase_login()
    {
        short value = increase_login;
        if(value >= MAX_INCREASE)
        {
            value = 0;
        }else
        {
            increase_login = (short) (value + 1);
        }
        return value;
    }

    /**
     * Reads the login counter without advancing it, so this is the value the next increase_login
     * call returns.
     */
    public static short getLastLoginIncrease()
    {
        return increase_login;
    }
}
