package com.ralnebex.redpacketui.utils;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.callback.PayInfoCallback;
import com.ralnebex.redpacketsdk.model.impl.RPRequest;
import com.ralnebex.redpacketsdk.presenter.impl.PayInfoPresenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chooses how a red packet or transfer is paid (PayInfoPresenter) and pays it: from the change it
 * runs the payment; by bank card it asks the bank charge first, which must be paid before anything
 * is sent. Every refusal ends in the listener with the message to show.
 */
public class RPPayFlow implements PayInfoCallback {

    public interface Listener {
        /** The change covers the amount: send the payment with the pay password given. */
        void payFromChange();

        void refused(String message);
    }

    private final Context context;
    private final RedPacketInfo info;
    private final Listener listener;

    public RPPayFlow(Context context, RedPacketInfo info, Listener listener) {
        this.context = context;
        this.info = info;
        this.listener = listener;
    }

    public void start() {
        new PayInfoPresenter(context, this).getPayInfo(info);
    }

    @Override
    public void showPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        if (payInfo.payType == 0) {
            listener.payFromChange();
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("amount", redPacketInfo.redPacketAmount);
            body.put("bankCardId", payInfo.bankCardId);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        RPRequest.post("api/wallet/recharge", body, new RPValueCallback<Object>() {
            @Override
            public void onSuccess(Object value) {
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                listener.refused(errorMsg);
            }
        }, new RPRequest.DataListener() {
            @Override
            public void onData(JSONObject data) {
                listener.payFromChange();
            }
        });
    }

    @Override
    public void showNoPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        listener.refused("请先设置支付密码");
    }

    @Override
    public void showAddCardPayDialog(RedPacketInfo redPacketInfo, PayInfo payInfo, int type) {
        listener.refused("零钱余额不足，请先绑定银行卡");
    }

    @Override
    public void showPayTipDialog(int type, PayInfo payInfo) {
        String[] tips = {"金额超出银行卡单日限额", "金额超出免密支付额度", "金额超出单笔支付限额", "今日支付额度已用完"};
        listener.refused(type >= 0 && type < tips.length ? tips[type] : "暂时无法支付");
    }

    @Override
    public void showPayInfoError(String code, String message) {
        listener.refused(message);
    }
}
