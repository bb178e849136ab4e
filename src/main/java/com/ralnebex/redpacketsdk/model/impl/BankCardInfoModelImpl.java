package com.ralnebex.redpacketsdk.model.impl;

import android.content.Context;

import android.net.Uri;
import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.model.BankCardInfoModel;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the bank lists from the server.
 */
public class BankCardInfoModelImpl implements BankCardInfoModel {
    private final RPValueCallback<ArrayList<BankInfo>> callback;

    public BankCardInfoModelImpl(Context context, RPValueCallback<ArrayList<BankInfo>> callback) {
        this.callback = callback;
    }

    @Override
    public void loadBankProvince() {
        load("api/bank/provinces");
    }

    @Override
    public void loadBankCity(String provinceCode) {
        load("api/bank/cities?province=" + Uri.encode(provinceCode));
    }

    @Override
    public void loadBankBranch(String bankName, String provinceCode, String cityCode) {
        load("api/bank/branches?bank=" + Uri.encode(bankName) + "&province=" + Uri.encode(provinceCode) + "&city=" + Uri.encode(cityCode));
    }

    private void load(String path) {
        RPRequest.get(path, callback, new RPRequest.DataListener() {
            @Override
            public void onData(JSONObject data) {
                callback.onSuccess(list(data, "list", BankInfo.class));
            }
        });
    }

    static <T> ArrayList<T> list(JSONObject data, String key, Class<T> type) {
        ArrayList<T> out = new ArrayList<>();
        JSONArray array = data.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) out.add(RPRequest.bean(array.optJSONObject(i), type));
        return out;
    }
}
