/*
 * Maps the bracelet service UUID to the fully qualified class name of CmdSender, filled once in a
 * static block. getConfigs returns the map itself, not a copy.
 */
package com.android.lanvofen.blecorelib.config;

import com.android.lanvofen.blecorelib.bracelet.d3.CmdSender;

import java.util.HashMap;
import java.util.UUID;

public class Config {

    private static HashMap<UUID, String> configs;

    static {
        configs = new HashMap<>();
        configs.put(CmdSender.SERVICE_UUID, "com.android.lanvofen.blecorelib.bracelet.d3.CmdSender");
    }


    public static HashMap<UUID, String> getConfigs() {
        return configs;
    }
}
