/*
 * Describes one device model. UserBean matches bloothname case-insensitively against an address
 * and returns the model's code.
 */
package com.lanvano.health.android3.entity;

import java.io.Serializable;

public class DeviceModelBean implements Serializable {
    public int id;
    public String typename;
    public String icon;
    public String code;
    public String suportwechatversion;
    public String bloothname;
    public String uuid;
}
