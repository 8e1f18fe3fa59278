/*
 * Subclasses receive the context in onInitialize; being protected, it is called only from
 * subclasses or this package.
 */
package com.s1.lib.plugin;

import android.content.Context;

/**
 * Base of the plugins a host app hands in; each one sets itself up in onInitialize.
 */
public abstract class Plugin {
	protected abstract void onInitialize(Context context);
}
