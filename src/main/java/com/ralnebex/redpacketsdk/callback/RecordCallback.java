package com.ralnebex.redpacketsdk.callback;

import java.util.ArrayList;
import com.ralnebex.redpacketsdk.bean.PageInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

/**
 * Pages of red-packet records.
 */
public interface RecordCallback {
    void onLoadError(String code, String message);

    void refreshListData(ArrayList<RedPacketInfo> list, RedPacketInfo head, PageInfo pageInfo);

    void addMoreListData(ArrayList<RedPacketInfo> list, PageInfo pageInfo);
}
