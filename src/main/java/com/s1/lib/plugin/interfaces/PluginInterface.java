package com.s1.lib.plugin.interfaces;

/**
 * Marks the contracts of plugins.
 */
public interface PluginInterface {
}
