package com.yuntongxun.plugin.common.common.utils;

/**
 * The plug-ins' settings: each a preference key with its default value.
 */
public enum ECPreferenceSettings {
    SETTINGS_REGIST_ISACTIVE("com.yuntongxun.rongxin_regist_isactive", Boolean.FALSE),
    SETTINGS_SERVERIP("com.yuntongxun.rongxin_serverip", ""),
    SETTINGS_SHOW_NOTIFY("com.yuntongxun.rongxin_show_notify", Boolean.TRUE),
    SETTINGS_SHOW_NOTIFY_INFO("com.yuntongxun.rongxin_show_notify_info", Boolean.TRUE),
    SETTINGS_MUTE_SHOW_NOTIFY("com.yuntongxun.rongxin_mute_show_notify", Boolean.TRUE),
    SETTINGS_NEW_MSG_SOUND("com.yuntongxun.rongxin_new_msg_sound", Boolean.TRUE),
    SETTINGS_NEW_MSG_SHAKE("com.yuntongxun.rongxin_new_msg_shake", Boolean.TRUE),
    SETTINGS_USE_HEAD_SET("com.yuntongxun.rongxin_use_head_set", Boolean.FALSE),
    SETTINGS_ENABLE_ENTER_KEY("com.yuntongxun.rongxin_enable_enter_key", Boolean.TRUE),
    SETTINGS_CODEC("com.yuntongxun.rongxin_codec", ""),
    SETTINGS_KEYBORD_HEIGHT("com.yuntongxun.rongxin_keybord_height", 0),
    SETTINGS_AT_MEMBER("com.yuntongxun.rongxin_at_member", ""),
    SETTINGS_SHOW_MEMBER_NAME_GROUPS("com.yuntongxun.rongxin_show_member_name_groups", ""),
    SETTINGS_WEBVIEW_SIZE("com.yuntongxun.rongxin_webview_size", 1),
    SETTINGS_CROPIMAGE_OUTPUTPATH("com.yuntongxun.rongxin_cropimage_outputpath", ""),
    SETTINGS_PREVIEW_SELECTED("com.yuntongxun.rongxin_preview_selected", Boolean.FALSE),
    SETTINGS_IS_SHOW_MONITOR("com.yuntongxun.rongxin_is_show_monitor", Boolean.FALSE),
    SETTING_CHATTING_CONTACTID("com.yuntongxun.rongxin_chatting_contactid", ""),
    SETTING_AUTH_TAG("com.yuntongxun.rongxin_auth_tag", "");

    private final String id;
    private final Object defaultValue;

    ECPreferenceSettings(String id, Object defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    public String getId() {
        return id;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
