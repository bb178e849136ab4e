/*
 * Loads pages of red packet records through RecordModelImpl and sends each result to the view
 * according to the event tag given with the request. Tag 20 means a refresh that also carries a
 * header record; any other tag appends a page. Only the latest tag is remembered, so the reply is
 * handled under whichever tag was set last.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.model.RecordModel;
import com.ralnebex.redpacketsdk.model.impl.RecordModelImpl;
import com.ralnebex.redpacketsdk.bean.PageInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.callback.RecordCallback;

import java.util.ArrayList;
import java.util.Map;

public class RecordListPresenter implements RPValueCallback<Map<String, Object>> {

    private RecordModel mRecordModel;
    private RecordCallback mCallback;
    private int mEventTag;

    public RecordListPresenter(Context context, RecordCallback callback, int moneyMsgDirect) {
        mCallback = callback;
        // The message direction is fixed for this presenter's lifetime; only the page number and
        // size change per request.
        mRecordModel = new RecordModelImpl(context, this, moneyMsgDirect);
    }

    public void loadListData(int eventTag, int pageNo, int pageSize) {
        mEventTag = eventTag;
        mRecordModel.loadRecords(pageNo, pageSize);
    }

    @Override
    public void onError(String errorCode, String error) {
        // The tag reported with an error is normalised: 20 stays 20 and any other value becomes
        // 30, passed as a string.
        int eventTag = mEventTag == 20 ? 20 : 30;
        mCallback.onLoadError(String.valueOf(eventTag), error);
    }

    @Override
    public void onSuccess(Map<String, Object> data) {
        if (mEventTag == 20) {
            // Unchecked casts: the model must put a list, a RedPacketInfo and a PageInfo under
            // "list", "head" and "page", or a ClassCastException is thrown here.
            ArrayList<RedPacketInfo> list = (ArrayList<RedPacketInfo>) data.get("list");
            RedPacketInfo head = (RedPacketInfo) data.get("head");
            PageInfo pageInfo = (PageInfo) data.get("page");
            mCallback.refreshListData(list, head, pageInfo);
        } else {
            ArrayList<RedPacketInfo> list = (ArrayList<RedPacketInfo>) data.get("list");
            PageInfo pageInfo = (PageInfo) data.get("page");
            mCallback.addMoreListData(list, pageInfo);
        }
    }
}
