/*
 * Base for the app's dialogs: stores the Context in mContext, offers string and view lookups, and
 * shows or closes the dialog by posting to the Activity's UI thread. T lets showDialog return the
 * concrete subclass for chaining.
 */
package com.lanvano.health.android3.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvano.health.android3.R;

public abstract class BaseDialog<T extends BaseDialog> extends Dialog {
    protected Context mContext;

    public BaseDialog(Context context) {
        this(context, R.style.dialog_style);
        init(context);
    }

    protected void init(Context context) {
        mContext = context;
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    protected void initCancelAble() {

    }

    /**
     * Returns null, after logging, when the lookup throws.
     */
    protected String $Str(int rid) {
        try {
            return mContext.getString(rid);
        } catch (Exception e) {
            DebugLogger.e("dialog", e.getMessage());
        }
        return null;
    }

    protected <T extends View> T $View(int id) {
        return (T) findViewById(id);
    }

    /**
     * mContext must be an Activity or the cast throws; cancel runs on its UI thread, so this may
     * be called from any thread.
     */
    public void closeDialog() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancel();
            }
        });
    }

    /**
     * Off the UI thread this returns before show runs; the same Activity requirement as
     * closeDialog applies.
     */
    public T showDialog() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
        return (T) this;
    }
}
