package com.yuntongxun.plugin.im.manager;

import android.content.Context;
import android.widget.ImageView;

/**
 * Hooks the host supplies to the IM views for avatars, names, calls and dialogs. The onBind...
 * getters return their values synchronously, and isLocalEmployeeExit reports whether a username is
 * among the local contacts.
 */
public interface OnIMBindViewListener {

    /**
     * 点击头像 - 展示个人信息
     *
     * @param activity 上下文
     */
    void OnAvatarClickListener(Context activity, String userId);


    /**
     * 显示弹框
     */
    void showAlertDialog(Context context, String message);

    /**
     * 发起系统呼叫
     *
     * @param activity 上下文
     * @param account  呼叫的目标账号
     */
    void onStartSystemCall(Context activity, String account, String voip);


    /**
     * 更新当前用户信息
     */
    void onUpdateAccountInfo(Context activity, String account);


    /**
     * 更新用户信息
     */
    void onUpdateUserInfo(Context activity, String userName);

    /**
     * 判断本地联系人中是否存在
     */
    boolean isLocalEmployeeExit(String username);


    /**
     * 获取本地NickName
     */
    String onBindNickName(Context activity, String account);

    /**
     * 获取群内显示名称
     */
    String onBindGroupDisplayName(Context activity, String account, String groupId);


    /**
     * 绑定View
     *
     * @param accountId 用户id
     * @param view      绑定的头像控件
     */
    void onBindAvatarView(Context activity, ImageView view, String accountId);


    /**
     * 获取头像地址
     */
    String onBindAvatarByUrl(Context activity, String accountId);
}
