/*
 * Answers feature-permission queries from a comma-separated tag list stored in shared preferences
 * under SETTING_AUTH_TAG. Each query re-reads the preference and splits it on commas. It returns
 * true only when one token equals its fixed code exactly, so a stored change takes effect on the
 * next call without any cached state. The lazily created singleton holds no fields of its own, and
 * release only drops the static reference so the next getInstance builds a fresh object.
 */
package com.yuntongxun.plugin.common.common.helper;

import com.yuntongxun.plugin.common.common.utils.ECPreferenceSettings;
import com.yuntongxun.plugin.common.common.utils.ECPreferences;
import com.yuntongxun.plugin.common.common.utils.TextUtil;

import java.util.Arrays;
import java.util.List;

public class AuthTagHelper {
    /**
     * Created on the first getInstance call and kept until release clears it.
     */
    private static AuthTagHelper instance;

    public static AuthTagHelper getInstance() {
        if (instance == null) {
            instance = new AuthTagHelper();
        }
        return instance;
    }
    
    /**
     * Returns "" when the key was never written, which the queries treat as no permissions.
     */
    private String getAuthtag() {
        return ECPreferences.getSharedPreferences().getString(ECPreferenceSettings.SETTING_AUTH_TAG.getId(), "");
    }
    
    /**
     * Matching is by whole token: for "2,3,120" the split gives ["2","3","120"], so the code "120"
     * matches while "12" or "20" would not.
     */
    public boolean isVisibilityWork() {
        String authTag = getAuthtag();
        if (TextUtil.isEmpty(authTag)) {
            return false;
        }
        // List.contains compares with equals, so surrounding spaces such as "2, 120" produce the
        // token " 120" and stop the match.
        if ((Arrays.asList(authTag.split(","))).contains("120")) {
            return true;
        }
        return false;
    }

    /**
     * 群聊标签创建标识
     */
    public boolean isSupportCreatGroup() {
        String authTag = getAuthtag();
        if(TextUtil.isEmpty(authTag)) {
            return false;
        }
        // Empty stored text has already returned false above, before any splitting.
        List<String> authList = Arrays.asList(authTag.split(","));
        if (authList.contains("2")) {
            return true;
        }
        return false;
    }

    public boolean isSupportVoiceCall() {
        String authTag = getAuthtag();
        if (TextUtil.isEmpty(authTag)) {
            return false;
        }
        List<String> authList = Arrays.asList(authTag.split(","));
        if (authList.contains("3")) {
            return true;
        }
        return false;
    }

    public boolean isSupportDirectCall() {
        String authTag = getAuthtag();
        // With no empty check here, "" splits to [""], which holds no code, so an empty tag still
        // yields false.
        List<String> authList = Arrays.asList(authTag.split(","));
        if (authList.contains("4")) {
            return true;
        }
        return false;
    }

    public boolean isSupportBackCall() {
        String authTag = getAuthtag();
        // As above, an empty tag gives the single token "" and the result is false.
        List<String> authList = Arrays.asList(authTag.split(","));
        if (authList.contains("5")) {
            return true;
        }
        return false;
    }

    public boolean isSupportVideoCall() {
        String authTag = getAuthtag();
        if (TextUtil.isEmpty(authTag)) {
            return false;
        }
        List<String> authList = Arrays.asList(authTag.split(","));
        // For "6" to match it must stand alone between commas; a token of "16" or "60" does not
        // count.
        if (authList.contains("6")) {
            return true;
        }
        return false;
    }

    public boolean isSupportVoiceMeeting() {
        String authTag = getAuthtag();
        if (TextUtil.isEmpty(authTag)) {
            return false;
        }
        List<String> authList = Arrays.asList(authTag.split(","));
        if (authList.contains("7")) {
            return true;
        }
        return false;
    }

    /**
     * 电话会议标签
     */
    public boolean isSupportPhoneMeeting() {
        String authTag = getAuthtag();
        if (TextUtil.isEmpty(authTag)) {
            return false;
        }
        List<String> authList = Arrays.asList(authTag.split(","));
        // Only an exact "90" token enables this, independent of any "9" or "0" tokens.
        if (authList.contains("90")) {
            return true;
        }
        return false;
    }
    
    public boolean isSupportVideoMeeting() {
        String authTag = getAuthtag();
        if (TextUtil.isEmpty(authTag)) {
            return false;
        }
        List<String> authList = Arrays.asList(authTag.split(","));
        if (authList.contains("8")) {
            return true;
        }
        return false;
    }

    /**
     * 朋友圈标签
     */
    public boolean isSupportCircle() {
        String authTag = getAuthtag();
        if (TextUtil.isEmpty(authTag)) {
            return false;
        }
        List<String> authList = Arrays.asList(authTag.split(","));
        // For example "40,50" enables both this and isSupportRedPacket, while "4" alone enables
        // neither.
        if (authList.contains("40")) {
            return true;
        }
        return false;
    }

    public boolean isSupportRedPacket() {
        String authTag = getAuthtag();
        if (TextUtil.isEmpty(authTag)) {
            return false;
        }
        List<String> authList = Arrays.asList(authTag.split(","));
        if (authList.contains("50")) {
            return true;
        }
        return false;
    }

    /**
     * 是否支持会商标识
     */
    public boolean isSupportCo() {
        String authTag = getAuthtag();
        if (TextUtil.isEmpty(authTag)) {
            return false;
        }
        List<String> authList = Arrays.asList(authTag.split(","));
        if (authList.contains("60")) {
            return true;
        }
        return false;
    }

    /**
     * 是否支持公众号标识
     */
    public boolean isSupportOfficialAccount() {
        String authTag = getAuthtag();
        if (TextUtil.isEmpty(authTag)) {
            return false;
        }
        List<String> authList = Arrays.asList(authTag.split(","));
        if (authList.contains("70")) {
            return true;
        }
        return false;
    }

    /**
     * 是否支持请假标识
     */
    public boolean isSupportLeave() {
        String authTag = getAuthtag();
        if (TextUtil.isEmpty(authTag)) {
            return false;
        }
        List<String> authList = Arrays.asList(authTag.split(","));
        // Codes "81" and "82" are separate tokens; "81,82" enables both this and isSupportApprove.
        if (authList.contains("81")) {
            return true;
        }
        return false;
    }

    /**
     * 是否支持审批标识
     */
    public boolean isSupportApprove() {
        String authTag = getAuthtag();
        if (TextUtil.isEmpty(authTag)) {
            return false;
        }
        List<String> authList = Arrays.asList(authTag.split(","));
        if (authList.contains("82")) {
            return true;
        }
        return false;
    }

    public void release() {
        // Clearing the reference leaves the stored preference untouched, so later queries still
        // read the same tag list.
        instance = null;
    }
}
