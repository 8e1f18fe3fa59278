/*
 * Holds one theme entry with its URL and rule text, plus an isChecked flag that has no logic here.
 */
package com.lanvano.health.android3.entity;

public class ThemeBean {
    public String createtime;
    public int id;
    public String name;
    public String remark;
    public String themeurl;
    public String attrrule;
    public boolean isChecked;
}
