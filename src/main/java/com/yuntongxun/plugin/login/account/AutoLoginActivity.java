/*
 * Handles an outside sign-in request: it reads a user name, password and caller package from the
 * launching intent's data URI, checks them, and asks LoginPresenter to log in. On success it
 * broadcasts, within this app's package, a request to download the enterprise contact directory
 * and then runs the presenter's launcher action. The download result comes back through the two
 * receiver actions, which show a toast and close the activity. A failed check or a failed login
 * shows a one-button alert whose OK button finishes the activity, and any other launch action
 * finishes at once.
 */
package com.yuntongxun.plugin.login.account;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.yuntongxun.plugin.common.CASIntent;
import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.dialog.RXAlertDialog;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.common.ui.SuperPresenterActivity;
import com.yuntongxun.plugin.greendao3.dao.logindao.bean.RXClientInfo;
import com.yuntongxun.plugin.greendao3.dao.logindao.bean.RXVoipUserInfo;
import com.yuntongxun.plugin.login.net.model.ClientAuthMult;
import com.yuntongxun.plugin.login.presenter.LoginPresenter;
import com.yuntongxun.plugin.login.viewinterface.ILoginView;

import java.util.List;

public class AutoLoginActivity extends SuperPresenterActivity<ILoginView, LoginPresenter> implements ILoginView {

    /**
     * Filled only from the URI query parameters, so each stays null when the URI or that parameter
     * is absent.
     */
    private String username, password, packageName;

    @Override
    public int getLayoutId() {
        return R.layout.activity_auto_login;
    }

    private Dialog mPdialog = null;
    private RXAlertDialog mAlertDialog = null;

    private void showDialog(String message) {
        // The alert is built once, on first use; later calls show that same dialog, so the text
        // shown is the message from the first call.
        if (mAlertDialog == null) {
            mAlertDialog = new RXAlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).create();
        }
        mAlertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.login_autologin);
        Intent intent = getIntent();
        // Only this intent action starts the sign-in flow; any other action falls through to
        // finish().
        if ("com.yuntongxun.rongxin.ACTION_OAUTH".equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                username = uri.getQueryParameter("userName");
                password = uri.getQueryParameter("password");
                packageName = uri.getQueryParameter("packageName");
                // The caller's package is recorded in the application context only when one was
                // given.
                if (!TextUtils.isEmpty(packageName)) {
                    RongXinApplicationContext.setOtherApp(packageName);
                }
            }

            if (!TextUtil.isEmpty(null)) {
                Intent toLauncher = new Intent();
                toLauncher.setClassName(this, "com.yuntongxun.pluginexample.ui.LauncherActivity");
                toLauncher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(toLauncher);
                finish();
                return;
            }

            // Checks run in this order and the first failure stops the flow; for example, a URI
            // that carries userName and password but no packageName shows the source-error alert
            // and never starts a login.
            if (TextUtils.isEmpty(packageName)) {
                showDialog("来源错误");
                return;
            }
            if (TextUtil.isEmpty(username)) {
                showDialog("请输入正确的用户名!");
                return;
            }
            if (TextUtil.isEmpty(password)) {
                showDialog("请输入密码!");
                return;
            }
            // The progress dialog is shown before the request; onLoginSuccess and onLoginFailed
            // both close it with dismissDialog.
            showPostingDialog(R.string.login_posting);
            // The URI credentials go in as the user name and password arguments with the LoginType
            // purpose; the other string arguments are empty.
            mPresenter.login("", null, false, com.yuntongxun.plugin.login.common.LoginCheckUtils.PurposeType.LoginType, username, password, "", "");
        } else {
            finish();
        }
    }

    @Override
    public LoginPresenter getPresenter() {
        if (mPresenter == null) {
            return new LoginPresenter();
        }
        return mPresenter;
    }

    @Override
    protected String[] getReceiverAction() {
        // Only these two broadcasts reach onHandleReceiver; they report the result of the
        // directory download started in onLoginSuccess.
        return new String[]{CASIntent.DOWNLOAD_ENTERPRISE_SUCCESS, CASIntent.DOWNLOAD_ENTERPRISE_FAILURE};
    }

    @Override
    protected void onHandleReceiver(Context context, Intent intent) {
        super.onHandleReceiver(context, intent);
        // A null intent or an intent with no action is ignored.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        // Success and failure are handled the same way, dismissing the progress dialog, showing a
        // toast and finishing; only the toast text differs.
        if (intent.getAction().equals(CASIntent.DOWNLOAD_ENTERPRISE_SUCCESS)) {
            if (mPdialog != null && mPdialog.isShowing()) {
                mPdialog.dismiss();
            }
            ToastUtil.showMessage("下载企业通讯录成功");
            finish();
        } else if (intent.getAction().equals(CASIntent.DOWNLOAD_ENTERPRISE_FAILURE)) {
            if (mPdialog != null && mPdialog.isShowing()) {
                mPdialog.dismiss();
            }
            ToastUtil.showMessage("下载企业通讯录失败");
            finish();
        }
    }

    /**
     * These ILoginView callbacks for verification codes, environment config and the
     * multi-enterprise choice do nothing in this activity.
     */
    @Override
    public void getVerifyCodeSuccess() {

    }

    @Override
    public void showLoginImage(RXVoipUserInfo userInfo) {

    }

    @Override
    public void getVerifyCodeFailed(String code, String error) {

    }

    @Override
    public void onEnvironmentConfigFailed(String code, String error) {

    }

    @Override
    public void onEnvironmentConfigSuccess() {

    }

    @Override
    public void onLoginMultiEnterprise(List<ClientAuthMult> voipUserInfoList) {

    }

    @Override
    public void onLoginSuccess(RXClientInfo rxClientInfo) {
        dismissDialog();
        // setPackage limits the broadcast to receivers in this app's own package; its result
        // returns as one of the receiver actions.
        Intent downloadIntent = new Intent("com.yuntongxun.action.intent.downloadenterprise");
        downloadIntent.setData(Uri.parse("download://com.yuntongxun.plugin.contacts/contacts?internal=true"));
        downloadIntent.setPackage(getPackageName());
        sendBroadcast(downloadIntent);

        // Runs after the broadcast is sent, so the launcher action starts while the download is
        // still running.
        mPresenter.doLauncherAction(this);
    }

    @Override
    public void onLoginFailed(String code, String message) {
        // The same wrong-credentials alert is shown whatever code and message the presenter
        // reports.
        dismissDialog();
        if (mPdialog != null && mPdialog.isShowing()) {
            mPdialog.dismiss();
        }

        showDialog("用户名或者密码不正确!");
    }
}
