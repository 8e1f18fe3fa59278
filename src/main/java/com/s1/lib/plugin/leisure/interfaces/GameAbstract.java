/*
 * Inert base for game-facing plugins: page-showing calls do nothing, and the feedback, save and
 * download calls return without invoking their handlers. Every feature flag reports false, so
 * callers see sound and more-games as disabled until a subclass overrides them.
 */
package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResultHandler;

public abstract class GameAbstract extends Plugin implements GameInterface {

	@Override
	public void showMoreGames() {
	}

	@Override
	public void showAboutPage() {

	}

	@Override
	public void showFeedbackPage() {

	}

	@Override
	public void postFeedback(String content, String contact,
                             PluginResultHandler handler) {

	}

	@Override
	public void saveGameData(String data, byte[] value,
                             PluginResultHandler handler) {

	}

	@Override
	public void downloadGameData(String key, PluginResultHandler handler) {

	}

	@Override
	public void showGuidePage() {

	}

	@Override
	public boolean isOperaterVersion() {
		return false;
	}

	@Override
	public boolean isMoreGameEnabled() {
		return false;
	}

	@Override
	public boolean isSoundEnabled() {
		return false;
	}

	/**
	 * The handler is never called, so any flow waiting on this exit result gets nothing.
	 */
	@Override
	public void showExit(Activity activity, PluginResultHandler handler) {

	}
}
