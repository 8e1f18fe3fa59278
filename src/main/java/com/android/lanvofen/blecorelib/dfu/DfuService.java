/*
 * Nordic DFU service subclass whose only change points the progress notification at
 * NotificationActivity, which finishes at once.
 */
package com.android.lanvofen.blecorelib.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {

    public DfuService() {
    }

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return NotificationActivity.class;
    }

}
