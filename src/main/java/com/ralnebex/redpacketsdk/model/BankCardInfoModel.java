package com.ralnebex.redpacketsdk.model;

/**
 * Loads the bank provinces, cities and branches.
 */
public interface BankCardInfoModel {
    void loadBankProvince();

    void loadBankCity(String provinceCode);

    void loadBankBranch(String bankName, String provinceCode, String cityCode);
}
