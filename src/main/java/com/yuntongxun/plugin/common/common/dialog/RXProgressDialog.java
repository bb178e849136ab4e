package com.yuntongxun.plugin.common.common.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The plug-ins' waiting dialog: a spinner with a message.
 */
public class RXProgressDialog extends ProgressDialog {

    public RXProgressDialog(Context context) {
        this(context, null, true, null);
    }

    public RXProgressDialog(Context context, String message, boolean cancelable, DialogInterface.OnCancelListener cancel) {
        super(context);
        setMessage(message);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        setOnCancelListener(cancel);
    }
}
