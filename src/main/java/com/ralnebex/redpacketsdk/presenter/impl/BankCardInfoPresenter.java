/*
 * Presenter that loads bank province, city and branch lists through BankCardInfoModelImpl. As that
 * model's result callback, it routes each list to the BankInfoCallback method chosen by the stored
 * event tag. Errors go straight to onBankInfoError.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.model.BankCardInfoModel;
import com.ralnebex.redpacketsdk.model.impl.BankCardInfoModelImpl;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.callback.BankInfoCallback;

import java.util.ArrayList;

/**
 * 用于查询银行信息的Presenter
 */
public class BankCardInfoPresenter implements RPValueCallback<ArrayList<BankInfo>> {

    private BankCardInfoModel mBankCardInfoModel;
    private BankInfoCallback mCallback; //view层回调接口
    /**
     * Shared by all three load methods; onSuccess dispatches on whichever tag was stored last.
     */
    private int mEventTag;


    public BankCardInfoPresenter(Context context, BankInfoCallback callback) {
        this.mCallback = callback;
        mBankCardInfoModel = new BankCardInfoModelImpl(context, this);
    }

    public void loadBankBranch(String bankName, String provinceCode, String cityCode, int eventTag) {
        mBankCardInfoModel.loadBankBranch(bankName, provinceCode, cityCode);
        mEventTag = eventTag;
    }

    public void loadBankCity(String provinceCode, int eventTag) {
        mBankCardInfoModel.loadBankCity(provinceCode);
        mEventTag = eventTag;
    }

    public void loadBankProvince(int eventTag) {
        mBankCardInfoModel.loadBankProvince();
        mEventTag = eventTag;
    }

    @Override
    public void onSuccess(ArrayList<BankInfo> bankInfos) {

        // An empty list, or any tag other than 276, 286 or 296, ends without calling the view, not
        // even with an error.
        if (bankInfos.size() > 0) {
            //该事件无需回调
            if (mEventTag == 266) {
                return;
            }
            //省份信息
            else if (mEventTag == 276) {
                mCallback.showProvinceList(bankInfos);
            }
            //城市信息
            else if (mEventTag == 286) {
                mCallback.showCityList(bankInfos);
            }
            //支行信息
            else if (mEventTag == 296) {
                // The first branch name, up to and including the two-character marker, is taken as
                // companyName and stripped from every branch name: 'AB'+marker+'East' gives
                // companyName 'AB'+marker and branch 'East'. If the marker ends the name,
                // companyName stays empty and the names are unchanged; without the marker, no
                // trimming happens and companyName is empty.
                String companyName = "";
                String bankBranchName = bankInfos.get(0).branchName;
                if (bankBranchName.contains("\u516c\u53f8")) {
                    int companyIndex = bankBranchName.indexOf("\u516c\u53f8");
                    if (bankBranchName.length() > companyIndex + 2) {
                        companyName = bankBranchName.substring(0, companyIndex + 2);
                    }
                    for (int i = 0; i < bankInfos.size(); i++) {
                        String simpleBranchName = bankInfos.get(i).branchName;
                        bankInfos.get(i).branchName = simpleBranchName.replace(companyName, "");
                    }
                }

                mCallback.showBankBranchList(bankInfos, companyName);

            }

        }
    }

    @Override
    public void onError(String errorCode, String errorMsg) {
        mCallback.onBankInfoError(errorCode, errorMsg);
    }
}
