/*
 * Callback interface for a view that receives a loaded list of RXMessage records, a failure with
 * payload and error text, or a signal that loading has finished.
 */
package com.yuntongxun.plugin.im.presentercore.view;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;

import java.util.List;

public interface IHistoryView {

    public void onFailure(String payload, String errorMsg);
    public void onLoadComplete(List<RXMessage> uiRecordMessages);
    public void onLoadFinish();
}
