/*
 * Collects a gesture password from a separate activity and turns it into a FidoIn. assembleFidoIn
 * launches the activity set through setTargetActivityClazzAndReqCode, then blocks its thread on a
 * zero-permit semaphore. It wakes when the activity side calls setPassword, which stores the value
 * and releases, or userPressBack, which clears it and releases. getFidoIn then puts the MD5 digest
 * of the stored password into the FidoIn as the gesture value.
 */
package galnevan.ydpt.fido.plugin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.galnevan.utils.CLog;

import com.gmrz.appsdk.FidoIn;

import java.util.concurrent.Semaphore;

import galnevan.ydpt.base.frame.utils.MD5AndSHA1Util;

public class GestureControl {

    public static final int REQ_CODE_GESTURE_LOCK_ACTIVITY = 0x150;
    public static final String KEY_TRANSACTION_TEXT = "KEY_CERT_TRANSACTION_TEXT";
    private static GestureControl instance = null;
    private String password;
    /**
     * Each acquireLock waits for one release, and any extra release leaves a permit that lets the
     * next wait return immediately.
     */
    private Semaphore semLock = new Semaphore(0, true);

    /**
     * Zero means unset. Unless both this and targetActivityClazz are set, assembleFidoIn launches
     * nothing and returns null.
     */
    private int requestCode = 0;
    private Class<?> targetActivityClazz;

    private GestureControl() {
    }

    //创建单例对象
    public static GestureControl getInstance() {
        if (instance == null) {
            instance = new GestureControl();
        }
        return instance;
    }

    private void acquireLock() {
        try {
            semLock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void releaseLock() {
        semLock.release();
    }

    public String getPassword() {
        return this.password;
    }

    public void cleanPassword() {
        this.password = null;
    }

    public void setPassword(String password) {
        this.password = password;
        releaseLock();
    }

    public void userPressBack() {
        cleanPassword();
        releaseLock();
    }

    /**
     * 指纹，手势插件拼装fidoIn
     *
     * @param fidoInfo   fidoIn 数据
     * @param pass       Base64 编码的交易文本
     * @param isCheck    仅校验
     * @param isRegister 是否注册
     */
    public FidoIn assembleFidoIn(Activity activity, String fidoInfo, String pass, boolean isCheck, boolean isRegister) {
        CLog.e("GestureControl", "assembleFidoIn...     onlyCheck = " + isCheck + ", isRegister = " + isRegister);
        String transaction = "";
        if (!TextUtils.isEmpty(pass)) {
            // The transaction text arrives Base64 encoded and is decoded with the platform default
            // charset before being passed to the gesture screen.
            transaction = new String(Base64.decode(pass, Base64.DEFAULT));
        }
        if (isCheck) {
            // Check-only mode skips the gesture screen and builds the FidoIn from a fixed string
            // instead of user input.
            return getFidoIn(fidoInfo, "12345");
        } else {
            String gestureUVT = null;
            if (targetActivityClazz != null && requestCode != 0) {
                launchTargetGestureActivity(activity, transaction, isRegister);
                // 阻塞直到手势界面回传密码或用户返回
                acquireLock();
                if (!TextUtils.isEmpty(getPassword())) {
                    //密码不为空
                    gestureUVT = getPassword();
                }
                // An empty password yields null rather than a FidoIn. For example, after
                // userPressBack has cleared the password, the wait ends and this branch returns
                // null.
                if (gestureUVT == null || TextUtils.isEmpty(gestureUVT)) {
                    return null;
                } else {
                    return getFidoIn(fidoInfo, gestureUVT);
                }
            }
        }
        return null;
    }

    /**
     * 生成fidoIn对象
     *
     * @param fidoInfo fidoIn 数据
     * @param pass     手势密码，以 MD5 形式写入
     * @return fidoIn 对象
     */
    private FidoIn getFidoIn(String fidoInfo, String pass) {
        // Only the MD5 digest of the gesture, not the gesture itself, is put into the FidoIn.
        pass = MD5AndSHA1Util.getMD5(pass);
        FidoIn fidoIn = FidoIn.Builder().setFidoIn(fidoInfo);
        fidoIn.setGestureUVT(pass);
        return fidoIn;
    }

    /**
     * @param clazz       指定类对象
     * @param requestCode 指定返回码
     */
    public void setTargetActivityClazzAndReqCode(Class<?> clazz, int requestCode) {
        this.targetActivityClazz = clazz;
        this.requestCode = requestCode;
    }

    /**
     * 唤醒指定Activity
     *
     * @param activity
     * @param transaction 交易文本信息
     * @param isRegister  是否注册
     */
    public void launchTargetGestureActivity(Activity activity, String transaction, boolean isRegister) {
        Intent intent = new Intent(activity, targetActivityClazz);
        intent.putExtra(KEY_TRANSACTION_TEXT, transaction);
        intent.putExtra("isRegister", isRegister);
        // The result is delivered to the launching activity under requestCode. The password itself
        // reaches this class only through setPassword.
        activity.startActivityForResult(intent, requestCode);
    }
}
