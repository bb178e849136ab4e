package cn.com.galnevan.EnterpriseHall.util;

import cn.com.galnevan.EnterpriseHall.EHApplication;

import net.meldatec.sdk.SDK;

/**
 * Holds the secure-gateway SDK used for the password login (EHApplication.loginConfig).
 */
public class SdkManager {

    private static final SdkManager INSTANCE = new SdkManager();

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    public void init(EHApplication application) {
        if (application.loginConfig == null) {
            application.loginConfig = new SDK(application, null);
            application.loginConfig.setSDKDebug(false);
        }
    }
}
