/*
 * Contract for starting a game: initialize takes the game id and key plus a showLoading flag, and
 * getGameConfig fetches values by data id and a key map, both reporting through a handler.
 */
package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.PluginInterface;

import java.util.Map;

public interface InitializeInterface extends PluginInterface {
	void initialize(Activity activity, String gameId, String gameKey,
                    PluginResultHandler handler, boolean showLoading);

	void getGameConfig(int dataId, Map<String, String> keys,
                       PluginResultHandler handler);
}
