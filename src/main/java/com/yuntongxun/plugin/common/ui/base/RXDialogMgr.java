package com.yuntongxun.plugin.common.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.common.dialog.RXAlertDialog;
import com.yuntongxun.plugin.common.common.dialog.RXProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Builds and shows the plug-ins' alert and progress dialogs, and keeps an activity's dialogs so
 * they can be closed with it.
 */
public class RXDialogMgr {

    /** Hears the text of an input dialog; false keeps the dialog open. */
    public interface OnEditDialogClickListener {
        boolean onEditClick(CharSequence text);
    }

    private static final Map<Activity, List<Dialog>> DIALOGS = new WeakHashMap<>();

    public static void putDialog(Activity activity, Dialog dialog) {
        if (activity == null || dialog == null) return;
        List<Dialog> list = DIALOGS.get(activity);
        if (list == null) DIALOGS.put(activity, list = new ArrayList<>());
        list.add(dialog);
    }

    /** Dismisses the dialogs kept for the activity. */
    public static void dismissDialogs(Activity activity) {
        List<Dialog> list = DIALOGS.remove(activity);
        if (list == null) return;
        for (Dialog d : list) {
            if (d.isShowing()) d.dismiss();
        }
    }

    public static RXProgressDialog showProgress(Context context, String message, DialogInterface.OnCancelListener cancel) {
        RXProgressDialog dialog = new RXProgressDialog(context, message, cancel != null, cancel);
        dialog.show();
        return dialog;
    }

    /** A message with only an OK button; cancelable as given. */
    public static RXAlertDialog showDialog(Context context, String title, String message, boolean cancelable) {
        RXAlertDialog dialog = new RXAlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.app_ok, null).setCancelable(cancelable).create();
        dialog.show();
        return dialog;
    }

    public static RXAlertDialog showDialog(Context context, String title, String message,
                                           DialogInterface.OnClickListener ok) {
        return showDialog(context, title, message, ok, null);
    }

    /** A message with OK and, when cancel is given or not, Cancel. */
    public static RXAlertDialog showDialog(Context context, CharSequence title, CharSequence message,
                                           DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        RXAlertDialog dialog = new RXAlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.app_ok, ok).setNegativeButton(R.string.app_cancel, cancel).create();
        dialog.show();
        return dialog;
    }

    public static RXAlertDialog showDialog(Context context, int title, int message,
                                           DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        return showDialog(context, context.getString(title), context.getString(message), ok, cancel);
    }

    /** A message with one button of the given text. */
    public static RXAlertDialog showDialog(Context context, int title, int message, int button,
                                           DialogInterface.OnClickListener ok) {
        RXAlertDialog dialog = new RXAlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(button, ok).create();
        dialog.show();
        return dialog;
    }

    /** A dialog around the given view with OK and Cancel. */
    public static RXAlertDialog showDialog(Context context, String title, View view,
                                           DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        RXAlertDialog dialog = new RXAlertDialog.Builder(context).setTitle(title).setCustomView(view)
                .setPositiveButton(R.string.app_ok, ok).setNegativeButton(R.string.app_cancel, cancel).create();
        dialog.show();
        return dialog;
    }

    /** An input dialog: the text starts as given; OK hands it to the listener. */
    public static RXAlertDialog showDialog(Context context, String title, String text, String hint, boolean singleLine,
                                           final OnEditDialogClickListener listener) {
        final EditText edit = new EditText(context);
        edit.setText(text);
        edit.setHint(hint);
        edit.setSingleLine(singleLine);
        if (singleLine) edit.setInputType(InputType.TYPE_CLASS_TEXT);
        final RXAlertDialog dialog = new RXAlertDialog.Builder(context).setTitle(title).setCustomView(edit)
                .setOkClickDismiss(false)
                .setPositiveButton(R.string.app_ok, null).setNegativeButton(R.string.app_cancel, null).create();
        dialog.show();
        View ok = dialog.findViewById(R.id.ytx_positive_btn);
        if (ok != null) {
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null || listener.onEditClick(edit.getText())) dialog.dismiss();
                }
            });
        }
        return dialog;
    }
}
