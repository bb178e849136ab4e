/*
 * Click hooks for live messages, a URL-based message kind and a group's online files, each handled
 * by the implementation.
 */
package com.yuntongxun.plugin.im.manager;

import com.yuntongxun.plugin.common.ui.AbsRongXinActivity;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;

public interface OnMessageClickListener {

    void onLiveClick(AbsRongXinActivity absRongXinActivity, RXMessage rxMessage);

    void onWbssClick(String url);

    void onWorkOnlineFileClick(String groupId);
}
