/*
 * Keeps one static map from device sequence to firmware pack type that every caller shares;
 * getConfigs returns the live map, not a copy.
 */
package com.lanvano.health.android3.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Firmware pack type by bracelet device sequence; a sequence not listed here is named by
 * ContextUtil.getBraceletCode as its hex form, e.g. "0x0A".
 */
public class FirmwareConfig {
    private static final Map<Integer, String> configs = new HashMap<>();

    public static Map<Integer, String> getConfigs() {
        return configs;
    }
}
