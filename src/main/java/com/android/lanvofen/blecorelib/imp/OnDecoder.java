/*
 * Receives a decoded CmdBean together with the CmdHandler passed with it.
 */
package com.android.lanvofen.blecorelib.imp;

import com.android.lanvofen.blecorelib.bracelet.d3.CmdBean;

public interface OnDecoder {
    void onDataReceived(CmdBean cmdBean, CmdHandler cmdHandler);
}
