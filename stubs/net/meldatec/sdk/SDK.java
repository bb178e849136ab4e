/*
 * Stand-in for the secure-gateway key SDK net.meldatec.sdk.SDK (a TF-card crypto key and the secure gateway
 * client; not served). The key is a plain device: it is present when the system property "meldatec.key.present"
 * is true (the tests switch it), answers to its PIN (property "meldatec.key.pin", default 12345678) and locks
 * after 5 wrong PINs. Gateway logins are sent over HTTP to the address and port that the caller set, so the
 * back end decides whether an account and password are right.
 */
package net.meldatec.sdk;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import net.meldatec.sdk.callback.ISecConnMessage;
import net.meldatec.sdk.vo.SecLoginInfo;

public class SDK {

    public static final int KEY_NOT_FOUND = -10;
    public static final int KEY_LOCKED = -11;
    public static final int PIN_WRONG = -12;

    private static int pinErrors;

    private final Context context;
    private final ISecConnMessage callback;
    private boolean debug;
    private String serverAddr;
    private int serverPort;
    private String availablePorts = "";
    private volatile boolean loggedIn;

    public SDK(Context context, ISecConnMessage callback) {
        this.context = context;
        this.callback = callback;
    }

    public void setSDKDebug(boolean debug) {
        this.debug = debug;
    }

    public void setServerAddr(String addr) {
        this.serverAddr = addr;
    }

    public void setServerPort(int port) {
        this.serverPort = port;
    }

    public void setAvailablePort(String ports) {
        this.availablePorts = ports == null ? "" : ports;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    private static boolean keyPresent() {
        return Boolean.parseBoolean(System.getProperty("meldatec.key.present", "false"));
    }

    private static String pin() {
        return System.getProperty("meldatec.key.pin", "12345678");
    }

    /** State of the TF-card key: 0 when present and usable. */
    public int secCheckCipherTFState() {
        if (!keyPresent()) return KEY_NOT_FOUND;
        if (pinErrors >= 5) return KEY_LOCKED;
        return 0;
    }

    /** State of the Bluetooth (bracelet) key: 0 when present and usable. */
    public int secCheckCipherBlueToothState() {
        if (!Boolean.parseBoolean(System.getProperty("meldatec.bracelet.present", "false"))) return KEY_NOT_FOUND;
        return pinErrors >= 5 ? KEY_LOCKED : 0;
    }

    /** The key certificate's subject: its owner's domain account (property "meldatec.key.dn"). */
    public String secGetCertDN() {
        return secCheckCipherTFState() == 0 || secCheckCipherBlueToothState() == 0 ? System.getProperty("meldatec.key.dn", "") : null;
    }

    /** The key's serial number (property "meldatec.key.sn"). */
    public String secGetKeySN() {
        return secCheckCipherTFState() == 0 || secCheckCipherBlueToothState() == 0 ? System.getProperty("meldatec.key.sn", "") : null;
    }

    /** 0 when the PIN is the key's PIN. */
    public synchronized int secCheckPIN(String pin) {
        int state = secCheckCipherTFState();
        if (state != 0) return state;
        if (pin != null && pin.equals(pin())) {
            pinErrors = 0;
            return 0;
        }
        pinErrors++;
        return PIN_WRONG;
    }

    public synchronized int secChangePIN(String oldPin, String newPin) {
        int ret = secCheckPIN(oldPin);
        // the key's PIN is the setting "meldatec.key.pin"
        if (ret == 0) System.setProperty("meldatec.key.pin", newPin);
        return ret;
    }

    /** Gateway login with the key (its PIN). */
    public SecLoginInfo secLogin(String pin) {
        int ret = secCheckPIN(pin);
        if (ret != 0) return new SecLoginInfo(ret, "key check failed (" + ret + ")", "");
        return gatewayLogin("key", "", pin);
    }

    /** Gateway login with an account and password. */
    public SecLoginInfo secLogin(String account, String password) {
        return gatewayLogin("password", account, password);
    }

    private SecLoginInfo gatewayLogin(String mode, String account, String secret) {
        if (serverAddr == null || serverAddr.length() == 0) {
            return new SecLoginInfo(-2, "gateway address not set", "");
        }
        try {
            String base = serverAddr.startsWith("http") ? serverAddr : "http://" + serverAddr + ":" + serverPort;
            URL url = new URL(base + "/ZEMMInterfaceExt/api/Gateway/SecLogin");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String body = "Mode=" + URLEncoder.encode(mode, "UTF-8")
                    + "&Account=" + URLEncoder.encode(account == null ? "" : account, "UTF-8")
                    + "&Secret=" + URLEncoder.encode(secret == null ? "" : secret, "UTF-8")
                    + "&Ports=" + URLEncoder.encode(availablePorts, "UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            os.close();
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            JSONObject json = new JSONObject(new String(out.toByteArray(), "UTF-8"));
            int code = json.optInt("Code", -1);
            loggedIn = code == 0;
            if (loggedIn && callback != null) callback.displaySecConnStatus(true);
            return new SecLoginInfo(code, json.optString("Message"), json.optString("PortMsg"));
        } catch (Exception e) {
            loggedIn = false;
            return new SecLoginInfo(-2, "gateway unreachable: " + e.getMessage(), "");
        }
    }

    /** Ends the gateway session; the callback hears of it. */
    public void secLogout() {
        boolean was = loggedIn;
        loggedIn = false;
        if (was && callback != null) {
            callback.displaySecConnInfo("logout");
            callback.displaySecConnStatus(false);
        }
    }
}
