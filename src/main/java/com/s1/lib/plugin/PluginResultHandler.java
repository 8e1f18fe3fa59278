package com.s1.lib.plugin;

/**
 * The callback a host passes to plugin calls (a contract only).
 */
public interface PluginResultHandler {
}
