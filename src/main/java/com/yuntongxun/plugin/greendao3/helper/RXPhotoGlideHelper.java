/*
 * Shows a contact's avatar, nickname and organization in Android views through GlideHelper. The
 * account-based overloads look the contact up with RXContactHelper and then call the entity-based
 * overloads, which copy the employee's url, md5, sex, name and account into a GlideHelper.Entry.
 * When the contact or context is missing, the code falls back to GlideHelper.displayDefault for
 * the image or to the raw account string for the name. Guard behavior varies by overload: some log
 * and return, while others still draw a default avatar.
 */
package com.yuntongxun.plugin.greendao3.helper;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.utils.GlideHelper;
import com.yuntongxun.plugin.common.common.utils.LogUtil;

/**
 * 类描述：头像加载工具类
 */

public class RXPhotoGlideHelper {

    /**
     * Log tag for the failure messages written by the guards below.
     */
    private static final java.lang.String TAG = "RongXin.RXPhotoGlideHelper";

    /**
     * 加载头像重载
     * @param context
     * @param account
     * @param imageView
     */
    public static void display(Context context, String account, ImageView imageView) {
        // Defaults actSync to true; the flag is only passed through to
        // RXContactHelper.getRXEmployee.
        display(context, account, imageView, true);
    }

    /**
     * 按帐号查找联系人展示头像重载
     * @param context
     * @param account
     * @param imageView
     * @param actSync
     */
    public static void display(final Context context, String account, final ImageView imageView, boolean actSync) {
        if(context == null) {
            LogUtil.e(TAG, " display photo fail , context nil");
            // Even without a context a default avatar keyed on the account is drawn, and this runs
            // before the imageView null check below.
            GlideHelper.displayDefault(imageView, account, null);
            return ;
        }

        // An empty account or missing view only logs, leaving the view as it was.
        if(BackwardSupportUtil.isNullOrNil(account) || imageView == null) {
            LogUtil.e(TAG, " display photo fail , account " + account + " , imageView " + imageView);
            return ;
        }

        // Only this overload passes actSync to the lookup; the others use the single-argument
        // getRXEmployee.
        RXEmployee employee = RXContactHelper.getInstance().getRXEmployee(account , actSync);
        if(employee == null) {
            GlideHelper.displayDefault(imageView, account, null);
            return ;
        }

        display(context, employee, imageView);
    }

    /**
     * 直接以 entity 的方式去展示头像
     * @param context
     * @param entity
     * @param imageView
     */
    public static void display(final Context context,  RXEmployee entity ,final ImageView imageView) {
        if(context == null) {
            LogUtil.e(TAG, " display photo fail , context nil");
            // Fills the default avatar with the entity's account and name when an entity exists,
            // otherwise with nulls.
            GlideHelper.displayDefault(imageView, entity != null ? entity.getAccount() : null, entity != null ? entity.getUnm() : null);
            return ;
        }

        if(entity == null
                || imageView == null) {
            // A null entity draws a blank default avatar, while a null imageView with a valid
            // entity only logs.
            if(entity == null) {
                GlideHelper.displayDefault(imageView, null, null);
                return ;
            }
            LogUtil.e(TAG, " display photo fail , employee " + entity + " , imageView nil");
            return ;
        }

        GlideHelper.Entry gEntry = new GlideHelper.Entry();
        gEntry.url = entity.getUrl();
        gEntry.md5 = entity.getMd5();
        gEntry.sex = entity.getSex();
        gEntry.account = entity.getAccount();
        gEntry.name = entity.getUnm();
        // Unlike the five-argument entity overload, this entry also carries userStatus and sets
        // placeholder to true.
        gEntry.userStatus = entity.getUserStatus();
        gEntry.placeholder = true;

        GlideHelper.display(context, gEntry, imageView, null, null);
    }

    /**
     * 加载头像
     * @param context
     * @param url
     * @param md5
     * @param sex
     * @param name
     * @param imageView
     */
    public static void display(final Context context,String url, String md5,
                               String sex, String name ,final ImageView imageView) {
        GlideHelper.display(context, url, md5, sex, name, imageView);
    }

    /**
     * 按帐号查找联系人展示昵称
     * @param account
     * @param nameTv
     */
    public static void display(String account, TextView nameTv) {
        if(BackwardSupportUtil.isNullOrNil(account) || nameTv == null) {
            LogUtil.e(TAG, " display nick fail , account " + account + " , nameView " + nameTv);
            return ;
        }

        RXEmployee employee = RXContactHelper.getInstance().getRXEmployee(account);
        if(employee == null) {
            nameTv.setText(account);
            return ;
        }

        // Passes null context and null image view, so only the name is filled through GlideHelper.
        display(null, employee, null, nameTv, null);
    }

    /**
     * 按帐号查找联系人展示昵称与组织
     * @param account
     * @param nameTv
     * @param organizationView
     */
    public static void display(String account, TextView nameTv, TextView organizationView) {
        // Proceeds when at least one of the two text views is present.
        if(BackwardSupportUtil.isNullOrNil(account) || (nameTv == null && organizationView == null)) {
            LogUtil.e(TAG, " display nick fail , account " + account + " , nameView " + nameTv + " , organizationView " + organizationView);
            return ;
        }

        RXEmployee employee = RXContactHelper.getInstance().getRXEmployee(account);
        if(employee == null) {
            if(nameTv != null) {
                // For an unknown account only the name falls back to the account string; the
                // organization view is left untouched.
                nameTv.setText(account);
            }
            return ;
        }

        display(null, employee, null, nameTv, organizationView);
    }

    /**
     * 按帐号将头像 昵称 组织同时展示
     * @param context
     * @param account
     * @param imageView
     * @param nameTv
     * @param organizationView
     */
    public static void display(Context context, String account, ImageView imageView, TextView nameTv, TextView organizationView) {
        // Only the account is checked; null views are passed on to GlideHelper as they are.
        if(BackwardSupportUtil.isNullOrNil(account)) {
            LogUtil.e(TAG, " display fail , account " + account);
            return ;
        }

        RXEmployee employee = RXContactHelper.getInstance().getRXEmployee(account);
        if(employee == null) {
            GlideHelper.displayDefault(imageView, account, null);
            if(nameTv != null) {
                nameTv.setText(account);
            }
            return ;
        }
        display(context, employee, imageView, nameTv, organizationView);
    }

    /**
     * 按实体将头像 昵称 组织同时展示
     * @param context
     * @param employee
     * @param imageView
     * @param nameTv
     * @param organizationView
     */
    public static void display(Context context, RXEmployee employee, ImageView imageView, TextView nameTv, TextView organizationView) {
        if(employee == null) {
            // A null employee draws a blank default avatar and leaves both text views unchanged.
            GlideHelper.displayDefault(imageView, null, null);
            return ;
        }

        // No userStatus or placeholder is set here, so GlideHelper gets the Entry defaults for
        // those fields.
        GlideHelper.Entry gEntry = new GlideHelper.Entry();
        gEntry.url = employee.getUrl();
        gEntry.md5 = employee.getMd5();
        gEntry.sex = employee.getSex();
        gEntry.name = employee.getUnm();
        gEntry.account = employee.getAccount();
        GlideHelper.display(context, gEntry, imageView, nameTv, organizationView);
    }


}
