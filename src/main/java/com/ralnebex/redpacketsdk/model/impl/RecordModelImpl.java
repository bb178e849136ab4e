package com.ralnebex.redpacketsdk.model.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.PageInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.model.RecordModel;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

/**
 * Loads records: list the packets, head the totals, page the page. Direction 1 is sent, otherwise received.
 */
public class RecordModelImpl implements RecordModel {
    private final RPValueCallback<Map<String, Object>> callback;
    private final int moneyMsgDirect;

    public RecordModelImpl(Context context, RPValueCallback<Map<String, Object>> callback, int moneyMsgDirect) {
        this.callback = callback;
        this.moneyMsgDirect = moneyMsgDirect;
    }

    @Override
    public void loadRecords(int pageNo, int pageSize) {
        RPRequest.get("api/records?type=" + (moneyMsgDirect == 1 ? "send" : "receive") + "&page=" + pageNo + "&size=" + pageSize,
                callback, new RPRequest.DataListener() {
                    @Override
                    public void onData(JSONObject data) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("list", BankCardInfoModelImpl.list(data, "list", RedPacketInfo.class));
                        map.put("head", RPRequest.bean(data.optJSONObject("head"), RedPacketInfo.class));
                        map.put("page", RPRequest.bean(data.optJSONObject("page"), PageInfo.class));
                        callback.onSuccess(map);
                    }
                });
    }
}
