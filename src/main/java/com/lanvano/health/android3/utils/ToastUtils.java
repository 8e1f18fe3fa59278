/*
 * Shows custom toasts built from the layout_toast view, with an icon and a line of text centered
 * on screen. The public show methods drop a null context and, for text, an empty message, then
 * pick the failure icon (only showSuccShort picks the success icon) and a duration. They all
 * funnel into the toastMessage overloads: the int forms turn a string resource id into text, and
 * the four-argument String form inflates the view and shows a new Toast each call.
 */
package com.lanvano.health.android3.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvano.health.android3.R;

public class ToastUtils{

    private static Toast myToast;

    /**
     * Throwing here makes even a reflective construction fail, so the class is used only through
     * its static methods.
     */
    private ToastUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * A null context, or null or empty text, returns silently with no toast; otherwise the failure
     * icon shows for the short duration.
     */
    public static void showShort(Context context, CharSequence message) {
        if (context == null) {
            return;
        }

        if (TextUtils.isEmpty(message))
            return;
        toastMessage(context, message.toString(), R.mipmap.ic_conn_fail, Toast.LENGTH_SHORT);
    }

    /**
     * The int is a string resource id resolved later by getString; there is no emptiness check, so
     * an invalid id throws Resources.NotFoundException.
     */
    public static void showShort(Context context, int message) {
        if (context == null) {
            return;
        }
        toastMessage(context, message, R.mipmap.ic_conn_fail, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, CharSequence message) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(message))
            return;

        toastMessage(context, message.toString(), R.mipmap.ic_conn_fail, Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, int message) {
        if (context == null) {
            return;
        }
        toastMessage(context, message, R.mipmap.ic_conn_fail, Toast.LENGTH_LONG);
    }

    /**
     * The duration goes straight to Toast.setDuration, which expects Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public static void show(Context context, CharSequence message, int duration) {
        if (context == null) {
            return;
        }

        if (TextUtils.isEmpty(message))
            return;

        toastMessage(context, message.toString(), R.mipmap.ic_conn_fail, duration);
    }

    public static void show(Context context, int message, int duration) {
        if (context == null) {
            return;
        }

        toastMessage(context, message, R.mipmap.ic_conn_fail, duration);
    }


    /**
     * This is the one entry point that uses the success icon.
     */
    public static void showSuccShort(Context context, int message) {
        if (context == null) {
            return;
        }

        toastMessage(context, message, R.mipmap.ic_conn_succ, Toast.LENGTH_SHORT);
    }


    public static void cancelToast(){
        if (myToast!=null){
            myToast.cancel();
        }
        myToast=null;
    }
    /**
     * These overloads call context.getResources() directly, so unlike the show methods a null
     * context throws here.
     */
    public static void toastMessage(Context context, int msg,  int imageId) {
        toastMessage(context, context.getResources().getString(msg), imageId);
    }

    public static void toastMessage(Context context, String msg,  int imageId) {
        toastMessage(context, msg, imageId, Toast.LENGTH_SHORT);
    }

    public static void toastMessage(Context context, int msg,  int imageId, int duration) {
        toastMessage(context, context.getResources().getString(msg), imageId, duration);
    }

    public static void toastMessage(Context context, String msg, int imageId, int duration) {
        // A fresh view is inflated on each call, so toasts never share widgets; with a null root
        // the layout's own root layout_ attributes are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_toast, null);
        ImageView image = (ImageView) view.findViewById(R.id.icon);
        image.setImageResource(imageId);
        TextView conn_state = (TextView) view.findViewById(R.id.conn_state);
        conn_state.setText(msg);
        Toast toast = new Toast(context);
        // The offsets are in pixels and move the toast 12 right and 20 down from the exact center.
        toast.setGravity(Gravity.CENTER, 12, 20);
        toast.setDuration(duration);
        toast.setView(view);
        toast.show();
    }
}
