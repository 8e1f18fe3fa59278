package com.s1.lib.plugin;

/**
 * The result a plugin hands back (a contract only).
 */
public class PluginResult {
}
