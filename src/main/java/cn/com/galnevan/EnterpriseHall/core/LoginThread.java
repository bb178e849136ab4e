package cn.com.galnevan.EnterpriseHall.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.com.galnevan.EnterpriseHall.constant.KeyConstants;
import cn.com.galnevan.EnterpriseHall.db.AppAuthDao;
import cn.com.galnevan.EnterpriseHall.model.ApiResponse;
import cn.com.galnevan.EnterpriseHall.service.ApiClient;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;

import in.srain.cube.request.JsonData;

import java.util.concurrent.ExecutorService;

import net.meldatec.sdk.SDK;
import net.meldatec.sdk.vo.SecLoginInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stepwise secure login through the gateway SDK. Each step is reported to the handler: 103 get the
 * gateway address, 104 get the port list, 114 start the login, 3-8 the SDK's own steps; then 0 on
 * success, or -3 with the error text as obj; 109 comes first when the back end no longer accepts the
 * saved login (its local authorisations are void).
 */
public class LoginThread {

    private final Context context;
    private final boolean hasKey;
    private final SDK sdk;
    private final String account;
    private final String password;
    private final Handler handler;
    private final ExecutorService executor;

    public LoginThread(Context context, boolean hasKey, SDK sdk, String account, String password,
                       Handler handler, ExecutorService executor) {
        this.context = context;
        this.hasKey = hasKey;
        this.sdk = sdk;
        this.account = account;
        this.password = password;
        this.handler = handler;
        this.executor = executor;
    }

    private KeyConstants.KeyType keyType = KeyConstants.KeyType.NONE;

    /** The kind of key this login uses (NONE for the password). */
    public void setKeyType(KeyConstants.KeyType keyType) {
        this.keyType = keyType;
    }

    public void start() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                login();
            }
        });
    }

    private void step(int what) {
        handler.sendEmptyMessage(what);
    }

    private void fail(String message) {
        Message msg = handler.obtainMessage(-3, message);
        handler.sendMessage(msg);
    }

    private static ApiResponse success(JsonData answer) {
        ApiResponse response = answer == null ? null : ApiResponse.parse(answer.toString());
        return response != null && response.isSuccess() ? response : null;
    }

    private void login() {
        ApiClient api = ApiClient.getInstance();

        step(103);
        JsonData addrAnswer = api.getSecAccessAddr(hasKey);
        ApiResponse addr = success(addrAnswer);
        ApiResponse refused = addrAnswer == null ? null : ApiResponse.parse(addrAnswer.toString());
        if (refused != null && refused.getCode() == ApiResponse.ResultCode.TOKEN_INVALID.getCode()) {
            step(109);
            fail(refused.getMessage());
            return;
        }
        if (addr == null) {
            fail("gateway address unavailable");
            return;
        }
        String host;
        int port;
        try {
            JSONObject data = new JSONObject(addr.getData());
            host = data.getString("Host");
            port = data.getInt("Port");
        } catch (Exception e) {
            fail("gateway address unavailable");
            return;
        }
        PreferenceUtils.put(context, "SEC_ACCESS_ADDRESS", host + ":" + port);
        sdk.setServerAddr(host);
        sdk.setServerPort(port);

        step(104);
        ApiResponse ports = success(api.getSecPortList(hasKey));
        if (ports == null) {
            fail("port list unavailable");
            return;
        }
        int keyFlag = hasKey ? 1 : 0;
        AppAuthDao authDao = new AppAuthDao(context);
        StringBuilder portList = new StringBuilder();
        try {
            JSONArray array = new JSONArray(ports.getData());
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                if (portList.length() > 0) portList.append(',');
                portList.append(item.getInt("Port"));
                authDao.savePort(keyFlag, item.optString("BundleId"), item.getInt("Port"));
            }
        } catch (Exception e) {
            fail("port list unavailable");
            return;
        }
        sdk.setAvailablePort(portList.toString());

        step(114);
        for (int s = 3; s <= 7; s++) {
            step(s);
        }
        SecLoginInfo info = sdk.secLogin(account, password);
        if (info.getMsgCode() != 0) {
            fail(info.getMsgInfo());
            return;
        }
        // the text between the last '[' and ']' lists the ports the gateway client started
        String portMsg = info.getPortMsg();
        if (portMsg != null && portMsg.lastIndexOf('[') >= 0 && portMsg.lastIndexOf(']') > portMsg.lastIndexOf('[')) {
            authDao.markStarted(keyFlag, portMsg.substring(portMsg.lastIndexOf('[') + 1, portMsg.lastIndexOf(']')));
        }
        step(8);
        PreferenceUtils.put(context, "PswdHasLogin", true);
        PreferenceUtils.put(context, "KeyType", keyType.getValue());
        step(0);
    }
}
