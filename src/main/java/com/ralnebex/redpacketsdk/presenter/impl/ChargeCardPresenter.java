/*
 * Presenter for the charge screen: getChargeCard remembers the requested amount and loads the
 * user's pay types, and onSuccess builds a PayInfo from them and picks which dialog the
 * ChargeCardCallback shows. No pay types leads to the add-card dialog. Otherwise each card is
 * marked available when its single-day limit covers the amount, and the first available card
 * becomes the default.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.model.ChargeCardModel;
import com.ralnebex.redpacketsdk.model.impl.ChargeCardModelImpl;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.PayTypeInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.callback.ChargeCardCallback;

import java.util.ArrayList;

/**
 * 充值界面处理支付类型请求的Presenter
 */

public class ChargeCardPresenter implements RPValueCallback<ArrayList<PayTypeInfo>> {

    private ChargeCardModel mChargeModel;
    private ChargeCardCallback mCallback;//view层回调接口
    /**
     * Set by getChargeCard before the pay types load; onSuccess parses it with Double.valueOf, so
     * it must be a numeric string.
     */
    private String mChargeAmount;

    public ChargeCardPresenter(Context context, ChargeCardCallback callback) {
        mChargeModel = new ChargeCardModelImpl(context, this);
        mCallback = callback;
    }

    public void getChargeCard(String chargeAmount) {
        this.mChargeAmount = chargeAmount;
        mChargeModel.loadPayTypes();
    }

    @Override
    public void onSuccess(ArrayList<PayTypeInfo> listData) {

        double chargeAmount = Double.valueOf(mChargeAmount);
        PayInfo payInfo = new PayInfo();
        RedPacketInfo redPacketInfo = new RedPacketInfo();
        redPacketInfo.redPacketAmount = mChargeAmount;
        ArrayList<PayTypeInfo> delistData = new ArrayList<>();

        //用户未绑卡
        if (listData.size() <= 0) {
            mCallback.showAddCardDialog(redPacketInfo, payInfo);
            return;
        }

        //用户已经绑卡
        payInfo.payType = 1;
        int defaultPos = -1;
        for (int i = 0; i < listData.size(); i++) {
            PayTypeInfo payTypeInfo = listData.get(i);
            // A limit equal to the amount still counts as available. For example, an amount of 500
            // with limits 300, 1000 and 2000 makes the first card unavailable, the second the
            // default at index 1, and the third available.
            if (payTypeInfo.singleDayLimit < chargeAmount) {
                payTypeInfo.jdAvailable = false;
            } else {
                payTypeInfo.jdAvailable = true;
                // 指定默认支付银行
                if (defaultPos == -1) {       // 默认选择集合中的第一个可用银行
                    defaultPos = i;       // 设置第一个充值金额不超过单日限额的银行
                }
            }
            delistData.add(payTypeInfo);
        }
        payInfo.bankInfoList = delistData;

        payInfo.isBindCard = true;
        payInfo.isAliPaySupported = false;  //是否支持支付宝
        payInfo.isChangeSupported = false; //是否支持零钱

        // 无一可用
        if (defaultPos == -1) {
            // Every card is over its limit, so the error dialog gets type 0 and the full list,
            // with every card marked unavailable.
            mCallback.showErrorTipDialog(0, payInfo);
            return;
        }
        if (defaultPos >= 0 && defaultPos < listData.size()) {               // 支持支付的银行
            // The default card's phone, bank name, suffix and id fill payInfo for the charge
            // dialog.
            payInfo.phoneNo = delistData.get(defaultPos).phoneNo;
            payInfo.bankName = delistData.get(defaultPos).bankName;
            payInfo.cardSuffix = delistData.get(defaultPos).cardSuffix;
            payInfo.bankCardId = delistData.get(defaultPos).bankCardId;
            mCallback.showChargeDialog(redPacketInfo, payInfo);
        }
    }

    @Override
    public void onError(String errorCode, String errorMsg) {
        mCallback.onChargeCardError(errorCode, errorMsg);
    }
}
