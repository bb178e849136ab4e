/*
 * Works out how a red packet will be paid once the payer's PayInfo comes back. getPayInfo stores
 * the packet and asks PayInfoModelImpl for the data, and the model reports back through onSuccess
 * or onError on this presenter. onSuccess checks the single-payment remainder first, then the
 * change balance, the password flag, card binding and the recent pay type read from
 * RPPreferenceManager, and finishes by calling a PayInfoCallback dialog method. On the way it
 * writes isChangeAvailable, payType, bankInfoList and the chosen card's fields into the PayInfo it
 * passes on. getPayInfo must run before the model answers, because onSuccess reads the stored
 * packet's amount.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.model.PayInfoModel;
import com.ralnebex.redpacketsdk.model.impl.PayInfoModelImpl;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.PayTypeInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.callback.PayInfoCallback;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

import java.util.ArrayList;

public class PayInfoPresenter implements RPValueCallback<PayInfo> {

    /**
     * Built with this presenter as its listener, so every response returns through onSuccess or
     * onError below.
     */
    private PayInfoModel payInfoModel;
    private PayInfoCallback mCallback;
    private RedPacketInfo mRedPacketInfo;

    public PayInfoPresenter(Context context, PayInfoCallback callback) {
        mCallback = callback;
        payInfoModel = new PayInfoModelImpl(context, this);
    }

    /**
     * Stores the packet before the request so that onSuccess can parse its amount when the
     * response arrives.
     */
    public void getPayInfo(RedPacketInfo redPacketInfo) {
        mRedPacketInfo = redPacketInfo;
        payInfoModel.requestPayInfo();
    }

    @Override
    public void onError(String errorCode, String error) {
        mCallback.showPayInfoError(errorCode, error);
    }

    @Override
    public void onSuccess(PayInfo data) {
        try {
            // The amount is held as a string; a null or non-numeric value throws here and is
            // reported through the catch block as showPayInfoError.
            double redPacketAmount = Double.valueOf(mRedPacketInfo.redPacketAmount);
            double balance = data.balance;
            boolean isBindCard = data.isBindCard;
            boolean isAliPayEnable = data.isAliPaySupported;
            boolean isWxPayEnable = data.isWxPaySupported;
            ArrayList<PayTypeInfo> bankCardList = data.bankInfoList;
            // A null bankInfoList throws here and also ends in the catch block.
            int bankCardCount = bankCardList.size();
            // 单笔剩余额度检查
            if (data.singleRemain == 0) {
                mCallback.showPayTipDialog(3, data);
                return;
            }
            if (data.singleRemain < redPacketAmount) {
                mCallback.showPayTipDialog(2, data);
                return;
            }
            // 零钱为空或不足时不可使用零钱支付
            if (balance == 0 || redPacketAmount > balance) {
                data.isChangeAvailable = false;
                if (redPacketAmount > balance && balance > 0) {
                    if (isBindCard) {
                        showBindCardDialog(data, redPacketAmount, bankCardList, bankCardCount, -1);
                    } else {
                        showNoBindCardDialog(data, isAliPayEnable, isWxPayEnable, mRedPacketInfo, 1);
                    }
                    return;
                }
                if (balance == 0) {
                    if (isBindCard) {
                        showBindCardDialog(data, redPacketAmount, bankCardList, bankCardCount, -1);
                    } else {
                        showNoBindCardDialog(data, isAliPayEnable, isWxPayEnable, mRedPacketInfo, 0);
                    }
                    return;
                }
                // Reached only when the balance is negative, since zero and positive shortfalls
                // return above; the no-card dialog then gets -1.
                if (isBindCard) {
                    showBindCardDialog(data, redPacketAmount, bankCardList, bankCardCount, -1);
                } else {
                    showNoBindCardDialog(data, isAliPayEnable, isWxPayEnable, mRedPacketInfo, -1);
                }
                return;
            }
            // Change covers the amount, so it becomes the default pay type 0 before the password
            // checks.
            data.isChangeAvailable = true;
            data.payType = 0;
            // 已设置支付密码
            if (data.hasPwd) {
                if (isBindCard) {
                    showBindCardDialog(data, redPacketAmount, bankCardList, bankCardCount, -1);
                } else {
                    mCallback.showPwdDialog(mRedPacketInfo, data);
                }
            } else {
                // 额度不足时尝试使用支付宝支付
                if (data.remain < redPacketAmount) {
                    if (!isAliPayEnable || !(redPacketAmount <= data.aliPayRemain)) {
                        mCallback.showPayTipDialog(1, data);
                        return;
                    }
                    data.payType = 3;
                }
                mCallback.showNoPwdDialog(mRedPacketInfo, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mCallback.showPayInfoError("exception error :", "exception error :" + e.getMessage());
        }
    }


    /**
     * Marks each card jdAvailable when its singleDayLimit is at least the amount and selects the
     * first such card, because every caller passes -1. For example, limits 100 and 500 with amount
     * 200 select index 1. The cards are the same objects, now held in a new list.
     */
    private void bankCardWrapper(PayInfo info, double redPacketAmount, ArrayList<PayTypeInfo> bankCardList,
                                 int bankCardSize, int firstValidCardIndex) {
        ArrayList<PayTypeInfo> changeCardList = new ArrayList<>();
        int selectCardIndex = firstValidCardIndex;
        for (int i = 0; i < bankCardSize; i++) {
            PayTypeInfo bankCard = bankCardList.get(i);
            if (bankCard.singleDayLimit < redPacketAmount) {
                bankCard.jdAvailable = false;
            } else {
                bankCard.jdAvailable = true;
                if (selectCardIndex == -1) {
                    selectCardIndex = i;
                }
            }
            changeCardList.add(bankCard);
        }
        info.bankInfoList = changeCardList;
        // No card can carry the amount, so tip 0 is shown instead of a password dialog.
        if (selectCardIndex == -1) {
            mCallback.showPayTipDialog(0, info);
            return;
        }
        // The selected card's phone, bank name, suffix and id are copied into info so the password
        // dialog can show and charge that card.
        if (selectCardIndex >= 0 && selectCardIndex < bankCardSize) {
            info.phoneNo = bankCardList.get(selectCardIndex).phoneNo;
            info.bankName = bankCardList.get(selectCardIndex).bankName;
            info.cardSuffix = bankCardList.get(selectCardIndex).cardSuffix;
            info.bankCardId = bankCardList.get(selectCardIndex).bankCardId;
            mCallback.showPwdDialog(mRedPacketInfo, info);
        }
    }

    /**
     * 已绑银行卡
     */
    private void showBindCardDialog(PayInfo info, double redPacketAmount, ArrayList<PayTypeInfo> bankCardList, int bankCardSize, int firstValidCardIndex) {
        // 首选支付方式为空
        if (RPPreferenceManager.getInstance().getRecentPayType() == -1) {
            // 零钱不可用
            if (!info.isChangeAvailable) {
                // No recent pay type is recorded and change is unusable. The Alipay flag is tried
                // first (type 3), then WeChat (type 4); each ends at the no-password dialog, and
                // only if neither is supported does it fall back to card type 1.
                if (info.isAliPaySupported) {
                    info.payType = 3;
                    mCallback.showNoPwdDialog(mRedPacketInfo, info);
                    return;
                } else if (info.isWxPaySupported) {
                    info.payType = 4;
                    mCallback.showNoPwdDialog(mRedPacketInfo, info);
                    return;
                } else {
                    info.payType = 1;
                }
            } else {
                info.payType = 0;
            }
        } else {
            // A recorded recent type of 4 goes straight to the no-password dialog. A recorded 3
            // does so only when isAliPaySupported; every other recorded value falls to card type
            // 1.
            if (!info.isChangeAvailable) {
                if (RPPreferenceManager.getInstance().getRecentPayType() == 4) {
                    info.payType = 4;
                    mCallback.showNoPwdDialog(mRedPacketInfo, info);
                    return;
                }
                if (RPPreferenceManager.getInstance().getRecentPayType() == 3) {
                    if (info.isAliPaySupported) {
                        info.payType = 3;
                        mCallback.showNoPwdDialog(mRedPacketInfo, info);
                        return;
                    }
                }
                info.payType = 1;
            } else {
                // When change covers the amount, payType 0 is used whatever the recent type, and
                // the card list is still prepared.
                info.payType = 0;
            }
        }

        // Reached only with payType 0 or 1; card availability and the selected card are resolved
        // there.
        bankCardWrapper(info, redPacketAmount, bankCardList, bankCardSize, firstValidCardIndex);
    }

    /**
     * 未绑银行卡
     */
    private void showNoBindCardDialog(PayInfo info, boolean isAlipayAvailable, boolean isWxPayAvailable,
                                      RedPacketInfo redPacketInfo, int payType) {

        // Without a recorded pay type, Alipay is preferred over WeChat. With a recorded type, 4 is
        // used as is and 3 only when Alipay is supported.
        if (RPPreferenceManager.getInstance().getRecentPayType() == -1) {
            if (isAlipayAvailable) {
                info.payType = 3;
                mCallback.showNoPwdDialog(redPacketInfo, info);
                return;
            }
            if (isWxPayAvailable) {
                info.payType = 4;
                mCallback.showNoPwdDialog(redPacketInfo, info);
                return;
            }
        } else {
            if (RPPreferenceManager.getInstance().getRecentPayType() == 4) {
                info.payType = 4;
                mCallback.showNoPwdDialog(redPacketInfo, info);
                return;
            }
            if (RPPreferenceManager.getInstance().getRecentPayType() == 3) {
                if (info.isAliPaySupported) {
                    info.payType = 3;
                    mCallback.showNoPwdDialog(redPacketInfo, info);
                    return;
                }
            }
        }
        // Fallback when no wallet route applies. The payType argument (0 for zero balance, 1 for a
        // partial balance, -1 otherwise) goes only to this dialog and is not written into info.
        mCallback.showAddCardPayDialog(redPacketInfo, info, payType);
    }
}
