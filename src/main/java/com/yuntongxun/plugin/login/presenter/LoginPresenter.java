/*
 * Drives sign-in in up to two passes. When a license key is given and lookup is requested, it
 * first fetches an environment config, stores the first app server address in shared preferences
 * and reloads the base address. It then calls login again with no key and lookup off, so that
 * second pass goes straight to client authentication. Authentication replies go to the LoginModel,
 * which reports to the view, and failures at either stage reach the view as a code and message.
 * Every view call is guarded, because mView can be null by the time a network reply arrives.
 */
package com.yuntongxun.plugin.login.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.utils.ECPreferenceSettings;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.common.presentercore.presenter.BasePresenter;
import com.yuntongxun.plugin.login.common.LoginCheckUtils;
import com.yuntongxun.plugin.login.model.LoginModel;
import com.yuntongxun.plugin.login.net.UserRequestUtils;
import com.yuntongxun.plugin.login.net.model.GetEnvironmentConfigResp;
import com.yuntongxun.plugin.login.viewinterface.ILoginView;
import com.yuntongxun.plugin.okhttp.SimpleCallBack;
import com.yuntongxun.plugin.okhttp.pbsbase.ResponseHead;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登录
 */
public class LoginPresenter extends BasePresenter<ILoginView> {

    private static final String TAG = ".LoginPresenter";

    /**
     * Created in the constructor, so it is non-null for the presenter's whole life. It parses the
     * authentication reply and runs the launcher action.
     */
    private LoginModel mLoginModel;

    public LoginPresenter() {
        mLoginModel = new LoginModel();
    }

    /**
     * imgKey and imgCode pass unchanged into client authentication. licenseKey matters only when
     * isExecuteGetUrl is true.
     */
    public void login(final String companyId, String licenseKey, boolean isExecuteGetUrl, final LoginCheckUtils.PurposeType purposeType,
                      final String account, final String password, String imgKey, String imgCode) {
        LogUtil.d(TAG, "[login] licenseKey:" + (TextUtils.isEmpty(licenseKey) ? licenseKey : "***") + ",checkLicenseKey:" + isExecuteGetUrl);
        // Both conditions are needed. An empty key, or isExecuteGetUrl false, skips the config
        // lookup and authenticates at once.
        if (!TextUtils.isEmpty(licenseKey) && isExecuteGetUrl) { // forward url
            UserRequestUtils.getEnvironmentConfig(licenseKey, new SimpleCallBack<GetEnvironmentConfigResp>() {
                @Override
                public void onGetResult(ResponseHead responseHead, GetEnvironmentConfigResp getEnvironmentConfigResp) {
                    if ("000000".equals(responseHead.getStatusCode())) {
                        // Only the first entry of the app server list is used.
                        String apiIp = getEnvironmentConfigResp.getAppServer().get(0);
                        // save ip
                        AppMgr.getSharePreferenceEditor().putString(ECPreferenceSettings.SETTINGS_SERVERIP.getId(), apiIp).apply();
                        // Reads the base address after the preference write, so the save has to
                        // happen first.
                        RXConfig.initBaseIp();
                        if (mView != null) {
                            mView.onEnvironmentConfigSuccess();
                        }
                        // 直接进行登录
                        LoginPresenter.this.login(companyId, null, false, purposeType, account, password, imgKey, imgCode);
                    } else {
                        if (mView != null) {
                            mView.onEnvironmentConfigFailed(responseHead.getStatusCode(), responseHead.getStatusMsg());
                        }
                    }
                }

                @Override
                protected void onFail(Throwable ex) {
                    super.onFail(ex);
                    if (mView != null) {
                        // A transport failure is reported as code -1 with the generic server error
                        // text, not as a server status code.
                        mView.onEnvironmentConfigFailed("-1",
                                RongXinApplicationContext.getContext().getString(R.string.errormsg_server));
                    }
                }
            });
        } else {
            UserRequestUtils.doClientAuth(companyId, account, purposeType, imgKey, imgCode, null, password, new Callback<JSONObject>() {
                @Override
                public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                    // A null response returns without notifying the view.
                    if (response == null) {
                        // TODO 原始数据空 异常
                        return;
                    }
                    JSONObject result = response.body();
                    if (result != null) {
                        // The model receives the raw JSON text along with the view and purpose,
                        // and decides which view callback to fire.
                        mLoginModel.handerClientAuthResult(account, result.toString(), mView, purposeType);
                    } else {
                        if (mView != null) {
                            mView.onLoginFailed("-2", "client account exception");
                        }
                    }
                }

                @Override
                public void onFailure(Call<JSONObject> call, Throwable t) {
                    // A network failure shows a toast and also reports -2 with the same message as
                    // an empty body, so the view sees both cases alike.
                    ToastUtil.showMessage(RongXinApplicationContext.getContext().getString(R.string.errormsg_server));
                    // 提示网络异常 或者服务器异常
                    if (mView != null) {
                        mView.onLoginFailed("-2", "client account exception");
                    }

                }
            });
        }
    }

    /**
     * Delegates entirely to the model, passing the caller's context through.
     */
    public void doLauncherAction(Context mContext) {
        mLoginModel.doLauncherAction(mContext);
    }
}
