/*
 * Sends a red packet in two steps: when no id is cached, RedPacketIdFetcher supplies one, and then
 * SendMoneyModelImpl sends the packet with it. The id stays in mRedPacketId until a send succeeds,
 * so sending again after a failure reuses the same id. Model errors are mapped to numeric types
 * for sendPacketError. Code "101" starts an SMS check through SendSmsPresenter, and "-100"
 * triggers a detail lookup to learn whether the packet actually went out. The error messages
 * depend on whether the stored packet has a tradeNo.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;
import android.text.TextUtils;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.model.SendMoneyModel;
import com.ralnebex.redpacketsdk.model.impl.RedPacketIdFetcher;
import com.ralnebex.redpacketsdk.model.impl.SendMoneyModelImpl;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.callback.PacketDetailCallback;
import com.ralnebex.redpacketsdk.callback.SendPacketCallback;

import java.util.HashMap;

public class SendPacketPresenter implements RPValueCallback<String> {

    /**
     * User-facing failure texts; the third one takes the packet amount through its %1$s
     * placeholder.
     */
    private String error_network_red_packet_return = "网络异常，红包发送失败。红包金额将在24小时后退回到零钱，请注意查收。",
            error_network_send_red_packet_fail = "网络异常，红包发送失败，请稍后重试。",
            error_network_hint_money = "网络异常，红包发送失败。支付的%1$s元已存入零钱，可下次发送时使用。";
    /**
     * Id reused across retries and cleared only after a successful send.
     */
    private String mRedPacketId;
    private Context mContext;
    private SendMoneyModel mSendMoneyModel;
    private SendPacketCallback mCallback;
    private RedPacketInfo mRedPacketInfo;

    public SendPacketPresenter(Context context, SendPacketCallback callback) {
        mContext = context;
        mCallback = callback;
        mSendMoneyModel = new SendMoneyModelImpl(mContext, this);
    }

    public void sendRedPacket(RedPacketInfo redPacketInfo) {
        mRedPacketInfo = redPacketInfo;
        // A null or empty cached id triggers a fetch; the send then happens in the fetch callback.
        if (TextUtils.isEmpty(mRedPacketId)) {
            generateRedPacketID(redPacketInfo);
        } else {
            redPacketInfo.redPacketId = mRedPacketId;
            mSendMoneyModel.sendMoney(redPacketInfo);
        }
    }

    private void generateRedPacketID(final RedPacketInfo redPacketInfo) {
        new RedPacketIdFetcher(mContext, new RPValueCallback<String>() {

            @Override
            public void onError(String errorCode, String error) {
                // A failed id fetch takes the type 9 path, so its message depends on whether
                // tradeNo is set.
                errorHandling(9, error);
            }

            @Override
            public void onSuccess(String redPacketId) {
                redPacketInfo.redPacketId = redPacketId;
                mRedPacketId = redPacketId;
                mSendMoneyModel.sendMoney(redPacketInfo);
            }
        }).fetch();
    }

    @Override
    public void onError(String errorCode, String error) {
        // A null or empty error code produces no callback.
        if (!TextUtils.isEmpty(errorCode)) {
            if (errorCode.equals("101")) {
                // Code "101": a new SendSmsPresenter sends an SMS. Its success shows the SMS
                // dialog with billRef and phoneNo, and its failure is reported as type 7.
                SendSmsPresenter sendSmsPresenter = new SendSmsPresenter(mContext,
                        new RPValueCallback<HashMap<String, String>>() {

                            @Override
                            public void onError(String errorCode, String error) {
                                mCallback.sendPacketError(7, error);
                            }

                            @Override
                            public void onSuccess(HashMap<String, String> data) {
                                String ref = data.get("billRef");
                                String phoneNo = data.get("phoneNo");
                                mCallback.showDeviceSmsDialog(ref, phoneNo);
                            }
                        });
                sendSmsPresenter.sendSms();
            } else if (errorCode.equals("3003")
                    || errorCode.equals("3005")) {
                mCallback.showPayPwdErrorDialog(errorCode, error);
            } else {
                int errorType;
                // The remaining codes map as follows: "1021" to 8, "-100" to 10, and everything
                // else to 9.
                if (errorCode.equals("1021")) {
                    errorType = 8;
                } else {
                    if (errorCode.equals("-100")) {
                        errorType = 10;
                    } else {
                        errorType = 9;
                    }
                }
                errorHandling(errorType, error);
            }
        }
    }

    private void errorHandling(int errType, String error) {
        // 查询红包详情以确认红包是否已发出
        if (errType == 10) {
            PacketDetailPresenter presenter = new PacketDetailPresenter(mContext, new PacketDetailCallback() {
                @Override
                public void showDetailError(String errorCode, String error) {
                    int errorType;
                    if (TextUtils.isEmpty(errorCode) || !errorCode.equals("3011")) {
                        errorType = 7;
                    } else {
                        if (TextUtils.isEmpty(mRedPacketInfo.tradeNo)) {
                            errorType = 11;
                            error = error_network_send_red_packet_fail;
                        } else {
                            errorType = 9;
                            // This uses redPacketAmount, as type 9 below does.
                            error = String.format(error_network_hint_money, mRedPacketInfo.redPacketAmount);
                        }
                    }
                    mCallback.sendPacketError(errorType, error);
                }

                @Override
                public void showGroupPacketDetail(HashMap<String, Object> data, String amount, String receiveCount, String packetCount) {
                    if (TextUtils.isEmpty(mRedPacketInfo.tradeNo)) {
                        mCallback.sendPacketError(11, error_network_red_packet_return);
                    } else {
                        mCallback.sendPacketError(9, error_network_red_packet_return);
                    }
                }

                @Override
                public void showSinglePacketDetail(RedPacketInfo redPacketInfo) {
                    if (TextUtils.isEmpty(mRedPacketInfo.tradeNo)) {
                        mCallback.sendPacketError(11, error_network_red_packet_return);
                    } else {
                        mCallback.sendPacketError(9, error_network_red_packet_return);
                    }
                }
            });
            // The detail query reads the direction from the shared packet, so it is set to SEND
            // before the call.
            mRedPacketInfo.moneyMsgDirect = "SEND";
            presenter.getMoneyDetail(mRedPacketInfo, 0, 12);
        } else if (errType == 9) {
            // With no tradeNo the retry message is sent as type 11. Otherwise the message is type
            // 9 and embeds the amount; for example, amount "10.00" fills the placeholder with
            // 10.00.
            int sendType;
            if (TextUtils.isEmpty(mRedPacketInfo.tradeNo)) {
                sendType = 11;
                error = error_network_send_red_packet_fail;
            } else {
                sendType = 9;
                error = String.format(error_network_hint_money,
                        mRedPacketInfo.redPacketAmount);
            }
            mCallback.sendPacketError(sendType, error);
        } else {
            // Types 7 and 8 pass the model's own error text through unchanged.
            mCallback.sendPacketError(errType, error);
        }
    }


    @Override
    public void onSuccess(String sendId) {
        // An empty send id does nothing and keeps the cached id. Clearing the id after a success
        // makes the next packet fetch a fresh one.
        if (!TextUtils.isEmpty(sendId)) {
            mCallback.sendPacketToChat(sendId);
            mRedPacketId = null;
        }
    }
}
