package com.yuntongxun.plugin.common.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.common.dialog.RXAlertDialog;
import com.yuntongxun.plugin.common.common.dialog.RXProgressDialog;
import com.yuntongxun.plugin.common.ui.RongXinCompatActivity;

/**
 * Makes the plug-in's dialogs: confirmations (ok and cancel), notices, an input dialog and the
 * "working..." box. A dialog made on a plug-in screen is handed to that screen, which closes it
 * when the screen goes away. The confirmation forms are returned unshown.
 */
public class RXDialogMgr {

    /** The ok of an input dialog, with what was typed; true when the dialog may close. */
    public interface OnEditDialogClickListener {
        boolean onEditClick(CharSequence text);
    }

    /** Hands a dialog to the plug-in screen it belongs to. */
    public static void putDialog(Context context, Dialog dialog) {
        if (context instanceof RongXinCompatActivity && dialog != null) {
            ((RongXinCompatActivity) context).addDialog(dialog);
        }
    }

    private static boolean canShow(Context context) {
        return context != null && !(context instanceof Activity && ((Activity) context).isFinishing());
    }

    /** A confirmation with ok (positive) and, when a cancel listener or any message is given, cancel. */
    public static RXAlertDialog showDialog(Context context, String title, String message,
                                           DialogInterface.OnClickListener positive,
                                           DialogInterface.OnClickListener negative) {
        if (!canShow(context)) {
            return null;
        }
        RXAlertDialog dialog = new RXAlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.app_ok, positive)
                .setNegativeButton(R.string.app_cancel, negative)
                .create();
        putDialog(context, dialog);
        return dialog;
    }

    public static RXAlertDialog showDialog(Context context, int titleRes, int messageRes,
                                           DialogInterface.OnClickListener positive,
                                           DialogInterface.OnClickListener negative) {
        return showDialog(context, context.getString(titleRes), context.getString(messageRes), positive, negative);
    }

    /** A notice with one button. */
    public static RXAlertDialog showDialog(Context context, int titleRes, int messageRes, int okRes,
                                           DialogInterface.OnClickListener ok) {
        if (!canShow(context)) {
            return null;
        }
        RXAlertDialog dialog = new RXAlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(okRes, ok)
                .create();
        putDialog(context, dialog);
        return dialog;
    }

    /** A notice with an ok button, shown at once; cancelable tells whether back or a tap outside closes it. */
    public static RXAlertDialog showDialog(Context context, String title, String message, boolean cancelable) {
        if (!canShow(context)) {
            return null;
        }
        RXAlertDialog dialog = new RXAlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.app_ok, null)
                .setCancelable(cancelable)
                .create();
        putDialog(context, dialog);
        dialog.show();
        return dialog;
    }

    /** A confirmation around a view of the caller's, shown at once. */
    public static RXAlertDialog showDialog(Context context, String title, View view,
                                           DialogInterface.OnClickListener positive) {
        if (!canShow(context)) {
            return null;
        }
        RXAlertDialog dialog = new RXAlertDialog.Builder(context)
                .setTitle(title)
                .setCustomView(view)
                .setPositiveButton(R.string.app_ok, positive)
                .setNegativeButton(R.string.app_cancel, null)
                .create();
        putDialog(context, dialog);
        dialog.show();
        return dialog;
    }

    /** An input dialog holding the current value, shown at once; ok hands the text to the listener. */
    public static RXAlertDialog showDialog(Context context, String title, final String value, String hint,
                                           boolean cancelable, final OnEditDialogClickListener listener) {
        if (!canShow(context)) {
            return null;
        }
        final RXAlertDialog[] holder = new RXAlertDialog[1];
        RXAlertDialog dialog = new RXAlertDialog.Builder(context)
                .setTitle(title)
                .setHint(TextUtils.isEmpty(hint) ? " " : hint)
                .setOkClickDismiss(false)
                .setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener == null || listener.onEditClick(holder[0].getText())) {
                            d.dismiss();
                        }
                    }
                })
                .setNegativeButton(R.string.app_cancel, null)
                .setCancelable(cancelable)
                .create();
        holder[0] = dialog;
        putDialog(context, dialog);
        dialog.show();
        EditText edit = dialog.findViewById(R.id.ytx_dialog_et);
        if (edit != null && value != null) {
            edit.setText(value);
            edit.setSelection(value.length());
        }
        return dialog;
    }

    /** The "working..." box with the message, shown at once. */
    public static RXProgressDialog showProgress(Context context, String message,
                                                DialogInterface.OnCancelListener cancelListener) {
        RXProgressDialog dialog = new RXProgressDialog(context);
        dialog.setMessage(message);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
