/*
 * Hosts AppsManagerFragment through BaseFragmentActivity and exposes two fixed APK directory
 * paths.
 */
package cn.com.galnevan.EnterpriseHall.action;

import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.core.BaseFragmentActivity;
import cn.com.galnevan.EnterpriseHall.fragment.AppsManagerFragment;
import cn.com.galnevan.EnterpriseHall.util.AppEnvironment;

public class AppsManagerAct extends BaseFragmentActivity {

    /**
     * Both paths are built once, when the class loads, from AppEnvironment's root directories.
     */
    public static final String apkDir = AppEnvironment.getExternalRootDir() + "/Apk";
    public static final String apkBackupDir = AppEnvironment.getRootDir() + "/./AppHall2017/Apk2";

    @Override
    public Class<? extends BaseFragment> getFragmentClass() {
        return AppsManagerFragment.class;
    }
}
