/*
 * Wraps a RecyclerView adapter with a load-more footer for read-status results, which shows the
 * app_favorite_tip text when there is no data. The current load mode is kept in loadMode and
 * mirrored to the footer view, starting at mode 1.
 */
package com.yuntongxun.plugin.im.ui.chatting;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.yuntongxun.plugin.common.adapter.recyclerview.LoadMoreView;
import com.yuntongxun.plugin.common.adapter.recyclerview.wrapper.LoadMoreWrapper;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.net.model.GetMessageReadStatusRequest;

public class ReadMemberLoadMoreAdapter extends LoadMoreWrapper<GetMessageReadStatusRequest.ResultBean> {

    private LoadMoreView loadMoreView;
    private int loadMode = 1;

    public ReadMemberLoadMoreAdapter(Context context, RecyclerView.Adapter adpater) {
        super(adpater);
        loadMoreView = new LoadMoreView(context);
        // 设置无数据时的显示
        loadMoreView.setEmptyTip(context.getResources().getString(R.string.app_favorite_tip));
        setLoadMoreView(loadMoreView);

        switchMode(1);
    }

    /**
     * Keeps the stored mode and the footer view in step; getLoadMode returns the last value set
     * here.
     */
    public void switchMode(int mode){
        loadMode = mode;
        loadMoreView.switchMode(mode);
    }

    public int getLoadMode(){
        return loadMode;
    }
}
