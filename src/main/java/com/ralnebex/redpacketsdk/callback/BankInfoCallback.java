package com.ralnebex.redpacketsdk.callback;

import java.util.ArrayList;
import com.ralnebex.redpacketsdk.bean.BankInfo;

/**
 * Lists for binding a bank card: provinces, cities and branches.
 */
public interface BankInfoCallback {
    void showProvinceList(ArrayList<BankInfo> list);

    void showCityList(ArrayList<BankInfo> list);

    void showBankBranchList(ArrayList<BankInfo> list, String companyName);

    void onBankInfoError(String code, String message);
}
