/*
 * Partial base for initialization plugins: getGameConfig returns without calling its handler,
 * while initialize is left to subclasses, keeping the class abstract.
 */
package com.s1.lib.plugin.leisure.interfaces;

import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.Map;

public abstract class InitializeAbstract extends Plugin implements InitializeInterface {

    @Override
    public void getGameConfig(int dataId, Map<String, String> keys,
                              PluginResultHandler handler) {
    }
}
