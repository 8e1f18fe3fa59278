/*
 * Decides whether one notice may reach the bracelet and then sends it. The user's per-type
 * switches are read from the shared settings, and a type whose switch is not ON is dropped.
 * Anything that passes is sent through the BLE library's command sender, and only while a bracelet
 * is connected.
 */
package com.lanvano.health.android3.notice;

import com.android.lanvofen.blecorelib.bean.MsgSwith;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.MessageMode;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.lanvano.health.android3.database.Settings;

import java.util.List;

/**
 * Sends a call, SMS or app notice to the bracelet, unless its switch in "key_msg_switch" is off.
 */
public class NoticeUtils {

    public static void sendMessageNotice(MessageMode modeType, String content) {
        // Unchecked cast: the stored object is assumed to be a list of MsgSwith.
        List<MsgSwith> switches = (List<MsgSwith>) Settings.bracelet().getObject("key_msg_switch");
        if (switches != null) {
            for (MsgSwith swith : switches) {
                // Blocks only a type that has an entry whose mode is not ON; a type with no entry,
                // or an absent list, is still sent.
                if (swith.getType() == modeType && swith.getMode() != SwithMode.ON) {
                    return;
                }
            }
        }
        // With no connection or no sender the notice is dropped without a retry.
        if (BraceletManager.getManager().isConnected() && BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().sendMessage(modeType, content);
        }
    }
}
