/*
 * Wraps CustomDialog around layout progress_bg. The private constructor means instances come only
 * from createDialog, with their dismiss listener set.
 */
package com.lanvano.health.android3.view;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.lanvano.health.android3.R;

/**
 * Loading dialog over layout progress_bg with a message line.
 */
public class MyProgressDialog extends CustomDialog {

    private MyProgressDialog(Context context) {
        super(context);
        setContentView(R.layout.progress_bg);
    }

    public static MyProgressDialog createDialog(Context context, DialogInterface.OnDismissListener onDismissListener) {
        MyProgressDialog dialog = new MyProgressDialog(context);
        dialog.setOnDismissListener(onDismissListener);
        return dialog;
    }

    /**
     * Needs progress_bg to contain id_tv_loadingmsg; the view is looked up again on every call.
     */
    public void setMessage(CharSequence msg) {
        ((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(msg);
    }
}
