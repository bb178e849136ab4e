package cn.com.galnevan.EnterpriseHall.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The hall's message, confirm and loading dialogs (one of each shown at a time). An alert has only an
 * OK button; a confirm, or a message with a listener, has OK and Cancel.
 */
public class ConfirmDialog {

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

    private static ConfirmDialog instance;

    public Dialog dialog;
    public ProgressDialog loadingDialog;

    public static synchronized ConfirmDialog getInstance() {
        if (instance == null) {
            instance = new ConfirmDialog();
        }
        return instance;
    }

    private void show(Context context, String message, final ConfirmListener listener, boolean withCancel) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        dismissLoading();
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) listener.onConfirm();
                    }
                });
        if (withCancel) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (listener != null) listener.onCancel();
                }
            });
        }
        dialog = builder.create();
        dialog.show();
    }

    public void showAlert(Context context, String message, ConfirmListener listener) {
        show(context, message, listener, false);
    }

    public void showConfirm(Context context, String message, ConfirmListener listener) {
        show(context, message, listener, true);
    }

    public void showDialog(Context context, String message, ConfirmListener listener) {
        show(context, message, listener, listener != null);
    }

    public void showMessage(Context context, String message, ConfirmListener listener) {
        show(context, message, listener, listener != null);
    }

    public void showLoading(Context context) {
        showLoading(context, null);
    }

    public void showLoading(Context context, String message) {
        dismissLoading();
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setCanceledOnTouchOutside(false);
        if (message != null) {
            loadingDialog.setMessage(message);
        }
        loadingDialog.show();
    }

    public void showProgress(Context context, String message) {
        showLoading(context, message);
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception ignored) {
            }
            loadingDialog = null;
        }
    }
}
