/*
 * Contract of the leisure game plugin: pages it can show, feedback, and saved game data whose
 * results arrive through a PluginResultHandler, plus feature switches the host can query.
 */
package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.PluginInterface;

public interface GameInterface extends PluginInterface {
	void showMoreGames();

	void showAboutPage();

	void showFeedbackPage();

	void postFeedback(String content, String contact, PluginResultHandler handler);

	void saveGameData(String data, byte[] value, PluginResultHandler handler);

	void downloadGameData(String key, PluginResultHandler handler);

	void showGuidePage();

	boolean isOperaterVersion();

	boolean isMoreGameEnabled();

	boolean isSoundEnabled();

	void showExit(Activity activity, PluginResultHandler handler);
}
