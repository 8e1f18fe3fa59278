/*
 * Public String fields filled by Gson by name; low and high stay unparsed text.
 */
package com.android.lanvofen.blecorelib.bean;

/**
 * One day of the server's forecast (Gson); weather is the text looked up in the weather list.
 */
public class WeatherBean {
    public String weather;
    public String low;
    public String high;
}
