/*
 * Callbacks through which chat code hands red-packet work to an outside implementation: starting
 * screens, sending, opening, and recognising red-packet and acknowledgement messages.
 */
package com.yuntongxun.plugin.im.manager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.ui.chatting.fragment.ChattingFragment;

public interface OnIMRedPacketListener {
    void onIMStartChangeActivity(Context context, String targetId, String nickName, String groupId);

    void onIMSendRedPacketMessage(Context context, Intent intent, String targetId, String[] ids);

    void onIMOpenRedPacket(FragmentActivity context, RXMessage message, boolean isGroup);

    /**
     * Deciding whether a message is a red packet, and parsing it, are both left to the
     * implementation, which returns its result as a fastjson JSONObject.
     */
    JSONObject onIMIsRedPacketMessage(RXMessage rxMessage);

    JSONObject onIMIsRedPacketAckMessage(RXMessage rxMessage);

    void onIMStartRedPacketActivityForResult(ChattingFragment fragment, JSONObject jsonObject, int requestCode);
}
