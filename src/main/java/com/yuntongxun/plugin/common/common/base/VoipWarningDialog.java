/*
 * Shows a warning text in an alert dialog hosted by an otherwise empty activity, with a button
 * that calls SettingsCompat.manageDrawOverlays. showWarningDialog starts the activity with the
 * text as an extra. onCreate and onNewIntent both run init, which reads that extra and builds and
 * shows the dialog. The single dialog reference is dismissed before a rebuild and on destroy.
 * Cancelling or confirming the dialog finishes the activity.
 */
package com.yuntongxun.plugin.common.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.common.SettingsCompat;
import com.yuntongxun.plugin.common.common.dialog.RXAlertDialog;
import com.yuntongxun.plugin.common.common.utils.LogUtil;

public class VoipWarningDialog extends Activity {

    public static final String TAG = "RongXin.VoipWarningDialog";
    private RXAlertDialog mAlertDialog;

    private void init() {
        // With no intent or no extras the method returns before building anything, so the activity
        // stays open with no dialog shown.
        if (getIntent() == null) {
            LogUtil.e(TAG, "Intent is null");
            return;
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            LogUtil.e(TAG, "invalid params");
            return;
        }

        RXAlertDialog.Builder mBuilder = new RXAlertDialog.Builder(VoipWarningDialog.this);
        mBuilder.setTitle(R.string.voip_warning_dialog_tips_title);
        // The key must match the one written in showWarningDialog; a missing key gives a null
        // message.
        mBuilder.setMessage(bundle.getString("warning_content"));
        // Back or any other cancel finishes the activity so it is not left behind once the dialog
        // is gone.
        mBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        mBuilder.setNegativeButton(R.string.app_cancel,null);

        mBuilder.setPositiveButton(R.string.voip_open_small_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SettingsCompat.manageDrawOverlays(VoipWarningDialog.this);
                finish();
            }
        });
        mAlertDialog = mBuilder.create();
        // Touches outside the dialog do not cancel it, so only the buttons or back close it.
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
    }

    public static void showWarningDialog(Context context) {
        Intent warningIntent = new Intent(context, VoipWarningDialog.class);
        warningIntent.putExtra("warning_content", context.getString(R.string.voip_warning_dialog_tips));
        // NEW_TASK lets a non-Activity context such as a service start this activity; SINGLE_TOP
        // routes a repeat call to onNewIntent when the activity is already on top.
        warningIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(warningIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // init reads getIntent(), so the new intent must be stored first or the old extras would
        // be shown again.
        setIntent(intent);
        // Dismiss the current dialog so the rebuilt one does not stack over it.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        init();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving its activity window.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        super.onDestroy();
    }
}
