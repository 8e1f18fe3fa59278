/*
 * Base where every send call, the share count and the red-package message return without calling
 * their handlers. The timeline-support query is not implemented here, so the class stays abstract.
 */
package com.s1.lib.plugin.leisure.interfaces;

import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.HashMap;

public abstract class WeixinAbstract extends Plugin implements WeixinInterface {

	@Override
	public void sendWeixinMessage(int type, PluginResultHandler handler) {

	}

	@Override
	public void sendWeixinMessage(PluginResultHandler handler) {

	}

	@Override
	public void sendWeixinMessage(HashMap<String, Object> messages,
			PluginResultHandler handler) {

	}

	@Override
	public void getWeixinShareCount(PluginResultHandler handler) {

	}

	@Override
	public void sendWXRedPackageMessage(int amount, int times,PluginResultHandler handler) {

	}
}
