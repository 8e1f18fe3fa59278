/*
 * Dialog that uses the ProgressDialog style unless another theme is given, and whose window is
 * centered on screen.
 */
package com.lanvano.health.android3.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.lanvano.health.android3.R;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        this(context, R.style.ProgressDialog);
    }

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Setting gravity on the window's attribute object places the dialog in the middle.
        getWindow().getAttributes().gravity = Gravity.CENTER;
    }
}
