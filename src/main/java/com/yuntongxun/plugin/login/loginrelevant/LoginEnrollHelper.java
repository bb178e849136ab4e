/*
 * Sends the client authentication request and turns its reply into local state. login posts the
 * credentials, and the JSON reply goes to handerClientAuthResult. On status "000000" it stores the
 * account, server addresses and config values, then reports success. On "900369" it lets the user
 * pick one of several businesses sharing the phone number. Otherwise it shows the server message
 * and reports failure. Results reach the caller only through the ILoginState set on the singleton,
 * so setILoginState must be called before login for callbacks to arrive.
 */
package com.yuntongxun.plugin.login.loginrelevant;

import android.content.Context;
import android.text.TextUtils;
import android.view.MenuItem;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.menu.ActionMenu;
import com.yuntongxun.plugin.common.common.utils.ECPreferenceSettings;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.greendao3.dao.logindao.DBRXClientInfoTools;
import com.yuntongxun.plugin.greendao3.dao.logindao.bean.RXClientInfo;
import com.yuntongxun.plugin.greendao3.helper.DaoHelper;
import com.yuntongxun.plugin.login.common.ListMenuFactory;
import com.yuntongxun.plugin.login.common.LoginCheckUtils;
import com.yuntongxun.plugin.login.net.UserRequestUtils;
import com.yuntongxun.plugin.login.net.model.ClientAuthMult;

import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginEnrollHelper implements IBaseOperation {
    /**
     * Context captured by the first getInstance call and reused for the business menu. Contexts
     * passed to later calls are ignored until clearConfig drops the instance.
     */
    private Context context;
    private ILoginState iLoginState;
    private static volatile LoginEnrollHelper loginEnrollHelper = null;
    private LoginEnrollHelper(Context context) {
        this.context = context;
    }
    /**
     * Double-checked singleton. Only the context of the call that creates the instance is kept.
     */
    public static LoginEnrollHelper getInstance(Context context) {
        if (loginEnrollHelper == null) {
            synchronized (LoginEnrollHelper.class) {
                if (loginEnrollHelper == null) {
                    loginEnrollHelper = new LoginEnrollHelper(context);
                }
            }
        }
        return loginEnrollHelper;
    }
    /**
     * 登录
     * @param appKey
     * @param purposeType
     * @param account
     * @param password
     * @param verifyCode
     * @param imgCode
     */
    public void login(final String appKey, final LoginCheckUtils.PurposeType purposeType,
                      final String account, final String password,
                      final String verifyCode, final String imgCode) {
        //请求登录接口
        UserRequestUtils.doClientAuth(appKey, account, purposeType, verifyCode,
                imgCode, null, password, new Callback<JSONObject>() { //登录
                    @Override
                    public void onResponse(Call call, Response response) {
                        // A null response is dropped with no callback at all, while a null body
                        // reports failure code "-2".
                        if (response == null) return;
                        Object result = response.body();
                        if (result != null) {
                            // The body is turned back into a string here and parsed again with
                            // fastjson in handerClientAuthResult.
                            handerClientAuthResult(account, result.toString(), iLoginState,purposeType);
                        } else if (iLoginState != null) {
                            iLoginState.onLoginFailed("-2", "client account exception");
                        }
                    }
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // A network failure shows a server error toast and reports the same "-2"
                        // code as an empty body.
                        ToastUtil.showMessage(RongXinApplicationContext.getContext().getString(R.string.errormsg_server));
                        if (iLoginState != null) {
                            iLoginState.onLoginFailed("-2", "client account exception");
                        }
                    }
                });
    }




    /**
     * Reads Response.head.statusCode and statusMsg and Response.body from the reply. Empty JSON
     * returns without any callback.
     */
    private void handerClientAuthResult(String loginAccount,String json, ILoginState iLoginState, LoginCheckUtils.PurposeType purposeType) {
        if (TextUtils.isEmpty(json)) return;
        JSONObject fjson = JSON.parseObject(json);
        JSONObject result = fjson.getJSONObject("Response");
        JSONObject head = result.getJSONObject("head");
        JSONObject body = result.getJSONObject("body");
        String state = head.getString("statusCode");
        String msg = head.getString("statusMsg");
        if (!TextUtil.isEmpty(state) && state.equals("000000")) {//登录成功
            // For password retrieval, a success status reports success with a null profile and
            // stores nothing.
            if (purposeType!=null&&purposeType.equals(LoginCheckUtils.PurposeType.PwdRetrieval)){
                if (iLoginState != null) {
                    iLoginState.onLoginSuccess(null);
                }
                return;
            }
            //解析登录返回的数据
            RXClientInfo parsedClientInfo = JSON.parseObject(body.toJSONString(), RXClientInfo.class);
            // The login account is remembered as history. saveAccount then sets server addresses,
            // the app user, login state and the database row, and saveConfMap adds the feature
            // URLs.
            AppMgr.setHistoryAccount(loginAccount);
            //保存用户信息
            saveAccount(parsedClientInfo);
            //保存配置
            saveConfMap(parsedClientInfo);
            //条件成立则证明登录成功
            if (iLoginState != null) {
                iLoginState.onLoginSuccess(parsedClientInfo);
            }
        } else if (!TextUtil.isEmpty(state) && state.equals("900369")) {//存在多个同手机号
            ToastUtil.showMessage(msg);
            // compInfoList holds one entry per business. An empty or missing-entry list returns
            // without a menu or callback, after the toast has already shown.
            List<ClientAuthMult> array = JSON.parseArray(body.getJSONArray("compInfoList").toJSONString(), ClientAuthMult.class);
            if (array == null || array.size() <= 0) {
                return;
            }
            // The chosen index maps straight back into array because items were added with their
            // list index as id. The caller receives that business's company id.
            ListMenuFactory.showBusinessMenu(context, array, new ActionMenu.OnActionMenuItemSelectedListener() {
                @Override
                public void OnActionMenuSelected(MenuItem item, int which) {
                    ClientAuthMult clientAuthMult = array.get(which);
                    if (iLoginState != null) {
                        iLoginState.onMoreEnterpriseLogin(clientAuthMult.getCompId());
                    }
                }
            });
        } else {
            if ("900363".equals(state)) {
                ToastUtil.showMessage(msg);
            } else {
                ToastUtil.showMessage(msg);
            }
            // Any other status, including a null or empty one, shows the server message and passes
            // status and message to onLoginFailed.
            if (iLoginState != null) {
                iLoginState.onLoginFailed(state, msg);
            }
        }
    }




    /**
     * 以下是登录实体类，存储在数据库
     * 保存用户信息
     * 保存到数据库
     */
    private long saveAccount(RXClientInfo clientInfo) {
        // Returns the database insert result, or -1 with a toast when the body parsed to no
        // profile.
        if (null == clientInfo) {
            ToastUtil.showMessage("账号异常");
            return -1;
        }
        LogUtil.d("saveAccount " + clientInfo.toString());

        //初始化地址
        UserRequestUtils.initURLConfig(clientInfo.getConnector(),
                clientInfo.getLvs(), clientInfo.getFileserver());
        //记录账户信息
        AppMgr.setAppUser(clientInfo.getAccount(), clientInfo.getClientPwd(),
                clientInfo.getOaAccount(),
                clientInfo.getUsername(),clientInfo.getAccount());
        //记录登录状态
        AppMgr.savePreference(ECPreferenceSettings.SETTINGS_REGIST_ISACTIVE, true);
        // The connector, LVS and file server lists are stored as JSON array strings, both on the
        // profile and in RXConfig under config_* keys, next to the REST host, app id and token.
        clientInfo.setConnectorStrs(new JSONArray(clientInfo.getConnector()).toString());
        clientInfo.setLvsStrs(new JSONArray(clientInfo.getLvs()).toString());
        clientInfo.setFileserverStrs(new JSONArray(clientInfo.getFileserver()).toString());
        RXConfig.setConfig("config_connector", clientInfo.getConnectorStrs());
        RXConfig.setConfig("config_lvs", clientInfo.getLvsStrs());
        RXConfig.setConfig("config_fileserver", clientInfo.getFileserverStrs());
        RXConfig.setConfig("config_rest_host", clientInfo.getRestHost());
        RXConfig.setConfig("config_appid", clientInfo.getAppid());
        RXConfig.setConfig("config_apptoken", clientInfo.getApptoken());
        clientInfo.initPluginUser();
        // The DAO is initialised just before the insert, after AppMgr already holds the new user.
        DaoHelper.initDAO(RongXinApplicationContext.getContext());
        return DBRXClientInfoTools.getInstance().insert(clientInfo, true);

    }

    /**
     * Drops the singleton, so the next getInstance builds a fresh helper with a new context. The
     * listener set on the old instance is lost with it.
     */
    @Override
    public void clearConfig() {
        if (loginEnrollHelper != null) {
            loginEnrollHelper = null;
        }
    }
    /**
     * Copies feature service URLs and settings from confMap into RXConfig, then calls initBaseIp.
     * A missing confMap leaves earlier values in place.
     */
    private void saveConfMap(RXClientInfo parsedClientInfo) {
        RXClientInfo.ConfMapBean confMapBean = parsedClientInfo.getConfMap();
        if (null != confMapBean) {
            RXConfig.setConfig("config_circle_ip", confMapBean.getClientAuthResp_friendGroup_Url());
            RXConfig.setConfig("config_red_packet_ip", confMapBean.getClientAuthResp_redPacket_Url());
            RXConfig.setConfig("config_wbss_ip", confMapBean.getClientAuthResp_coo_Url());
            RXConfig.setConfig("config_wbss_app_id", confMapBean.getClientAuthResp_cooAppId());
            RXConfig.setConfig("config_approve_id", confMapBean.getClientAuthResp_Approval_Url());
            RXConfig.setConfig("config_conf_dial_regex", confMapBean.getClientAuthResp_confNum_regex());
            RXConfig.initBaseIp();
        }
    }

    /**
     * Replaces any previous listener. Null is allowed and silences all callbacks.
     */
    public void setILoginState(ILoginState iLoginState) {
        this.iLoginState = iLoginState;
    }

    /**
     * onLoginFailed receives the server status, or "-2" for transport and empty-body errors.
     * onLoginSuccess receives null for password retrieval.
     */
    public interface ILoginState {
        void onLoginSuccess(RXClientInfo parsedClientInfo);
        void onLoginFailed(String errorCode, String msg);
        void onMoreEnterpriseLogin(String compId);
    }
}
