/*
 * Presenter for the red packet detail screen: getMoneyDetail keeps the RedPacketInfo it is given
 * and asks MoneyDetailModelImpl for one page of detail by packet id. onSuccess then uses that kept
 * info to decide how the result is shown. Single-chat packets (chatType 1) and received group
 * packets of avg, randpri or member type are shown as one RedPacketInfo. Other group packets go to
 * the group view with the full data map, and errors pass to showDetailError.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.model.MoneyDetailModel;
import com.ralnebex.redpacketsdk.model.impl.MoneyDetailModelImpl;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.callback.PacketDetailCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 红包详情界面请求的Presenter
 */

public class PacketDetailPresenter implements RPValueCallback<HashMap<String, Object>> {

    private MoneyDetailModel mMoneyDetailModel;
    private PacketDetailCallback mPacketDetailCallback;
    /**
     * Replaced by each getMoneyDetail call; the instance made in the constructor is used only if a
     * result arrives before the first call.
     */
    private RedPacketInfo mRedPacketInfo;
    private Context mContext;

    public PacketDetailPresenter(Context context, PacketDetailCallback packetDetailCallback) {
        this.mContext = context;
        this.mPacketDetailCallback = packetDetailCallback;
        mMoneyDetailModel = new MoneyDetailModelImpl(context, this);
        mRedPacketInfo = new RedPacketInfo();
    }

    /**
     * 获取红包详情数据
     */
    public void getMoneyDetail(RedPacketInfo redPacketInfo, int page, int pageSize) {
        this.mRedPacketInfo = redPacketInfo;
        mMoneyDetailModel.loadMoneyDetail(redPacketInfo.redPacketId, page, pageSize);
    }

    @Override
    public void onSuccess(HashMap<String, Object> data) {
        int chatType = mRedPacketInfo.chatType;
        String moneyMsgDirect = mRedPacketInfo.moneyMsgDirect;
        //是否单聊红包
        if (chatType == 1) {
            // The result map carries the packet header under "head" and the receiver list under
            // "list".
            RedPacketInfo resultInfo = (RedPacketInfo) data.get("head");
            ArrayList<RedPacketInfo> redPacketInfos = (ArrayList<RedPacketInfo>) data.get("list");
            // Each pass overwrites the same receiver fields, so the last list entry wins; with an
            // empty list the header keeps its own values.
            for (int i = 0; i < redPacketInfos.size(); i++) {
                RedPacketInfo receiverInfo = redPacketInfos.get(i);
                resultInfo.toUserId = receiverInfo.toUserId;
                resultInfo.toNickName = receiverInfo.toNickName;
                resultInfo.redPacketAmount = receiverInfo.redPacketAmount;
                resultInfo.date = receiverInfo.date;
                resultInfo.toAvatarUrl = receiverInfo.toAvatarUrl;
            }
            resultInfo.moneyMsgDirect = moneyMsgDirect;
            mPacketDetailCallback.showSinglePacketDetail(resultInfo);
            return;   //单聊红包处理完毕，返回
        }

        String groupMoneyType = mRedPacketInfo.groupMoneyType;
        //是否领取方并且群红包类型为 avg、randpri 或 member
        boolean receiveAvgRP = (mRedPacketInfo.moneyMsgDirect.equals("RECEIVE")
                && (groupMoneyType.equals("avg")
                || groupMoneyType.equals("randpri")
                || groupMoneyType.equals("member")));
        // For the receiving side of an avg, randpri or member group packet, only the header is
        // shown, as a single packet carrying the stored nickname and avatar.
        if (receiveAvgRP) {
            RedPacketInfo singleRedPacketInfo = (RedPacketInfo) data.get("head");
            singleRedPacketInfo.moneyMsgDirect = moneyMsgDirect;
            singleRedPacketInfo.toNickName = (mRedPacketInfo.toNickName);
            singleRedPacketInfo.toAvatarUrl = (mRedPacketInfo.toAvatarUrl);
            mPacketDetailCallback.showSinglePacketDetail(singleRedPacketInfo);
            return; //领取方处理完毕，返回
        }

        // Any other group case passes the whole map to the group view, together with the stored
        // direction, nickname and avatar.
        mPacketDetailCallback.showGroupPacketDetail(data, moneyMsgDirect, mRedPacketInfo.toNickName, mRedPacketInfo.toAvatarUrl);
    }

    @Override
    public void onError(String errorCode, String errorMsg) {
        mPacketDetailCallback.showDetailError(errorCode, errorMsg);
    }
}
