package com.galvivik.config;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.msm.common.GlobalData;
import com.msm.common.callbacklayer.CodeSet;
import com.msm.common.callbacklayer.UnityData;
import com.msm.common.modle.AbnormalCaCfg;
import com.msm.common.modle.CheckHookCfg;
import com.msm.common.modle.ClearDataCfg;
import com.msm.common.modle.DomainFraudCfg;
import com.msm.common.modle.FileSecurityCfg;
import com.msm.common.modle.FrequencyCfg;
import com.msm.common.modle.GeofencesCfg;
import com.msm.common.modle.InputMethodCfg;
import com.msm.common.modle.MxTunnelCfg;
import com.msm.common.modle.PluginCfg;
import com.msm.common.modle.ScreenshotCfg;
import com.msm.common.modle.SdkSensitiveCfg;
import com.msm.common.modle.SdkSensitiveItemCfg;
import com.msm.common.modle.ShareContentCfg;
import com.msm.common.modle.SignatureCfg;
import com.msm.common.modle.SoftInputCfg;
import com.msm.common.modle.WatermarkCfg;
import com.msm.common.modle.WechatHistoryCfg;
import com.msm.common.utiles.MsmLog;
import com.msm.common.utiles.SensitiveWordUtils;
import com.msm.common.utiles.ThreadPool;
import com.msm.hookengine.filesecurity.FileSecurity;
import com.msm.hookengine.hook.inlineHook.InlineHookMain;
import com.msm.policy.ControlManager;
import com.galvivik.ConfigStore;
import com.galvivik.checkstatus.DeviceIdentityHolder;
import com.galvivik.checkstatus.utiles.DangerAppChecker;
import com.galvivik.checkstatus.utiles.HijackDetector;
import com.galvivik.control.guard.activity.ActivityGuard;
import com.galvivik.control.guard.process.ProcessWatcher;
import com.galvivik.monitor.WordLibraryManager;
import com.galvivik.report.ActionReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ControlConfigUpdater {

    /**
     * This takes the same class lock as updateConfig, and reentering it is allowed.
     */
    public synchronized static void applyConfig(String cfg) {
        updateConfig(cfg);
    }

    /**
     * 更新配置信息
     *
     * @param config 控制策略json
     */
    public synchronized static void updateConfig(String config) {
        HashMap<Integer, Integer> switchList = new HashMap<>(100);
        HashMap<Integer, ArrayList<String>> rosterList = new HashMap<>(100);
        int sw;

        Object obj;
        // Null or empty input returns before anything is set. The previous switches remain, and
        // applyAllSwitches is not run.
        if (config == null || config.length() == 0) {
            MsmLog.print("updateConfig conf==null or conf.lenght==0");
            return;
        }
        if (MsmLog.debug()) {
            MsmLog.print("ControlUpdate updateConfig:" + config);
        }

        try {
            JSONObject jsonObject = new JSONObject(config);
            Iterator<String> conItem = jsonObject.keys();
            while (conItem.hasNext()) {

                String key = conItem.next();
                obj = jsonObject.get(key);

                // S_POP_MSG is handled before the code lookup and its value must be a string. A
                // ClassCastException here is outside the per-code try, so it ends the whole parse
                // at the outer catch, and only the switches collected so far are applied.
                if ("S_POP_MSG".equals(key)) {
                    ControlManager.getInstance().setPopMsg((String) obj);
                    continue;
                }

                // One key may map to several FuncCodes. The same value is stored under each of
                // them, and the object cases below run once per code.
                List<CodeSet.FuncCode> funcCodes = CodeSet.getInstance().getFuncCodeByString(key);
                if (funcCodes == null) {
                    //此策略不支持
                    continue;
                }

                for (CodeSet.FuncCode fc : funcCodes) {

                    try {
                        // org.json yields an Integer only for whole numbers within int range. A
                        // value such as 1.0, a number beyond int range, true or a string matches
                        // none of these branches, so the key is ignored for this code.
                        if (obj instanceof Integer) {
                            //简单的数字代表switch
                            switchList.put(fc.ordinal(), (int) obj);
                            continue;
                        } else if (obj instanceof JSONArray) {
                            //简单的列表
                            JSONArray jsonArray = (JSONArray) obj;
                            ArrayList<String> arrayList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                arrayList.add(jsonArray.get(i).toString());
                            }
                            rosterList.put(fc.ordinal(), arrayList);
                            // A plain array for F_SDK_SENSITIVE_INFO also counts as switch 1. That
                            // value makes the hook switches at the end get added.
                            if (fc == CodeSet.FuncCode.F_SDK_SENSITIVE_INFO) {
                                switchList.put(fc.ordinal(), 1);
                            }
                            continue;
                        } else if (obj instanceof JSONObject) {
                            //复杂的列表
                            JSONObject o = (JSONObject) obj;

                            // Dispatch here is on the key, not on fc. A JSONObject value under a
                            // key not listed below records no switch and no roster.
                            switch (key) {

                                case "S_DANGER_APPS":
                                case "S_CHECK_DANGER_APPS":
                                    sw = o.getInt("switch");
                                    switchList.put(fc.ordinal(), sw);
                                    JSONArray apps = o.getJSONArray("list");
                                    ArrayList<String> appList = new ArrayList<>();
                                    for (int i = 0; i < apps.length(); i++) {
                                        appList.add(apps.get(i).toString());
                                    }
                                    rosterList.put(fc.ordinal(), appList);
                                    break;

                                case "S_CHECK_ABNORMAL_CA":
                                    sw = o.getInt("switch");
                                    switchList.put(fc.ordinal(), sw);
                                    AbnormalCaCfg abnormalCaCfg = new AbnormalCaCfg();
                                    abnormalCaCfg.act = sw;

                                    if (o.has("site")) {
                                        abnormalCaCfg.site = o.getString("site");
                                    } else {
                                        // Without "site", the site ControlManager already holds is
                                        // kept.
                                        abnormalCaCfg.site = ControlManager.getInstance().getAbnormalCaCfg().site;
                                    }

                                    JSONArray pubkey_md5_array = o.getJSONArray("list");
                                    for (int i = 0; i < pubkey_md5_array.length(); i++) {
                                        // The switch was already stored above, so a non-string
                                        // entry, which fails this cast, leaves the switch set
                                        // while updateAbnormalCaCfg is not called. The same
                                        // ordering holds in every case that stores the switch
                                        // first.
                                        String value = (String) pubkey_md5_array.get(i);
                                        abnormalCaCfg.pubkey.add(value);
                                    }
                                    ControlManager.getInstance().updateAbnormalCaCfg(abnormalCaCfg);
                                    break;
                                case "S_CHECK_HOOK":
                                    sw = o.getInt("switch");
                                    //设置开关
                                    switchList.put(fc.ordinal(), sw);
                                    CheckHookCfg checkHookCfg = new CheckHookCfg();
                                    checkHookCfg.act = sw;
                                    JSONArray methods = o.getJSONArray("list");
                                    for (int i = 0; i < methods.length(); i++) {
                                        JSONObject m = (JSONObject) methods.get(i);
                                        checkHookCfg.add(m.getString("module"), m.getString("method"));
                                    }
                                    ControlManager.getInstance().updateCheckHookCfg(checkHookCfg);
                                    break;

                                case "S_CHECK_DOMAIN":
                                    sw = o.getInt("switch");
                                    switchList.put(fc.ordinal(), sw);
                                    DomainFraudCfg domainFraudCfg = new DomainFraudCfg();
                                    domainFraudCfg.act = sw;
                                    JSONArray domains = o.getJSONArray("list");
                                    for (int i = 0; i < domains.length(); i++) {
                                        JSONObject dom = (JSONObject) domains.get(i);
                                        String domain = dom.getString("domain");
                                        JSONArray ipArray = dom.getJSONArray("ip");
                                        List<String> ipList = new ArrayList<>();
                                        for (int j = 0; j < ipArray.length(); j++) {
                                            String ip = ipArray.get(j).toString();
                                            ipList.add(ip);
                                        }
                                        domainFraudCfg.add(domain, ipList);
                                    }
                                    ControlManager.getInstance().updateDomainFraudCfg(domainFraudCfg);
                                    break;

                                case "S_CHECK_PLUGIN":
                                    sw = o.getInt("switch");
                                    switchList.put(fc.ordinal(), sw);
                                    PluginCfg pluginCfg = new PluginCfg();
                                    JSONArray Plugins = o.getJSONArray("list");
                                    for (int i = 0; i < Plugins.length(); i++) {
                                        JSONObject plugin = (JSONObject) Plugins.get(i);
                                        String name = plugin.getString("name");
                                        JSONArray featureArray = plugin.getJSONArray("feature");
                                        List<String> feature = new ArrayList<>();
                                        for (int j = 0; j < featureArray.length(); j++) {
                                            String f = featureArray.get(j).toString();
                                            feature.add(f);
                                        }
                                        pluginCfg.add(name, feature);
                                    }
                                    ControlManager.getInstance().updatePluginCfg(pluginCfg);
                                    break;
                                case "S_CHECK_SIGNATURE":
                                    sw = o.getInt("switch");
                                    switchList.put(fc.ordinal(), sw);
                                    SignatureCfg signatureCfg = new SignatureCfg();
                                    signatureCfg.act = sw;

                                    JSONArray pkgArray = o.getJSONArray("list");
                                    for (int i = 0; i < pkgArray.length(); i++) {
                                        JSONObject p = (JSONObject) pkgArray.get(i);
                                        // Entries without "signaturemd5" are skipped, and
                                        // "packagename" is required only when the hash is present.
                                        // The entry for this app's own package also sets its
                                        // expected signature MD5.
                                        if (p.has("signaturemd5")) {
                                            String packageName = p.getString("packagename");
                                            if (packageName.equals(GlobalData.packageName)) {
                                                ControlManager.getInstance().setSignatureMD5(p.getString("signaturemd5"));
                                            }
                                            signatureCfg.add(packageName, p.getString("signaturemd5"));
                                        }
                                    }
                                    ControlManager.getInstance().udpateSignatureCfg(signatureCfg);
                                    break;
                                case "S_FRAME_ATTACH":
                                case "S_CHECK_FRAME_ATTACK": {
                                    sw = o.getInt("switch");
                                    switchList.put(fc.ordinal(), sw);
                                    JSONArray array1 = o.getJSONArray("list");
                                    ArrayList<String> array_1 = new ArrayList<>();
                                    for (int i = 0; i < array1.length(); i++) {
                                        String value = array1.get(i).toString();
                                        array_1.add(value);
                                    }
                                    rosterList.put(fc.ordinal(), array_1);
                                }
                                break;
                                case "S_CHECK_INJECT_STATUS": {
                                    sw = o.getInt("switch");
                                    switchList.put(fc.ordinal(), sw);
                                    JSONArray array1 = o.getJSONArray("list");
                                    ArrayList<String> array_1 = new ArrayList<>();
                                    for (int i = 0; i < array1.length(); i++) {
                                        String value = array1.get(i).toString();
                                        array_1.add(value);
                                    }
                                    rosterList.put(fc.ordinal(), array_1);
                                }
                                break;
                                case "S_CHECK_SYS_USER_CA": {
                                    sw = o.getInt("switch");
                                    switchList.put(fc.ordinal(), sw);
                                    JSONArray array1 = o.getJSONArray("list");
                                    ArrayList<String> array_1 = new ArrayList<>();
                                    for (int i = 0; i < array1.length(); i++) {
                                        String value = array1.get(i).toString();
                                        array_1.add(value);
                                    }
                                    rosterList.put(fc.ordinal(), array_1);
                                    for (String value : array_1) {
                                        // Besides going into the roster, each value is passed to
                                        // DangerAppChecker.
                                        DangerAppChecker.add(value);
                                    }
                                }
                                break;
                                case "S_CHECK_CUSTOM_ROM": {
                                    sw = o.getInt("switch");
                                    switchList.put(fc.ordinal(), sw);
                                }
                                break;
                                case "S_CLOUD_PHONE_STATUS": {
                                    sw = o.getInt("switch");
                                    switchList.put(fc.ordinal(), sw);
                                    ArrayList<String> array = new ArrayList<>();
                                    JSONArray array1 = o.getJSONArray("list");
                                    for (int i = 0; i < array1.length(); i++) {
                                        String value = array1.get(i).toString();
                                        array.add(value);
                                    }
                                    ControlManager.getInstance().setCloudPhoneCfg(array);
                                }
                                break;
                                case "S_CHAT_HISTORY": {
                                    sw = o.getInt("switch");
                                    switchList.put(fc.ordinal(), sw);
                                    WechatHistoryCfg wechatHistoryCfg = new WechatHistoryCfg();
                                    wechatHistoryCfg.act = sw;
                                    int type = o.getInt("type");
                                    wechatHistoryCfg.type = type;
                                    // Type 1 sets bit 0x10 on top of the switch, both in the
                                    // switch list and in the cfg. For example, a switch of 1
                                    // becomes 0x11 (17). This overwrites the plain value stored
                                    // just above.
                                    if (type == 1 || type == 1) {
                                        switchList.put(fc.ordinal(), sw | 0x10);
                                        wechatHistoryCfg.act = sw | 0x10;
                                    }
                                    wechatHistoryCfg.replace = o.getBoolean("replace");
                                    wechatHistoryCfg.collect = o.getBoolean("collect");

                                    JSONArray library = o.getJSONArray("library");

                                    // WordLibraryManager is shared with
                                    // S_SYSTEM_INPUTMETHOD_MONITOR, and each of the two keys
                                    // clears it. When both keys are present, only the libraries of
                                    // the key processed later survive. The clear happens before
                                    // the loop, so a malformed library entry leaves the manager
                                    // only partly filled.
                                    WordLibraryManager.getInstance().clear();

                                    for (int i = 0; i < library.length(); i++) {
                                        JSONObject wl = (JSONObject) library.get(i);
                                        String wlName = wl.getString("name");
                                        String wlWords = wl.getString("words");

                                        WordLibraryManager.getInstance().addLibrary(wlName, wlWords);
                                    }
                                    ControlManager.getInstance().updateWechatHistoryCfg(wechatHistoryCfg);
                                }
                                break;
                                case "S_SDK_SENSITIVE_INFO": {
                                    sw = o.getInt("switch");
                                    switchList.put(fc.ordinal(), sw);

                                    SdkSensitiveCfg sdkSensitiveCfg = new SdkSensitiveCfg();
                                    sdkSensitiveCfg.act = sw;
                                    sdkSensitiveCfg.list = new ArrayList<>();

                                    UnityData unityData = new UnityData();
                                    unityData.setAct(sw);

                                    // When the switch does not enable the feature, the list is not
                                    // read and updateSetSdkSensitiveCfg is not called. Whatever
                                    // ControlManager already holds stays, and only the switch
                                    // value changes.
                                    if (!unityData.f_enable) {
                                        break;
                                    }

                                    JSONArray jsonArray = o.getJSONArray("list");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        SdkSensitiveItemCfg sdkSensitiveItemCfg = new SdkSensitiveItemCfg();

                                        JSONObject item = (JSONObject) jsonArray.get(i);
                                        sdkSensitiveItemCfg.sdkname = item.getString("sdkname");
                                        String packagename = item.getString("packagename");

                                        // packagename holds a word matcher named after the SDK. It
                                        // is loaded with the set that readContent returns for the
                                        // "packagename" string.
                                        sdkSensitiveItemCfg.packagename = new SensitiveWordUtils();
                                        sdkSensitiveItemCfg.packagename.setWordsName(sdkSensitiveItemCfg.sdkname);
                                        Set<String> words = sdkSensitiveItemCfg.packagename.readContent(packagename);
                                        sdkSensitiveItemCfg.packagename.load(words);

                                        sdkSensitiveItemCfg.permission = new HashMap<>(16);
                                        JSONObject permission = item.getJSONObject("permission");
                                        for (Iterator<String> keys = permission.keys(); keys.hasNext(); ) {
                                            String k = keys.next();
                                            int v = permission.getInt(k);

                                            CodeSet.SortCode sortCode = CodeSet.getInstance().getSortCodeByString(k);
                                            sdkSensitiveItemCfg.permission.put(sortCode, v);
                                        }

                                        sdkSensitiveCfg.list.add(sdkSensitiveItemCfg);
                                    }
                                    ControlManager.getInstance().updateSetSdkSensitiveCfg(sdkSensitiveCfg);
                                }
                                break;
                                // frequency and period are declared in this case and reused by the
                                // next three, because the whole switch body is one scope. Each
                                // case assigns both before using them. Wrapping this case in
                                // braces would leave the other three without a declaration.
                                case "S_CHECK_FREQUENCY_ACCOUNT":
                                    sw = o.getInt("switch");
                                    switchList.put(fc.ordinal(), sw);
                                    int frequency = o.getInt("frequency");
                                    int period = o.getInt("period");
                                    ControlManager.getInstance().udpateAccountFrequencyCfg(new FrequencyCfg(sw, frequency, period));
                                    break;

                                case "S_CHECK_FREQUENCY_RESTART":
                                    sw = o.getInt("switch");
                                    switchList.put(fc.ordinal(), sw);
                                    frequency = o.getInt("frequency");
                                    period = o.getInt("period");
                                    ControlManager.getInstance().udpateRestartFrequencyCfg(new FrequencyCfg(sw, frequency, period));
                                    break;
                                case "S_CHECK_FREQUENCY_IP":
                                    sw = o.getInt("switch");
                                    switchList.put(fc.ordinal(), sw);
                                    frequency = o.getInt("frequency");
                                    period = o.getInt("period");
                                    ControlManager.getInstance().udpateIpFrequencyCfg(new FrequencyCfg(sw, frequency, period));
                                    break;
                                case "S_CHECK_FREQUENCY_LOCATION":
                                    sw = o.getInt("switch");
                                    switchList.put(fc.ordinal(), sw);
                                    frequency = o.getInt("frequency");
                                    period = o.getInt("period");
                                    ControlManager.getInstance().udpateLocationFrequencyCfg(new FrequencyCfg(sw, frequency, period));
                                    break;

                                case "S_BAN_WIFI_MAC":
                                    sw = o.getInt("switch");
                                    switchList.put(fc.ordinal(), sw);
                                    // This key takes its list from "mac" rather than "list". The
                                    // next three keys use "ipaddr", "account" and "udid".
                                    JSONArray mac = o.getJSONArray("mac");
                                    ArrayList<String> macList = new ArrayList<>();
                                    for (int i = 0; i < mac.length(); i++) {
                                        macList.add(mac.get(i).toString());
                                    }
                                    rosterList.put(fc.ordinal(), macList);
                                    break;

                                case "S_BAN_IP_ADDR":
                                    sw = o.getInt("switch");
                                    switchList.put(fc.ordinal(), sw);
                                    JSONArray ipaddr = o.getJSONArray("ipaddr");
                                    ArrayList<String> ipList = new ArrayList<>();
                                    for (int i = 0; i < ipaddr.length(); i++) {
                                        ipList.add(ipaddr.get(i).toString());
                                    }
                                    rosterList.put(fc.ordinal(), ipList);
                                    break;

                                case "S_BAN_ACCOUNT":
                                    sw = o.getInt("switch");
                                    switchList.put(fc.ordinal(), sw);
                                    JSONArray accounts = o.getJSONArray("account");
                                    ArrayList<String> acctList = new ArrayList<>();
                                    for (int i = 0; i < accounts.length(); i++) {
                                        acctList.add(accounts.get(i).toString());
                                    }
                                    rosterList.put(fc.ordinal(), acctList);
                                    break;

                                case "S_BAN_DEVICE_UDID":
                                    sw = o.getInt("switch");
                                    switchList.put(fc.ordinal(), sw);
                                    JSONArray banudid = o.getJSONArray("udid");
                                    ArrayList<String> udidList = new ArrayList<>();
                                    for (int i = 0; i < banudid.length(); i++) {
                                        udidList.add(banudid.get(i).toString());
                                    }
                                    rosterList.put(fc.ordinal(), udidList);
                                    break;

                                case "S_IGNORE_BAN_DEVICE_UDID":
                                    sw = o.getInt("switch");
                                    switchList.put(fc.ordinal(), sw);
                                    JSONArray ignoreudid = o.getJSONArray("udid");
                                    ArrayList<String> ignorList = new ArrayList<>();
                                    for (int i = 0; i < ignoreudid.length(); i++) {
                                        ignorList.add(ignoreudid.get(i).toString());
                                    }
                                    rosterList.put(fc.ordinal(), ignorList);
                                    break;

                                case "S_SECURITY_TUNNEL":
                                    sw = o.getInt("switch");
                                    switchList.put(fc.ordinal(), sw);
                                    MxTunnelCfg mxTunnelCfg = new MxTunnelCfg();
                                    mxTunnelCfg.act = sw;
                                    // site and port are optional; when absent, the MxTunnelCfg
                                    // defaults remain.
                                    if (o.has("site")) {
                                        mxTunnelCfg.site = o.getString("site");
                                    }
                                    if (o.has("port")) {
                                        mxTunnelCfg.port = o.getInt("port");
                                    }
                                    ControlManager.getInstance().updateMxTunnelCfg(mxTunnelCfg);
                                    break;
                                case "S_SYSTEM_INPUTMETHOD_MONITOR": {
                                    sw = o.getInt("switch");
                                    switchList.put(fc.ordinal(), sw);

                                    InputMethodCfg cfg = new InputMethodCfg();
                                    cfg.act = sw;
                                    int type = o.getInt("type");
                                    cfg.type = type;
                                    // As in S_CHAT_HISTORY, type 1 adds bit 0x10. For example,
                                    // switch 1 is stored as 17.
                                    if (type == 1 || type == 1) {
                                        switchList.put(fc.ordinal(), sw | 0x10);
                                        cfg.act = sw | 0x10;
                                    }
                                    cfg.replace = o.getBoolean("replace");
                                    cfg.collect = o.getBoolean("collect");

                                    JSONArray library = o.getJSONArray("library");

                                    // This clears the same word libraries as S_CHAT_HISTORY does,
                                    // so this key and that one overwrite each other's libraries
                                    // depending on which is processed later.
                                    WordLibraryManager.getInstance().clear();

                                    for (int i = 0; i < library.length(); i++) {
                                        JSONObject wl = (JSONObject) library.get(i);
                                        String wlName = wl.getString("name");
                                        String wlWords = wl.getString("words");

                                        WordLibraryManager.getInstance().addLibrary(wlName, wlWords);
                                    }

                                    ControlManager.getInstance().updateInputMethodCfg(cfg);

                                    // Any non-zero switch sets mCareBackground, and nothing here
                                    // resets it to false.
                                    if (sw != 0) {
                                        GlobalData.mCareBackground = true;
                                    }
                                }
                                break;
                                case "S_SECURITY_GATEWAY":
                                    sw = o.getInt("switch");
                                    switchList.put(fc.ordinal(), sw);

                                    // Only exactly 1 starts the gateway task; any other value,
                                    // including 17, is logged as off. The task runs on the pool,
                                    // so its own failures do not reach the rethrow below; only
                                    // errors in reading "switch" or constructing the task do.
                                    if (1 == sw) {
                                        SecurityGatewayTask task = new SecurityGatewayTask(o);
                                        ThreadPool.getInstance().execute(task);
                                    } else {
                                        MsmLog.print("S_SECURITY_GATEWAY is off");
                                    }
                                    break;

                                case "S_SOFT_INPUT": {
                                    sw = o.getInt("switch");
                                    switchList.put(fc.ordinal(), sw);

                                    SoftInputCfg softInputCfg = new SoftInputCfg();
                                    softInputCfg.act = sw;

                                    if (o.has("white_list")) {
                                        JSONArray array = o.getJSONArray("white_list");
                                        for (int i = 0; i < array.length(); i++) {
                                            String value = (String) array.get(i);
                                            softInputCfg.white_list.add(value);
                                        }
                                    }
                                    ControlManager.getInstance().setSoftInputCfg(softInputCfg);
                                }
                                break;
                                case "S_SHARE_CONTENT": {
                                    sw = o.getInt("switch");
                                    switchList.put(fc.ordinal(), sw);

                                    ShareContentCfg shareContentCfg = new ShareContentCfg();
                                    shareContentCfg.act = sw;

                                    // All four sub-objects are required. If one is missing,
                                    // setShareContentCfg is skipped while the switch stays
                                    // recorded.
                                    JSONObject forbid_file_config = o.getJSONObject("forbid_file_config");
                                    JSONObject forbid_unsafe_config = o.getJSONObject("forbid_unsafe_config");
                                    JSONObject encrypt_file_config = o.getJSONObject("encrypt_file_config");
                                    JSONObject watermark_image_config = o.getJSONObject("watermark_image_config");


                                    shareContentCfg.forbid_file_act = forbid_file_config.getInt("switch");
                                    // buildFileRegex returns ".*" on error, so a missing "type" or
                                    // "name" array makes the rule match every file.
                                    shareContentCfg.forbid_file_reg = buildFileRegex(forbid_file_config);

                                    shareContentCfg.forbid_unsafe_app_act = forbid_unsafe_config.getInt("switch");
                                    shareContentCfg.forbid_unsafe_app_reg = buildFileRegex(forbid_unsafe_config);


                                    shareContentCfg.watermark_image_act = watermark_image_config.getInt("switch");
                                    if (shareContentCfg.watermark_image_act != 0) {
                                        // This pattern is fixed. When watermarking is on, alpha,
                                        // rgb, fontSize and style are required; content and
                                        // bind_time are optional.
                                        shareContentCfg.watermark_image_reg = ".*\\.(png|jpg|jpeg|webp)$";

                                        if (watermark_image_config.has("content"))
                                            shareContentCfg.watermark_content = watermark_image_config.getString("content");
                                        if (watermark_image_config.has("bind_time"))
                                            shareContentCfg.bind_time = watermark_image_config.getInt("bind_time");

                                        shareContentCfg.alpha = watermark_image_config.getInt("alpha");

                                        JSONArray rgb = watermark_image_config.getJSONArray("rgb");
                                        for (int j = 0; j < rgb.length(); j++) {
                                            // Each element must be a JSON integer. A value like
                                            // 255.0 parses as a Double and fails this cast.
                                            shareContentCfg.rgb.add(((Integer) rgb.get(j)).intValue());
                                        }
                                        shareContentCfg.fontSize = watermark_image_config.getInt("fontSize");
                                        shareContentCfg.style = watermark_image_config.getInt("style");
                                    }


                                    shareContentCfg.encrypt_file_act = encrypt_file_config.getInt("switch");
                                    // Only the switch is read from encrypt_file_config, and the
                                    // pattern always matches every file.
                                    shareContentCfg.encrypt_file_reg = ".*";

                                    ControlManager.getInstance().setShareContentCfg(shareContentCfg);
                                }
                                break;

                                case "S_CLEAR_DATA": {
                                    sw = o.getInt("switch");
                                    switchList.put(fc.ordinal(), sw);

                                    ClearDataCfg clearDataCfg = new ClearDataCfg();
                                    clearDataCfg.act = sw;
                                    // cycle_time is required, while file_type and file_name are
                                    // optional.
                                    clearDataCfg.cycle_time = o.getLong("cycle_time");

                                    String reg = "";

                                    ArrayList<String> file_type_list = new ArrayList<>();
                                    if (o.has("file_type")) {
                                        JSONArray file_type = o.getJSONArray("file_type");
                                        for (int i = 0; i < file_type.length(); i++) {
                                            file_type_list.add((String) file_type.get(i));
                                        }
                                    }


                                    ArrayList<String> file_name_list = new ArrayList<>();
                                    if (o.has("file_name")) {
                                        JSONArray file_name = o.getJSONArray("file_name");
                                        for (int i = 0; i < file_name.length(); i++) {
                                            file_name_list.add((String) file_name.get(i));
                                        }
                                    }

                                    // Worked example: file_name ["a","b"] with file_type
                                    // ["doc","pdf"] gives "(.*(a|b).*)(.*\.(doc|pdf)$)". The two
                                    // groups are concatenated, not alternatives, so a path must
                                    // contain a name followed later by a listed extension. Entries
                                    // go in unescaped, so regex metacharacters in them act as
                                    // such.
                                    if (file_name_list.size() > 0) {
                                        reg += "(.*(";
                                        for (int i = 0; i < file_name_list.size(); i++) {
                                            if (i == file_name_list.size() - 1) {
                                                reg += file_name_list.get(i) + ").*)";
                                            } else {
                                                reg += file_name_list.get(i) + "|";
                                            }
                                        }
                                    }

                                    // A "*" among the types drops the extension group, so only
                                    // names filter. With no names as well, the pattern falls back
                                    // to ".*".
                                    if (file_type_list.size() > 0 && !file_type_list.contains("*")) {
                                        reg += "(.*\\.(";
                                        for (int i = 0; i < file_type_list.size(); i++) {
                                            if (i == file_type_list.size() - 1) {
                                                reg += file_type_list.get(i) + ")$)";
                                            } else {
                                                reg += file_type_list.get(i) + "|";
                                            }
                                        }
                                    }

                                    if (reg.length() == 0) {
                                        clearDataCfg.match_reg = ".*";
                                    } else {
                                        // The whole pattern is lowercased, entries included. For
                                        // example, "Report" is matched as "report".
                                        clearDataCfg.match_reg = reg.toLowerCase();
                                    }

                                    ControlManager.getInstance().setClearDataCfg(clearDataCfg);
                                }
                                break;
                                case "S_SCREENSHOT": {
                                    sw = o.getInt("switch");
                                    switchList.put(fc.ordinal(), sw);

                                    ScreenshotCfg screenshotCfg = new ScreenshotCfg();
                                    screenshotCfg.act = sw;
                                    screenshotCfg.upload = o.getInt("upload");
                                    ControlManager.getInstance().setScreenshotCfg(screenshotCfg);
                                }
                                break;
                                case "S_CHECK_DANGER_IP": {
                                    sw = o.getInt("switch");
                                    switchList.put(fc.ordinal(), sw);

                                    List<String> ips = new ArrayList<>();
                                    JSONArray ipArray = o.getJSONArray("list");
                                    for (int j = 0; j < ipArray.length(); j++) {
                                        String ip = ipArray.get(j).toString();
                                        ips.add(ip);
                                    }
                                    ControlManager.getInstance().setDangerIpList(ips);
                                }
                                break;

                                case "S_GEOFENCES": {
                                    sw = o.getInt("switch");
                                    switchList.put(fc.ordinal(), sw);

                                    GeofencesCfg geofencesCfg = new GeofencesCfg();
                                    geofencesCfg.act = sw;

                                    // Geofences are read only when the switch is non-zero.
                                    // Otherwise a cfg with an empty fence list is still set.
                                    if (sw != 0) {
                                        JSONArray geofences = o.getJSONArray("geofences");
                                        for (int j = 0; j < geofences.length(); j++) {
                                            GeofencesCfg.Geofence geofence = new GeofencesCfg.Geofence();
                                            JSONObject geofenceJson = (JSONObject) geofences.get(j);
                                            geofence.name = geofenceJson.getString("name");
                                            geofence.shape = geofenceJson.getInt("shape");
                                            geofence.radius = geofenceJson.getInt("radius");
                                            String scope = geofenceJson.getString("scope");
                                            // Any scope other than exactly "in" counts as outside,
                                            // including "IN" or a missing match.
                                            geofence.out = "in".equals(scope) ? false : true;

                                            JSONArray coordinates = geofenceJson.getJSONArray("coordinates");
                                            for (int k = 0; k < coordinates.length(); k++) {
                                                JSONObject coordinateJson = (JSONObject) coordinates.get(k);
                                                double latitude = coordinateJson.getDouble("latitude");
                                                double longitude = coordinateJson.getDouble("longitude");
                                                // Each point is stored as a pair of latitude then
                                                // longitude, in that order.
                                                List<Double> coordinate = new ArrayList<>();
                                                coordinate.add(latitude);
                                                coordinate.add(longitude);
                                                geofence.coordinates.add(coordinate);
                                            }
                                            geofencesCfg.geofences.add(geofence);
                                        }
                                    }
                                    ControlManager.getInstance().setGeofencesCfg(geofencesCfg);
                                }
                                break;

                                case "S_PATTERN_LOCK": {
                                    sw = o.getInt("switch");
                                    int timeout = o.getInt("timeout");
                                    // The switch is stored under F_PATTERN_LOCK directly rather
                                    // than under fc. timeout is required even when the switch is
                                    // 0.
                                    switchList.put(CodeSet.FuncCode.F_PATTERN_LOCK.ordinal(), sw);
                                    ControlManager.getInstance().setPattenlockTimeout(timeout);
                                }
                                break;
                                case "S_FILE_SECURITY_CFG": {
                                    FileSecurityCfg fileSecurityCfg = new FileSecurityCfg();
                                    // Accepts "switch", or "fs_switch" when "switch" is absent.
                                    if (o.has("switch"))
                                        fileSecurityCfg.fsSwitch = o.getInt("switch");
                                    else
                                        fileSecurityCfg.fsSwitch = o.getInt("fs_switch");
                                    switchList.put(CodeSet.FuncCode.F_FILE_SECURITY_CFG.ordinal(), fileSecurityCfg.fsSwitch);

                                    if (fileSecurityCfg.fsSwitch == 0) {
                                        // The switch list from this parse is not handed to
                                        // ControlManager until after the loop, so getSwitch here
                                        // still returns the previous configuration's value. File
                                        // security is disabled only when it was on before, meaning
                                        // neither -1 nor 0. If setSwitchList ran before this
                                        // point, the check would read the new 0 and the disable
                                        // call would never run.
                                        int fsv = ControlManager.getInstance().getSwitch(CodeSet.FuncCode.F_FILE_SECURITY_CFG);
                                        if (fsv != -1 && fsv != 0)
                                            FileSecurity.getInstance().fileSecurityDisable();
                                    } else {
                                        // When on, user_passwd and fs_regex are required. Signing
                                        // and encryption are started before fileSecurityEnable is
                                        // called.
                                        fileSecurityCfg.usePasswd = o.getString("user_passwd");
                                        fileSecurityCfg.fsRegex = o.getString("fs_regex");

                                        UnityData unityData = new UnityData();
                                        unityData.setAct(fileSecurityCfg.fsSwitch);

                                        FileSecurity.getInstance().startSign();
                                        FileSecurity.getInstance().startCrypt();
                                        FileSecurity.getInstance().fileSecurityEnable(fileSecurityCfg.usePasswd, fileSecurityCfg.fsRegex, GlobalData.cryptType);
                                    }
                                }
                                break;
                                case "S_WATER_MARK_CFG": {
                                    WatermarkCfg watermarkCfg = new WatermarkCfg();
                                    //兼容老代码和新的key
                                    if (o.has("switch")) {
                                        watermarkCfg.watermarkSwitch = o.getInt("switch");
                                    } else {
                                        watermarkCfg.watermarkSwitch = o.getInt("wm_switch");
                                    }

                                    UnityData unityData = new UnityData();
                                    unityData.setAct(watermarkCfg.watermarkSwitch);

                                    switchList.put(fc.ordinal(), watermarkCfg.watermarkSwitch);

                                    // content, bind_time, alpha, fontSize and rgb are required
                                    // only when enabled. Otherwise the cfg is sent with only the
                                    // switch set.
                                    if (unityData.f_enable) {
                                        watermarkCfg.content = o.getString("content");
                                        watermarkCfg.bindTime = o.getInt("bind_time");
                                        watermarkCfg.alpha = o.getInt("alpha");
                                        watermarkCfg.fontSize = o.getInt("fontSize");
                                        JSONArray rgbs = o.getJSONArray("rgb");

                                        watermarkCfg.rgb.clear();
                                        for (int i = 0; i < rgbs.length(); i++) {
                                            int value = rgbs.getInt(i);
                                            watermarkCfg.rgb.add(value);
                                        }
                                        if (o.has("style")) {
                                            watermarkCfg.style = o.getInt("style");
                                        }
                                        if (o.has("view_regex")) {
                                            watermarkCfg.viewRegex = o.getString("view_regex");
                                        }
                                        if (o.has("view_log")) {
                                            watermarkCfg.viewLogSwitch = o.getInt("view_log");
                                        }

                                        if (o.has("typeFace")) {
                                            watermarkCfg.typeFace = o.getString("typeFace");
                                        }

                                        // A missing x or y is stored as -1.
                                        if (o.has("x")) {
                                            watermarkCfg.x = o.getInt("x");
                                        } else {
                                            watermarkCfg.x = -1;
                                        }

                                        if (o.has("y")) {
                                            watermarkCfg.y = o.getInt("y");
                                        } else {
                                            watermarkCfg.y = -1;
                                        }

                                        // Type 1 overrides type, alpha and style regardless of the
                                        // values read above; for example, alpha becomes 2 even if
                                        // 128 was sent. A missing or null "type" skips this
                                        // override.
                                        if (!o.isNull("type") && 1 == o.getInt("type")) {
                                            watermarkCfg.type = 0;
                                            watermarkCfg.alpha = 2;
                                            watermarkCfg.style = 1;
                                        }
                                    }
                                    ControlManager.getInstance().updateWatermarkCfg(watermarkCfg);
                                }
                                break;
                                case "S_SCREENSHOT_CFG": {
                                    // Existing entries are cleared first, and each list sits in
                                    // its own try, so a missing activity_cfg still lets url_cfg
                                    // load. No switch is recorded for this key.
                                    ActivityGuard.getInstance().clearConfig();
                                    try {
                                        JSONArray jsonArray = o.getJSONArray("activity_cfg");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            String activity = jsonArray.getString(i);
                                            ActivityGuard.getInstance().addActivity(activity);
                                        }
                                    } catch (Exception e) {
                                        MsmLog.print(e);
                                    }
                                    try {
                                        JSONArray jsonArray = o.getJSONArray("url_cfg");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            String url = jsonArray.getString(i);
                                            ActivityGuard.getInstance().addUrl(url);
                                        }
                                    } catch (Exception e) {
                                        MsmLog.print(e);
                                    }
                                }
                                break;
                            }

                        }
                    } catch (Exception e) {
                        // 这两项出错时中止整个配置的解析
                        if ("S_SECURITY_GATEWAY".equals(key) || "S_SCREENSHOT_CFG".equals(key)) {
                            throw e;
                        }
                        MsmLog.print(e);
                    }
                }
            }
        } catch (Exception e) {
            MsmLog.print(e);
        }

        // F_FALSE_DEVICE is forced to 1 after parsing, so any value the configuration sends for it
        // is overwritten.
        switchList.put(CodeSet.FuncCode.F_FALSE_DEVICE.ordinal(), 1);
        // Both maps are built fresh on every call and passed over whole. A code absent from this
        // configuration has no entry in them.
        ControlManager.getInstance().setSwitchList(switchList);
        ControlManager.getInstance().setRosterList(rosterList);
        if (switchList.keySet().contains(CodeSet.FuncCode.F_SDK_SENSITIVE_INFO.ordinal())) {
            if (switchList.get(CodeSet.FuncCode.F_SDK_SENSITIVE_INFO.ordinal()) != 0) {

                ControlManager.getInstance().addHookSwitch("S_SMS_ACCESS");
                ControlManager.getInstance().addHookSwitch("S_CONTACTS_ACCESS");
                ControlManager.getInstance().addHookSwitch("S_LOCATION");
                ControlManager.getInstance().addHookSwitch("S_GET_INSTALLED_APP");
                ControlManager.getInstance().addHookSwitch("S_GET_SDCARD");
                ControlManager.getInstance().addHookSwitch("S_GET_DEVICE_INFO");
                ControlManager.getInstance().addHookSwitch("S_CAMERA");
                ControlManager.getInstance().addHookSwitch("S_WIFI_SWITCH");
                ControlManager.getInstance().addHookSwitch("S_BLUETOOTH_SWITCH");


            }
        }

        // Switches are applied on a pool thread after this method returns and releases the class
        // lock. Runs of applyAllSwitches from successive updates are therefore not serialized by
        // that lock.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                applyAllSwitches();
            }
        });
    }


    /**
     * Builds a match pattern from the "name" and "type" arrays in the same form as S_CLEAR_DATA,
     * but here both arrays are required. Returns ".*" when either is missing or holds a
     * non-string, because reg is emptied only after both have been read.
     */
    private static String buildFileRegex(JSONObject o) {
        String reg = ".*";
        try {
            ArrayList<String> file_type_list = new ArrayList<>();

            JSONArray type_config = o.getJSONArray("type");
            for (int i = 0; i < type_config.length(); i++) {
                file_type_list.add((String) type_config.get(i));
            }

            ArrayList<String> file_name_list = new ArrayList<>();
            JSONArray name_config = o.getJSONArray("name");
            for (int i = 0; i < name_config.length(); i++) {
                file_name_list.add((String) name_config.get(i));
            }

            reg = "";
            int file_name_size = file_name_list.size();
            if (file_name_size > 0) {
                reg += "(.*(";
                for (int i = 0; i < file_name_size; i++) {
                    if (i == file_name_size - 1) {
                        reg += file_name_list.get(i) + ").*)";
                    } else {
                        reg += file_name_list.get(i) + "|";
                    }
                }
            }

            int file_type_size = file_type_list.size();
            if (file_type_size > 0 && !file_type_list.contains("*")) {
                reg += "(.*\\.(";
                for (int i = 0; i < file_type_size; i++) {
                    if (i == file_type_size - 1) {
                        reg += file_type_list.get(i) + ")$)";
                    } else {
                        reg += file_type_list.get(i) + "|";
                    }
                }
            }

            if (reg.length() == 0) {
                reg = ".*";
            } else {
                reg = reg.toLowerCase();
            }
        } catch (Exception e) {
            MsmLog.print(e);
        }
        return reg;
    }


    /**
     * Acts on the switch list just set. The same UnityData is refilled by each setAct or
     * setUnityDataAct call, so each check reads only the value set just before it.
     */
    private static void applyAllSwitches() {
        //立即执行的代码
        UnityData unityData = new UnityData();
        ControlManager.getInstance().setUnityDataAct(CodeSet.FuncCode.F_BAN_DEVICE_UDID_STD, unityData);
        if (unityData.f_forbid) {
            String tuuid;
            // Blocks this pool thread, polling once a second, until a non-empty UDID is available.
            // An interrupt is only printed, and polling continues.
            while (true) {
                tuuid = DeviceIdentityHolder.getInstance().getUdid();
                if (tuuid == null || tuuid.length() == 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }
            unityData.desc = "检测到设备UDID为:" + tuuid + "\n判定为设备UDID封禁";
            ActionReporter.report(CodeSet.FuncCode.F_BAN_DEVICE_UDID_STD, unityData);
        }

        unityData.setAct(ControlManager.getInstance().getSwitch(CodeSet.FuncCode.F_MEM_PROTECT));
        if (unityData.f_enable) {
            FileSecurity.getInstance().MemoryProtect(true);
        } else {
            // Memory protection is turned off only when the switch exists but is not enabled. A
            // configuration that omits the switch leaves the current state unchanged.
            if (ControlManager.getInstance().existSwitch(CodeSet.FuncCode.F_MEM_PROTECT))
                FileSecurity.getInstance().MemoryProtect(false);
        }

        ActivityGuard.getInstance().refresh();


        unityData.setAct(ControlManager.getInstance().getSwitch(CodeSet.FuncCode.F_MSM_LOG));
        if (unityData.f_enable) {
            // Logging is only switched on here, never off.
            MsmLog.setStatus(true);
        }

        unityData.setAct(ControlManager.getInstance().getSwitch(CodeSet.FuncCode.F_HIJACK));
        // Unlike logging, the hijack detector is both started and stopped from the switch.
        if (unityData.f_enable) {
            HijackDetector.getInstance().start();
        } else {
            HijackDetector.getInstance().stop();
        }

        unityData.setAct(ControlManager.getInstance().getSwitch(CodeSet.FuncCode.F_DEL_LOG));
        if (unityData.f_enable) {
            InlineHookMain.delLog();
        }

        //控制网络权限
        int v = PackageManager.PERMISSION_GRANTED;
        // checkSelfPermission exists only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            v = GlobalData.mContext.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE);
        } else {
            v = GlobalData.mContext.checkCallingPermission(Manifest.permission.ACCESS_NETWORK_STATE);
        }

        if (v == PackageManager.PERMISSION_GRANTED) {
            // The Wi-Fi rules run only when their switch exists, while the mobile block below runs
            // without that check. Both act only on the connection that is active at this moment.
            if (ControlManager.getInstance().existSwitch(CodeSet.FuncCode.F_NETWORK_USE_WIFI)) {
                unityData.setAct(ControlManager.getInstance().getSwitch(CodeSet.FuncCode.F_NETWORK_USE_WIFI));
                if (unityData.f_forbid) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) GlobalData.mContext.getSystemService(
                            Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                    if (networkInfo != null && networkInfo.isConnected()) {
                        // get network type
                        int netType = networkInfo.getType();
                        if (netType == ConnectivityManager.TYPE_WIFI) {
                            MsmLog.print("Forbit wifi connect");
                            InlineHookMain.disableNetwork(true, 0);
                        }
                    }
                } else if (!"com.iflytek.inputmethod".equals(GlobalData.packageName)) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) GlobalData.mContext.getSystemService(
                            Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                    if (networkInfo != null && networkInfo.isConnected()) {
                        // get network type
                        int netType = networkInfo.getType();
                        if (netType == ConnectivityManager.TYPE_WIFI) {
                            MsmLog.print("Permit wifi connect");
                            InlineHookMain.disableNetwork(false, 0);
                        }
                    }
                }
            }

            unityData.setAct(ControlManager.getInstance().getSwitch(CodeSet.FuncCode.F_NETWORK_USE_MOBILE));
            if (unityData.f_forbid) {
                ConnectivityManager connectivityManager = (ConnectivityManager) GlobalData.mContext.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                if (networkInfo != null && networkInfo.isConnected()) {
                    // get mobile connect state
                    int netType = networkInfo.getType();
                    if (netType == ConnectivityManager.TYPE_MOBILE) {
                        MsmLog.print("Forbit mobile connect");
                        InlineHookMain.disableNetwork(true, 0);
                    }
                }
            } else if ("com.iflytek.inputmethod".equals(GlobalData.packageName)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) GlobalData.mContext.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                if (networkInfo != null && networkInfo.isConnected()) {
                    // get mobile connect state
                    int netType = networkInfo.getType();
                    if (netType == ConnectivityManager.TYPE_MOBILE) {
                        MsmLog.print("Permit mobile connect");
                        InlineHookMain.disableNetwork(false, 0);
                    }
                }
            }
        }


        ControlManager.getInstance().setUnityDataAct(CodeSet.FuncCode.F_SCREENSHOT, unityData);
        if (unityData.f_forbid) {
            //设置禁止截屏
            if (GlobalData.m_istopactivity) {
                ActivityGuard.getInstance().forbidScreenshot(GlobalData.m_activity);
            }
        }

        // The memory-change check waits 5 s on a separate pool task before reading its switch. It
        // therefore sees whichever configuration is current at that time.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5 * 1000);
                } catch (Exception e) {
                    MsmLog.print(e);
                }
                if (ControlManager.getInstance().existSwitch(CodeSet.FuncCode.F_EXE_MEMORY_CHANGE)) {
                    UnityData unityData = new UnityData();
                    unityData.setAct(ControlManager.getInstance().getSwitch(CodeSet.FuncCode.F_EXE_MEMORY_CHANGE));
                    if (unityData.f_enable) {
                        FileSecurity.getInstance().CheckMemoryChange(true);
                    } else {
                        if (ControlManager.getInstance().existSwitch(CodeSet.FuncCode.F_EXE_MEMORY_CHANGE))
                            FileSecurity.getInstance().CheckMemoryChange(false);
                    }
                }
            }
        });

        ProcessWatcher.getInstance().update();

        ControlManager.getInstance().setUnityDataAct(CodeSet.FuncCode.F_ACTIVITY_MANAGER_NATIVE_START_ACTIVITY_TRANSACTION_PICK_IMAGE, unityData);
        // The access switch is updated only when the act is non-zero, so zero leaves the previous
        // state.
        if (unityData.f_act != 0) {
            FileSecurity.getInstance().updateMultimediaAccessSwitch(unityData.f_forbid);
        }
    }


    /**
     * 更新配置信息
     *
     * @param conf 控制策略
     */
    public static void mergeConfig(String conf) {
        // Merges a partial configuration into the stored one and saves it; nothing is applied to
        // the running state here. The stored config must be a JSON object, otherwise the parse
        // throws and the merge is abandoned without saving.
        Object obj;
        if (conf == null || conf.length() == 0) {
            return;
        }

        try {
            String old = ConfigStore.getConfig();
            JSONObject oldJsonObject = new JSONObject(old);
            JSONObject jsonObject = new JSONObject(conf);
            Iterator<String> conItem = jsonObject.keys();
            while (conItem.hasNext()) {
                String key = conItem.next();
                obj = jsonObject.get(key);
                if (obj instanceof JSONObject) {
                    JSONObject o = (JSONObject) obj;
                    // These keys carry whole structured configs and replace the stored object
                    // outright.
                    if ("S_WATER_MARK_CFG".equals(key) ||
                            "S_CHAT_HISTORY".equals(key) ||
                            "S_FILE_SECURITY_CFG".equals(key) ||
                            "S_SYSTEM_INPUTMETHOD_MONITOR".equals(key) ||
                            "S_SHARE_CONTENT".equals(key) ||
                            "S_CLEAR_DATA".equals(key) ||
                            "S_SOFT_INPUT".equals(key) ||
                            "S_SECURITY_GATEWAY".equals(key) ||
                            "S_GEOFENCES".equals(key) ||
                            "S_SCREENSHOT".equals(key)) {
                        oldJsonObject.put(key, o);
                    } else {
                        // Objects without "switch" are ignored.
                        if (o.has("switch")) {
                            int s = o.getInt("switch");
                            // -1 means keep the stored switch: it is copied into the new object,
                            // which then replaces the stored one. When nothing is stored for the
                            // key, 0 is used.
                            if (s == -1) {
                                if (oldJsonObject.has(key)) {
                                    // If the stored value is not an object or lacks "switch", this
                                    // throws and the merge stops without saving.
                                    JSONObject oldJsonObj = oldJsonObject.getJSONObject(key);
                                    int old_value = oldJsonObj.getInt("switch");
                                    o.put("switch", old_value);
                                    oldJsonObject.put(key, o);
                                } else {
                                    o.put("switch", 0);
                                    // obj and o are the same object, so the switch just set to 0
                                    // is what gets stored.
                                    oldJsonObject.put(key, obj);
                                }
                            } else {
                                // With an explicit switch and an existing stored entry, only the
                                // stored switch changes. The rest of the new object, such as a new
                                // "list", is dropped.
                                if (oldJsonObject.has(key)) {
                                    JSONObject oldJsonObj = oldJsonObject.getJSONObject(key);
                                    oldJsonObj.put("switch", o.getInt("switch"));
                                } else {
                                    oldJsonObject.put(key, obj);
                                }
                            }
                        }
                    }
                } else if (obj instanceof Integer) {
                    int v = ((Integer) obj).intValue();
                    // An integer -1 leaves the stored value, while any other integer replaces it.
                    // Arrays and other value types are ignored.
                    if (v == -1) {
                        //不处理
                    } else {
                        oldJsonObject.put(key, obj);
                    }
                } else if (obj instanceof String) {
                    oldJsonObject.put(key, obj);
                }
            }

            ConfigStore.saveConfig(oldJsonObject.toString());


        } catch (Exception e) {
            MsmLog.print(e);
        }

    }
}
