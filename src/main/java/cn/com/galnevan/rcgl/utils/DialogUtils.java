/*
 * Shows a non-cancelable progress dialog and later dismisses it; the caller keeps the dialog
 * returned by showProgress and passes it to closeProgress.
 */
package cn.com.galnevan.rcgl.utils;

import android.app.Activity;
import android.app.ProgressDialog;

public class DialogUtils {

    private DialogUtils() {
    }

    public static ProgressDialog showProgress(Activity activity, String message) {
        ProgressDialog pd = new ProgressDialog(activity);
        pd.setTitle("");
        pd.setIndeterminate(false);
        // The user cannot dismiss it, so it stays until closeProgress runs.
        pd.setCancelable(false);
        pd.setOnCancelListener(null);
        pd.setMessage(message);
        pd.show();
        return pd;
    }

    public static void closeProgress(ProgressDialog progressDialog) {
        // A null dialog is ignored.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
