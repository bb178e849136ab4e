/*
 * Stand-in for the FIDO authenticator SDK (com.gmrz.appsdk.FidoAppSDK), a vendor authentication service.
 * It plays a device authenticator: the server's UAF request is JSON {"op":"Reg"|"Auth"|"Dereg",
 * "challenge":..., "fidoType":...}. Registering makes a key id kept in the app's preferences (with the
 * gesture's hash for a gesture authenticator); authenticating answers the challenge with that key id and
 * fails when nothing is registered or the gesture differs; deregistering forgets the key. The response is
 * JSON {"op", "challenge", "fidoType", "keyId"}. Fingerprint and gesture are supported, face is not.
 */
package com.gmrz.appsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gmrz.appsdk.commlib.api.FidoCallback;
import com.gmrz.appsdk.commlib.api.FidoParam;
import com.gmrz.appsdk.commlib.api.FidoStatus;
import com.gmrz.appsdk.commlib.api.FidoType;
import com.gmrz.appsdk.commlib.api.IGmrzAdapter;
import com.gmrz.appsdk.commlib.api.UACPlugin;

import java.util.Map;
import java.util.UUID;

public class FidoAppSDK {
    private static final String PREFS = "gmrz_fido_authenticator";
    private static FidoAppSDK instance;

    private Map<UACPlugin, IGmrzAdapter> adapters;

    public static synchronized FidoAppSDK getInstance() {
        if (instance == null) instance = new FidoAppSDK();
        return instance;
    }

    public FIDOReInfo initFido(Activity activity, FidoParam param, Map<UACPlugin, IGmrzAdapter> adapters) {
        this.adapters = adapters;
        return new FIDOReInfo(FidoStatus.SUCCESS, null);
    }

    public FIDOReInfo checkSupport(Context context, FidoType type) {
        return new FIDOReInfo(type == FidoType.FINGERPRINT || type == FidoType.GESTURE
                ? FidoStatus.SUCCESS : FidoStatus.NOT_SUPPORT, null);
    }

    public void checkSupportAsync(final Activity activity, final FidoType type, final FidoCallback<FIDOReInfo> callback) {
        run(new Runnable() {
            @Override
            public void run() {
                callback.onFidoProcess(checkSupport(activity, type));
            }
        });
    }

    /** The request is one this authenticator can handle (a known operation of a supported kind). */
    public void checkPolicyAsync(final Activity activity, final FidoIn in, final FidoCallback<FIDOReInfo> callback) {
        run(new Runnable() {
            @Override
            public void run() {
                JSONObject req = parse(in);
                boolean ok = req != null && req.getString("op") != null && !"02".equals(req.getString("fidoType"));
                callback.onFidoProcess(new FIDOReInfo(ok ? FidoStatus.SUCCESS : FidoStatus.NOT_SUPPORT, null));
            }
        });
    }

    public void processAsync(final Activity activity, final FidoIn in, final FidoCallback<FIDOReInfo> callback) {
        run(new Runnable() {
            @Override
            public void run() {
                callback.onFidoProcess(process(activity, in));
            }
        });
    }

    public FIDOReInfo process(Context context, FidoIn in) {
        JSONObject req = parse(in);
        if (req == null) return new FIDOReInfo(FidoStatus.FAILED, null);
        String op = req.getString("op");
        String type = req.getString("fidoType");
        String challenge = req.getString("challenge");
        if ("02".equals(type)) return new FIDOReInfo(FidoStatus.NOT_SUPPORT, null);
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String keyId = sp.getString("key." + type, null);
        String gesture = sp.getString("gesture." + type, null);
        if ("Reg".equals(op)) {
            keyId = UUID.randomUUID().toString();
            sp.edit().putString("key." + type, keyId).putString("gesture." + type, in.getGestureUVT()).commit();
        } else if ("Auth".equals(op)) {
            if (keyId == null) return new FIDOReInfo(FidoStatus.NOT_REGISTERED, null);
            if (gesture != null && !gesture.equals(in.getGestureUVT())) return new FIDOReInfo(FidoStatus.NO_MATCH, null);
        } else if ("Dereg".equals(op)) {
            if (keyId == null) return new FIDOReInfo(FidoStatus.NOT_REGISTERED, null);
            sp.edit().remove("key." + type).remove("gesture." + type).commit();
        } else {
            return new FIDOReInfo(FidoStatus.FAILED, null);
        }
        JSONObject resp = new JSONObject();
        resp.put("op", op);
        resp.put("challenge", challenge);
        resp.put("fidoType", type);
        resp.put("keyId", keyId);
        return new FIDOReInfo(FidoStatus.SUCCESS, resp.toJSONString());
    }

    private static JSONObject parse(FidoIn in) {
        if (in == null || TextUtils.isEmpty(in.getFidoIn())) return null;
        try {
            return JSON.parseObject(in.getFidoIn());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void run(Runnable r) {
        new Thread(r, "fido-authenticator").start();
    }
}
