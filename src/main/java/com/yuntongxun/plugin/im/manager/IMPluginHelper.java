/*
 * Routes view-binding requests from the IM plugin to the listener registered on the object
 * IMPluginManager.getManager() returns, and reads that listener again on every call. Each method
 * first handles a missing listener: void methods do nothing, the name and parameter methods return
 * their input, the employee check returns false and the avatar URL lookup returns null. The name
 * methods use the listener's result only when it is non-null, so a host can override some values
 * and leave the rest unchanged.
 */
package com.yuntongxun.plugin.im.manager;

import android.content.Context;
import android.widget.ImageView;

/**
 * IM 绑定服务层回调帮助类
 */
public class IMPluginHelper {

    public static void showAlertDialog(Context context, String content) {
        if (IMPluginManager.getManager().onImBindViewListener == null) {
            return;
        }
        IMPluginManager.getManager().onImBindViewListener.showAlertDialog(context, content);
    }

    /**
     * 初始化昵称
     */
    public static String initNickName(Context context, String nickName) {
        // A null or empty nickname is returned as is without asking the listener; for example, ""
        // stays "".
        if (nickName == null || nickName.length() == 0) {
            return nickName;
        }

        if (IMPluginManager.getManager().onImBindViewListener == null) {
            return nickName;
        }

        String newNickName = IMPluginManager.getManager().onImBindViewListener.onBindNickName(context, nickName);
        // A null from the listener means no override; if the listener returns null for "Tom",
        // "Tom" is returned.
        if (newNickName != null) {
            return newNickName;
        }
        return nickName;
    }

    /**
     * 初始化群聊显示昵称
     */
    public static String initGroupDisplayName(Context context, String groupId, String groupName) {
        // Only groupName is checked here; groupId is passed through unchecked, so a null groupId
        // still reaches the listener.
        if (groupName == null || groupName.length() == 0) {
            return groupName;
        }

        if (IMPluginManager.getManager().onImBindViewListener == null) {
            return groupName;
        }

        String newGroupName = IMPluginManager.getManager().onImBindViewListener.onBindGroupDisplayName(context, groupId, groupName);
        if (newGroupName != null) {
            return newGroupName;
        }
        return groupName;
    }

    public static boolean isLocalEmployeExit(String id) {
        // A null or empty id returns false before the listener is consulted.
        if (id == null || id.length() == 0) {
            return false;
        }

        if (IMPluginManager.getManager().onImBindViewListener == null) {
            return false;
        }

        return IMPluginManager.getManager().onImBindViewListener.isLocalEmployeeExit(id);
    }


    public static void initAvatarClickListener(Context context, String account) {
        if (IMPluginManager.getManager().onImBindViewListener == null) {
            return;
        }
        IMPluginManager.getManager().onImBindViewListener.OnAvatarClickListener(context, account);
    }

    public static void initAvatarBindCallBack(Context context, ImageView avatarView, String sessionId) {
        if (IMPluginManager.getManager().onImBindViewListener == null) {
            return;
        }
        IMPluginManager.getManager().onImBindViewListener.onBindAvatarView(context, avatarView, sessionId);
    }

    public static String getHeadUrlbyId(Context context, String id) {
        if (IMPluginManager.getManager().onImBindViewListener == null) {
            return null;
        }
        // Unlike the name methods, this returns the listener's null directly, so callers get null
        // both here and when no listener is registered.
        return IMPluginManager.getManager().onImBindViewListener.onBindAvatarByUrl(context, id);
    }

    public static String initOfficialAccountParam(String param, int type) {
        if (param == null || param.length() == 0) {
            return param;
        }

        // Uses the separate official-account listener rather than onImBindViewListener, so it
        // still works when no view listener is set; type is only forwarded.
        if (IMPluginManager.getManager().getOfficialAccountListener() != null) {
            String value = IMPluginManager.getManager().getOfficialAccountListener().initOfficialAccountParam(param, type);
            if (value != null) {
                return value;
            }
        }

        return param;
    }

}
