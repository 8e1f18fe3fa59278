/*
 * Plugin contract with two hooks, one called with the application context and one with an
 * activity.
 */
package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;
import android.content.Context;

import com.s1.lib.plugin.interfaces.PluginInterface;

public interface BaiduDKInterface extends PluginInterface {
	public void onApplicationCreate(Context app);
	public void onActivityCreate(Activity act);
}
