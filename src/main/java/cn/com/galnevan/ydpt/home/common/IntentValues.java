/*
 * String key constants that add to those of the base frame's IntentValues; static fields are
 * inherited, so callers can reach both sets through this class alone.
 */
package cn.com.galnevan.ydpt.home.common;

public class IntentValues extends galnevan.ydpt.base.frame.common.IntentValues {

    public static final String MAIN_BUNDLE_ID = "MainBundleId";

    public static final String SECOND_BUNDLE_ID = "SecondBundleId";

    public static final String TARGET_ID = "targetId";

    public static final String APP_BUNDLEID = "AppBundleId";

    public static final String APP_TITLE = "AppTitle";

    /**
     * USERINFO, APPINFO and APPINFOS are three separate keys; APPINFO and APPINFOS differ only by
     * a trailing s, so mixing them up silently selects the other key.
     */
    public static final String USERINFO = "UserInfo";

    public static final String APPINFO = "AppInfo";

    public static final String APPINFOS = "AppInfos";

    public static final String SELECTED_MEMEBER_IDS = "SelectedMemberIds";

    public static final String CUSTOM_DATA = "CustomData";

    public static final String IS_CERT_LOGIN = "isCertLogin";

    public static final String LOGIN_TYPE = "LoginType";

    public static final String ENCRYPT_PARAMS = "EncryptParams";

    public static final String OPEN_URL = "OpenUrl";

    public static final String NOTIFICATION_TYPE = "NotificationType";
}
