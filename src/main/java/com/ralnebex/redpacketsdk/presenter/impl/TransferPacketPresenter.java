/*
 * Sends a transfer in the same two steps as a red packet: it fetches an id through
 * RedPacketIdFetcher when none is cached, then calls TransferMoneyModelImpl. The id is cached in
 * mTransferId for retries and cleared after a successful transfer. Errors become numeric types for
 * SendPacketCallback.sendPacketError. Code "101" opens an SMS flow and "3003" or "3005" open the
 * password error dialog. Unlike packet sending, there is no detail lookup; type 9 is resolved
 * directly from whether tradeNo is set.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;
import android.text.TextUtils;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.model.TransferMoneyModel;
import com.ralnebex.redpacketsdk.model.impl.RedPacketIdFetcher;
import com.ralnebex.redpacketsdk.model.impl.TransferMoneyModelImpl;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.callback.SendPacketCallback;

import java.util.HashMap;

public class TransferPacketPresenter implements RPValueCallback<String> {

    private RedPacketInfo mRedPacketInfo;
    /**
     * User-facing failure texts; the second one embeds the transfer amount through %1$s.
     */
    private String error_network_transfer_fail = "网络异常，转账发送失败，请稍后重试。",
            error_network_hint_money = "网络异常，转账发送失败。支付的%1$s元已存入零钱，可下次发送时使用。";
    private SendPacketCallback mCallback;
    private Context mContext;
    private TransferMoneyModel mTransferModel;
    /**
     * Transfer id reused on retry until onSuccess clears it.
     */
    private String mTransferId;

    public TransferPacketPresenter(Context context, SendPacketCallback callback) {
        mContext = context;
        mCallback = callback;
        mTransferModel = new TransferMoneyModelImpl(mContext, this);
    }

    public void sendTransferPacket(RedPacketInfo redPacketInfo) {
        mRedPacketInfo = redPacketInfo;
        // A null or empty cached id means the transfer waits for a fresh id from the fetcher.
        if (TextUtils.isEmpty(mTransferId)) {
            generateRedPacketID(redPacketInfo);
        } else {
            redPacketInfo.redPacketId = mTransferId;
            mTransferModel.transferMoney(redPacketInfo);
        }
    }

    private void generateRedPacketID(final RedPacketInfo redPacketInfo) {
        new RedPacketIdFetcher(mContext, new RPValueCallback<String>() {

            @Override
            public void onError(String errorCode, String error) {
                // An id fetch failure is treated as type 9, so the shown text depends on tradeNo.
                errorHandling(9, error);
            }

            @Override
            public void onSuccess(String redPacketId) {
                redPacketInfo.redPacketId = redPacketId;
                mTransferId = redPacketId;
                mTransferModel.transferMoney(redPacketInfo);
            }
        }).fetch();
    }

    @Override
    public void onError(String errorCode, String error) {
        // A null or empty error code is ignored and no callback fires.
        if (!TextUtils.isEmpty(errorCode)) {
            if (errorCode.equals("101")) {
                // Code "101" starts an SMS check. Its success shows the SMS dialog with billRef
                // and phoneNo, and its failure is reported as type 7.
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
                // Mapping: "4004" and "4005" become 7, "1021" becomes 8, and every other code
                // becomes 9.
                if (errorCode.equals("4004")
                        || errorCode.equals("4005")) {
                    errorType = 7;
                } else if (errorCode.equals("1021")) {
                    errorType = 8;
                } else {
                    errorType = 9;
                }
                errorHandling(errorType, error);
            }
        }
    }

    private void errorHandling(int errType, String error) {
        int sendType;
        // Type 9 with no tradeNo shows the retry text as type 11. With a tradeNo it shows type 9,
        // whose text embeds the amount.
        if (errType == 9) {
            if (TextUtils.isEmpty(mRedPacketInfo.tradeNo)) {
                sendType = 11;
                error = error_network_transfer_fail;
            } else {
                sendType = 9;
                error = String.format(error_network_hint_money, mRedPacketInfo.redPacketAmount);
            }
            mCallback.sendPacketError(sendType, error);
            return;
        } else {
            // Other types keep the model's error text unchanged.
            sendType = errType;
        }
        mCallback.sendPacketError(sendType, error);
    }

    @Override
    public void onSuccess(String transId) {
        // An empty transfer id does nothing. Otherwise the transfer is posted to the chat and the
        // cached id is cleared, so the next transfer fetches a new id.
        if (!TextUtils.isEmpty(transId)) {
            mCallback.sendPacketToChat(transId);
            mTransferId = null;
        }
    }
}
