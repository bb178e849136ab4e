/*
 * Sends a receive request through ReceiveMoneyModelImpl and turns its answer into view calls. On
 * success it reads the "ID" and "MyAmount" entries. On error code "3013" it chooses a dialog by
 * the packet's groupMoneyType, and every other code is passed on unchanged.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.model.ReceiveMoneyModel;
import com.ralnebex.redpacketsdk.model.impl.ReceiveMoneyModelImpl;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.callback.ReceivePacketCallback;

import java.util.Map;

public class ReceivePacketPresenter implements RPValueCallback<Map<String, String>> {

    private String mGroupMoneyType;
    private ReceiveMoneyModel mReceiveMoneyModel;
    private ReceivePacketCallback mCallback;

    public ReceivePacketPresenter(Context context, ReceivePacketCallback callback) {
        mCallback = callback;
        mReceiveMoneyModel = new ReceiveMoneyModelImpl(context, this);
    }

    public void receiveMoney(RedPacketInfo redPacketInfo) {
        mReceiveMoneyModel.requestReceive(redPacketInfo);
        // Kept for onError, which needs the packet's group type to choose a dialog.
        mGroupMoneyType = redPacketInfo.groupMoneyType;
    }

    @Override
    public void onError(String errorCode, String error) {
        // For "3013", a groupMoneyType other than "avg" or "rand" produces no callback at all.
        if (errorCode.equals("3013")) {
            if (mGroupMoneyType.equals("avg")) {
                mCallback.showAveragePacketOut();
            } else if (mGroupMoneyType.equals("rand")) {
                mCallback.showRandomPacketOut();
            }
        } else {
            mCallback.onReceivePacketError(errorCode, error);
        }
    }

    @Override
    public void onSuccess(Map<String, String> data) {
        // A missing key yields null, which is passed to the view as is.
        String sendId = data.get("ID");
        String amount = data.get("MyAmount");
        mCallback.showReceivePacket(sendId, amount);
    }
}
