package com.yuntongxun.plugin.im.manager;

import android.content.Context;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;

import java.util.List;

/**
 * 返回ID回调
 */
public interface OnReturnIdsClickListener {

    /**
     * 点击事件
     *
     * @param activity   上下文
     * @param checkIds   选中ID
     * @param type       回调类型
     * @param isCombined 是否合并转发
     * @param callback   回调
     * @param typeNames  扩展标签
     */
    void onReturnIdsClick(Context activity, String[] checkIds, RETURN_TYPE type, boolean isCombined, OnReturnIdsCallback callback, String... typeNames);


    /**
     * Takes whole messages rather than ids, and reports through the same callback type as
     * onReturnIdsClick.
     */
    void onForwardAction(Context context, List<RXMessage> messages, OnReturnIdsCallback callback);

    void onOneByOneForwardAction(Context context, List<RXMessage> messages, OnReturnIdsCallback callback);
}
