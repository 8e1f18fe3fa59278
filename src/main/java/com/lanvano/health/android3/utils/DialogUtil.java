/*
 * Shows one app-wide progress dialog and builds modal message and text-input dialogs from the
 * dialog_message layout. Every showProgress overload funnels into the five-argument one, which
 * reuses a single static MyProgressDialog until closeProgress dismisses and clears it. The
 * showMsgDialog overloads resolve string resources and funnel into the six-argument one. Button
 * clicks go to a DialogClickListener, which then owns dismissing the dialog.
 */
package com.lanvano.health.android3.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvano.health.android3.R;
import com.lanvano.health.android3.view.CustomDialog;
import com.lanvano.health.android3.view.MyProgressDialog;

public class DialogUtil {
    /**
     * Shared by all screens; it is created on first show and set back to null only by
     * closeProgress, so the next show builds a new one.
     */
    private static MyProgressDialog mProgress;

    public static void showProgress(Activity mContext, CharSequence msg) {
        showProgress(mContext, msg, true, null, null);
    }

    public static void showProgress(Activity mContext, CharSequence msg, DialogInterface.OnDismissListener onDismissListener) {
        showProgress(mContext, msg, true, null, onDismissListener);
    }

    public static void showProgress(Activity mContext, int resId, DialogInterface.OnDismissListener onDismissListener) {
        showProgress(mContext, mContext.getString(resId), true, null, onDismissListener);
    }

    public static void showProgress(Activity mContext, int resId) {
        showProgress(mContext, mContext.getString(resId), true, null, null);
    }

    public static void showProgress(Activity mContext, CharSequence msg, DialogInterface.OnCancelListener onCancelListener, DialogInterface.OnDismissListener onDismissListener) {
        showProgress(mContext, msg, true, onCancelListener, onDismissListener);
    }

    public static void showProgress(Activity mContext, CharSequence msg, boolean b, DialogInterface.OnCancelListener onCancelListener, DialogInterface.OnDismissListener onDismissListener) {
        // Nothing is shown for a finishing Activity; any open progress dialog is closed instead.
        if (mContext.isFinishing()) {
            closeProgress();
            return;
        }
        // The Activity and dismiss listener are used only when the dialog is created. While it
        // exists, later calls keep the original ones and update only the message, cancelable flag
        // and cancel listener.
        if (mProgress == null) {
            mProgress = MyProgressDialog.createDialog(mContext, onDismissListener);
        }
        mProgress.setMessage(msg);
        mProgress.setCancelable(b);
        mProgress.setOnCancelListener(onCancelListener);
        mProgress.show();
    }

    public static void closeProgress() {
        try {
            if (mProgress != null) {
                mProgress.dismiss();
                // Clearing the field makes the next showProgress create a fresh dialog with that
                // caller's Activity and dismiss listener.
                mProgress = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void showMsgDialog(Activity mContext, int titles, int contents, DialogClickListener listenr) {
        // No button texts are passed, so the cancel button is hidden and the OK button keeps the
        // layout's label.
        showMsgDialog(mContext, mContext.getString(titles), mContext.getString(contents), null, null, listenr);
    }

    public static void showMsgDialog(Activity mContext, int title, DialogClickListener listenr) {
        showMsgDialog(mContext, mContext.getString(title), listenr);
    }

    public static void showMsgDialog(Activity mContext, String content, DialogClickListener listenr) {
        showMsgDialog(mContext, null, content, null, null, listenr);
    }

    public static void showMsgDialog(Activity mContext, int title, int content, int cancleBtn, DialogClickListener listenr) {
        // The single button string is passed as okStr with no cancel text, so only the OK button
        // shows, carrying that text.
        showMsgDialog(mContext, mContext.getString(title), mContext.getString(content), null, mContext.getString(cancleBtn), listenr);
    }

    public static void showMsgDialog(Activity mContext, int title, int content, int cancleBtn, int okBtn, DialogClickListener listenr) {
        showMsgDialog(mContext, mContext.getString(title), mContext.getString(content), mContext.getString(cancleBtn), mContext.getString(okBtn), listenr);
    }

    public static void showMsgDialog(final Activity mContext, String title, String msg, String cancleStr, String okStr, final DialogClickListener listenr) {
        if (mContext.isFinishing()) return;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View inflate = inflater.inflate(R.layout.dialog_message, null);
        final CustomDialog builder = new CustomDialog(mContext);
        builder.setContentView(inflate);
        TextView dialog_title = inflate.findViewById(R.id.dialog_title);
        // The title row is made visible only for a non-empty title; otherwise it stays as the
        // layout declares it.
        if (!TextUtils.isEmpty(title)) {
            inflate.findViewById(R.id.dialog_title_layout).setVisibility(View.VISIBLE);
            dialog_title.setText(title);
        }
        TextView dialog_msg = inflate.findViewById(R.id.dialog_msg);
        dialog_msg.setText(msg);
        Button ok_btn = inflate.findViewById(R.id.dialog_ok_btn);
        Button cancel_btn = inflate.findViewById(R.id.dialog_cancel_btn);
        // An empty cancel text hides the cancel button, leaving a one-button dialog; an empty OK
        // text keeps the layout's label.
        if (!TextUtils.isEmpty(cancleStr)) {
            cancel_btn.setText(cancleStr);
        } else {
            cancel_btn.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(okStr)) {
            ok_btn.setText(okStr);
        }
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Swallows the first Back press. Together with setCancelable(false), this means
                // the dialog closes only through its buttons or code.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
        builder.setCancelable(false);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener, dismissing is the listener's job; without one, the click just
                // closes the dialog.
                if (listenr != null) listenr.onPositiveClick(builder);
                else builder.dismiss();
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenr != null) listenr.onNegativeClick(builder);
                else builder.dismiss();
            }
        });
        builder.show();
    }

    public static void showMsgDialogEd(final Activity mContext, String hit, final DialogClickListener listenr) {
        if (mContext.isFinishing()) return;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View inflate = inflater.inflate(R.layout.dialog_message, null);
        TextView dialog_msg = inflate.findViewById(R.id.dialog_msg);
        // Reuses the message layout but swaps the text view for the input field; the title and
        // button labels stay as the layout declares them.
        dialog_msg.setVisibility(View.GONE);
        final EditText editText = inflate.findViewById(R.id.dialog_msg_ed);
        editText.setVisibility(View.VISIBLE);
        editText.setHint(hit);
        Button ok_btn = inflate.findViewById(R.id.dialog_ok_btn);
        Button cancel_btn = inflate.findViewById(R.id.dialog_cancel_btn);
        final AlertDialog builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setView(inflate).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        }).setCancelable(false).create();
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entered text is read at click time and passed along with the dialog; cancel
                // goes to onNegativeClick, as in the plain message dialog.
                if (listenr != null) listenr.onPositiveClickEd(builder, editText.getText().toString());
                else builder.dismiss();
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenr != null) listenr.onNegativeClick(builder);
                else builder.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Implementers receive every callback: onPositiveClick from showMsgDialog, onPositiveClickEd
     * from showMsgDialogEd, and onNegativeClick from both. Each receives the dialog so it can
     * dismiss it.
     */
    public interface DialogClickListener {
        void onPositiveClick(Dialog dialog);

        void onPositiveClickEd(Dialog dialog, String bt);

        void onNegativeClick(Dialog dialog);
    }
}
