/*
 * Builds watermark images whose text is taken from the current plugin user held by AppMgr,
 * returning null when no user is set. Each method trims the user's name and phone to short tails,
 * joins them into one label and hands it to a WaterMarkDrawable or WaterMark builder. The static
 * suffixPhoneNum field is shared state that the caller must set before getHighWaterMark for it to
 * appear in the label.
 */
package com.yuntongxun.plugin.common.view.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.PluginUser;
import com.yuntongxun.plugin.common.common.utils.CheckUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;

public class WaterMarkUtils {

    /**
     * Mutable static shared by all callers and read only by getHighWaterMark; while empty, that
     * label ends with a trailing space.
     */
    public static String suffixPhoneNum = "";

    public WaterMarkUtils() {
    }

    public static Drawable getWaterMark() {
        PluginUser pluginUser = AppMgr.getPluginUser();
        if (pluginUser == null)
            return null;
        String userName = pluginUser.getUserName();
        // Names of two or more characters keep only their last two, so "Alice" becomes "ce";
        // shorter names are kept whole.
        int userNameLength = 2;
        if(!TextUtils.isEmpty(userName) && userName.length()>= userNameLength){
            userName = userName.substring(userName.length()-2);
        }
        String userPhone = pluginUser.getUserPhone();
        // Only numbers that CheckUtil accepts as mobile numbers are cut to their last four digits;
        // any other value is shown in full.
        if (CheckUtil.isMobileNO(userPhone)) {
            userPhone = userPhone.substring(userPhone.length() - 4);
        }
        // The space is always inserted, so a user with neither value yields a label of " ".
        String label = (TextUtil.isEmpty(userName) ? "" : userName) +
                " " + (TextUtil.isEmpty(userPhone) ? "" : userPhone);
        WaterMarkDrawable.WaterMarkBuilder builder = new WaterMarkDrawable.WaterMarkBuilder(label);
        return builder.build();
    }

    public static Drawable getHXWaterMark() {
        PluginUser pluginUser = AppMgr.getPluginUser();
        if (pluginUser == null)
            return null;
        String corpName = pluginUser.getUserName();
        String phone = pluginUser.getStaffno();
        // The staff number is preferred; the phone is used only when it is empty. Math.max keeps
        // short phones whole, so "123" stays "123".
        if (TextUtils.isEmpty(phone)) {
            String userPhone = pluginUser.getUserPhone();
            phone = userPhone == null ? "" : userPhone.substring(Math.max(0, userPhone.length() - 4));
        }
        String label = corpName + "\n" + phone;

        WaterMarkDrawable.WaterMarkBuilder builder = new WaterMarkDrawable.WaterMarkBuilder(label);
        // Opaque grey in ARGB form.
        builder.setTextColor(0xffaaaaaa);
        return builder.build();
    }
    /**
     * 生成水印，文本为用户名后两位加 suffixPhoneNum
     */
    public static WaterMark getHighWaterMark(Context context, int backGroudColor, int contentColor,
                                             int contentTextSize, int horizontalPadding, int verticalPadding) {
        PluginUser pluginUser = AppMgr.getPluginUser();
        if (pluginUser == null)
            return null;
        String userName = pluginUser.getUserName();
        int userNameLength = 2;
        if(!TextUtils.isEmpty(userName) && userName.length()>= userNameLength){
            userName = userName.substring(userName.length()-2);
        }

        String label = (TextUtil.isEmpty(userName) ? "" : userName) + " " +
                (TextUtil.isEmpty(suffixPhoneNum) ? "" : suffixPhoneNum);

        // All styling values come straight from the caller.
        WaterMark.Builder builder = new WaterMark.Builder(context).setContent(label)
                .setBackGroudColor(backGroudColor).setContentColor(contentColor)
                .setContentTextSize(contentTextSize).setHorizontalPadding(horizontalPadding)
                .setVerticalPadding(verticalPadding);
        return builder.build();
    }
}
