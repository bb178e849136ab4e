/*
 * Turns a client-auth JSON reply into login results. For status 000000 it stores the returned
 * client record and its server addresses in preferences, config and the local database, then tells
 * an ILoginBase listener. Status 900369 produces an enterprise list, and any other status is
 * reported as a failure. saveAccount also sets the app user and the connection addresses.
 * saveConfMap writes the optional per-service URLs, and doLauncherAction opens the configured next
 * screen.
 */
package com.yuntongxun.plugin.login.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.utils.ECPreferenceSettings;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.greendao3.dao.logindao.DBRXClientInfoTools;
import com.yuntongxun.plugin.greendao3.dao.logindao.bean.RXClientInfo;
import com.yuntongxun.plugin.greendao3.helper.DaoHelper;
import com.yuntongxun.plugin.login.common.LoginCheckUtils;
import com.yuntongxun.plugin.login.loginconfig.LoginConfig;
import com.yuntongxun.plugin.login.net.UserRequestUtils;
import com.yuntongxun.plugin.login.net.model.ClientAuthMult;
import com.yuntongxun.plugin.login.viewinterface.ILoginBase;

import java.util.List;

import org.json.JSONArray;

public class LoginModel implements ILoginModel{
    /**
     * Reads Response.head.statusCode and statusMsg from the reply. Missing Response or head
     * objects throw out of this method, because nothing here catches the error.
     */
    public void handerClientAuthResult(String account, String responseJson, ILoginBase iLoginBase, LoginCheckUtils.PurposeType purpose) {
        // An empty reply returns with no listener callback.
        if (TextUtils.isEmpty(responseJson)) return;
        com.alibaba.fastjson.JSONObject serviceJson = com.alibaba.fastjson.JSON.parseObject(responseJson);
        com.alibaba.fastjson.JSONObject jsonResponse = serviceJson.getJSONObject("Response");
        com.alibaba.fastjson.JSONObject jsonHead = jsonResponse.getJSONObject("head");
        com.alibaba.fastjson.JSONObject jsonBody = jsonResponse.getJSONObject("body");
        String statusCode = jsonHead.getString("statusCode");
        String statusMsg = jsonHead.getString("statusMsg");
        if (!TextUtil.isEmpty(statusCode) && statusCode.equals("000000")) {
            // For password retrieval a success is reported with a null client and nothing is
            // saved, so listeners must accept null there.
            if(purpose != null && purpose.equals(LoginCheckUtils.PurposeType.PwdRetrieval)){
                if(iLoginBase != null){
                    iLoginBase.onLoginSuccess(null);
                }
                return;
            }
            // The whole body is mapped onto RXClientInfo by field name. The history account is set
            // before the save, and saveConfMap runs after saveAccount has written the base
            // addresses.
            RXClientInfo rxClientInfo = JSON.parseObject(jsonBody.toJSONString(), RXClientInfo.class);
            AppMgr.setHistoryAccount(account);
            saveAccount(rxClientInfo);
            saveConfMap(rxClientInfo);
            if (iLoginBase != null) {
                iLoginBase.onLoginSuccess(rxClientInfo);
            }
        } else if (!TextUtil.isEmpty(statusCode) && statusCode.equals("900369")) {
            ToastUtil.showMessage(statusMsg);
            com.alibaba.fastjson.JSONArray compInfoList = jsonBody.getJSONArray("compInfoList");
            // A missing compInfoList array throws here, before the listener is told.
            List<ClientAuthMult> multEnterpriseInfo = JSON.parseArray(compInfoList.toJSONString(), ClientAuthMult.class);
            if (iLoginBase != null) {
                iLoginBase.onLoginMultiEnterprise(multEnterpriseInfo);
            }
        }else{
            // Both branches show the same statusMsg toast, so 900363 and every other status lead
            // to a toast followed by onLoginFailed with the raw code and message.
            if("900363".equals(statusCode)){
                ToastUtil.showMessage(statusMsg);
            }else {
                ToastUtil.showMessage(statusMsg);
            }
            if(iLoginBase != null){
                iLoginBase.onLoginFailed(statusCode, statusMsg);
            }
        }
    }

    /**
     * Returns -1 after a toast for a null record; otherwise it returns whatever the database
     * insert returns.
     */
    public long saveAccount(RXClientInfo authVo) {
        if (authVo == null) {
            ToastUtil.showMessage("账号异常");
            return -1;
        }
        LogUtil.d("saveAccount " + authVo.toString());
        // IP PORT初始化地址
        UserRequestUtils.initURLConfig(authVo.getConnector(), authVo.getLvs(),
                authVo.getFileserver());
        // 存储当前最新登陆的用户信息
        AppMgr.setAppUser(authVo.getAccount(), authVo.getClientPwd(), authVo.getOaAccount(),
                authVo.getUsername(), authVo.getAccount());
        // Marks the account as registered and active in preferences as soon as a non-null record
        // is saved.
        AppMgr.savePreference(ECPreferenceSettings.SETTINGS_REGIST_ISACTIVE, true);
        // Each address value is wrapped in an org.json JSONArray. Its text form is stored both on
        // the record and under the matching config_ key, so the saved record and the config hold
        // the same string.
        JSONArray jsonArray = new JSONArray(authVo.getConnector());
        authVo.setConnectorStrs(jsonArray.toString());
        // 设置长链IP地址
        JSONArray jsonArray2 = new JSONArray(authVo.getLvs());
        authVo.setLvsStrs(jsonArray2.toString());
        // 设置上传地址
        JSONArray jsonArray3 = new JSONArray(authVo.getFileserver());
        authVo.setFileserverStrs(jsonArray3.toString());
        RXConfig.setConfig("config_connector", authVo.getConnectorStrs());
        RXConfig.setConfig("config_lvs", authVo.getLvsStrs());
        RXConfig.setConfig("config_fileserver", authVo.getFileserverStrs());//上传地址
        RXConfig.setConfig("config_rest_host", authVo.getRestHost());
        RXConfig.setConfig("config_appid", authVo.getAppid());
        RXConfig.setConfig("config_apptoken", authVo.getApptoken());

        //插件用户初始化返回登录sdk初始化参数 并初始化
        authVo.initPluginUser();
        // The DAO layer is set up with the application context just before the insert, so the
        // insert does not depend on earlier database setup.
        DaoHelper.initDAO(RongXinApplicationContext.getContext());
        return DBRXClientInfoTools.getInstance().insert(authVo, true);
    }
    /**
     * Does nothing when the record has no conf map. Otherwise it writes six service URLs or ids,
     * then calls initBaseIp once all of them are in config.
     */
    public void saveConfMap(RXClientInfo authVo) {
        RXClientInfo.ConfMapBean confMapBean = authVo.getConfMap();
        if (confMapBean != null) {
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
     * Any exception in these steps is printed and swallowed. If starting the activity fails, the
     * broadcast and finish are skipped.
     */
    public void doLauncherAction(Context context) {
        try {
            Intent intent = new Intent();
            // The target screen can read launcher_from with value 1 to see how it was opened.
            intent.putExtra("launcher_from", 1);
            intent.setClassName(context, LoginConfig.getInstance().getSkipPath());
            // CLEAR_TOP removes any activities above an existing instance of the target in the
            // task, instead of stacking a new copy on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            RongXinApplicationContext.sendBroadcast("com.egfbank.imhengxin_spped_atten_dance");
            // Only an Activity context is finished, so the login screen closes after the next
            // screen starts; other contexts are left as they are.
            if(context instanceof Activity){
                ((Activity) context).finish();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }
}
