/*
 * Lists the connection events a manager reports to its listener, plus a way to hand the listener
 * the CmdSend used for commands.
 */
package com.android.lanvofen.blecorelib;

import com.android.lanvofen.blecorelib.cmd.CmdSend;

public abstract interface DeviceStausCallbacks {
     void onDeviceConnected();
     void onDeviceDisconnected();
     void onLinklossOccur();
     void onBonded();
     void disConnectBle();
     void onDeviceNotSupported();
     void onError(final String message, final int errorCode);

     void setCmdSender(CmdSend cmdSender);
}
