/*
 * Groups device models under a named category. The list starts empty, so it can be iterated
 * without a null check.
 */
package com.lanvano.health.android3.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceSortBean implements Serializable {
    public int id;
    public String name;
    public String icon;
    public List<DeviceModelBean> list = new ArrayList<>();
}
