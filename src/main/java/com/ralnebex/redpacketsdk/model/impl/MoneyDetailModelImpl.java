package com.ralnebex.redpacketsdk.model.impl;

import android.content.Context;

import android.net.Uri;
import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.PageInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.model.MoneyDetailModel;
import java.util.HashMap;
import org.json.JSONObject;

/**
 * Loads a packet: head the packet, list its receivers, page the page.
 */
public class MoneyDetailModelImpl implements MoneyDetailModel {
    private final RPValueCallback<HashMap<String, Object>> callback;

    public MoneyDetailModelImpl(Context context, RPValueCallback<HashMap<String, Object>> callback) {
        this.callback = callback;
    }

    @Override
    public void loadMoneyDetail(String redPacketId, int page, int pageSize) {
        RPRequest.get("api/hongbao/detail?id=" + Uri.encode(redPacketId) + "&page=" + page + "&size=" + pageSize, callback,
                new RPRequest.DataListener() {
                    @Override
                    public void onData(JSONObject data) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("head", RPRequest.bean(data.optJSONObject("head"), RedPacketInfo.class));
                        map.put("list", BankCardInfoModelImpl.list(data, "list", RedPacketInfo.class));
                        map.put("page", RPRequest.bean(data.optJSONObject("page"), PageInfo.class));
                        callback.onSuccess(map);
                    }
                });
    }
}
