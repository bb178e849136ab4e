/*
 * Shows one conversation's video messages in a four-column grid, grouped under date title rows.
 * When the activity is created, initView reads the talker id from the arguments, finds the
 * conversation and queries its video messages. It then flattens them into PhotoDataBean rows,
 * adding a title row before each message whose formatted time differs from the previous message's.
 * A span lookup makes title rows fill a whole row while video rows take one cell. Clicking a video
 * that has a local path opens a gallery activity with a preview animation.
 */
package com.yuntongxun.plugin.im.ui.history;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.plugin.common.common.utils.DateUtil;
import com.yuntongxun.plugin.common.presentercore.presenter.BasePresenter;
import com.yuntongxun.plugin.common.ui.UITabFragment;
import com.yuntongxun.plugin.common.ui.tools.ImagePreViewMgr;
import com.yuntongxun.plugin.common.view.recycleview.GridSpacingItemDecoration;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXConversation;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXConversationTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.chatting.ECImageGalleryPagerActivity2;

import java.util.ArrayList;
import java.util.List;

public class VideoHistoryGridFragment extends UITabFragment implements VideoHistoryAdapter.OnVideoClickListener {
    private RecyclerView recyclerView;
    private static final String TAG = "RongXin.ConversationListFragment";
    public static final String EXTRA_TALKER = "extra_talker";
    private VideoHistoryAdapter adapter;
    /**
     * View type for a full-width title row, passed to PhotoDataBean and compared with the
     * adapter's view types in the span lookup.
     */
    private int TYPE_TITLE = 1;
    /**
     * View type for a single video cell.
     */
    private int TYPE_PHOTO = 0;
    private List<PhotoDataBean> photoDataBeanList;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        /** 初始化数据*/
        initView();
    }

    /**
     * Returns early, leaving recyclerView and adapter unset, when the talker is empty or no
     * conversation matches it.
     */
    private void initView() {
        String talker = getArguments().getString(EXTRA_TALKER);
        if (talker.isEmpty()) {
            return;
        }
        RXConversation conversation = DBRXConversationTools.getInstance().
                queryConversionBySessionId(talker);
        if (conversation == null) {
            return;
        }
        List<RXMessage> rxMessages = DBECMessageTools.getInstance().queryVideoMsgsCursor(conversation.getId());
        photoDataBeanList = new ArrayList<>();
        // Example: three messages whose formatted times are A, A, B give five rows: title A,
        // video, video, title B, video. Only adjacent messages are compared, so a label that comes
        // back after a different one gets a second title row.
        for (int i = 0; i < rxMessages.size(); i++) {
            // The first message always opens a group, so it gets a title row followed by its own
            // video row.
            if (i == 0) {
                /** title*/
                photoDataBeanList.add(new PhotoDataBean(rxMessages.get(i), TYPE_TITLE));
                photoDataBeanList.add(new PhotoDataBean(rxMessages.get(i), TYPE_PHOTO));
            }
            // This condition and the next are exact opposites, so each later message adds one
            // video row, plus a title row only when its time label changes.
            if (i > 0 && DateUtil.getHistoryVideoTime(getActivity(), rxMessages.get(i - 1).getMsgTime()).equals(DateUtil.getHistoryVideoTime(getActivity(), rxMessages.get(i).getMsgTime()))) {
                photoDataBeanList.add(new PhotoDataBean(rxMessages.get(i), TYPE_PHOTO));
            }
            if (i > 0 && !DateUtil.getHistoryVideoTime(getActivity(), rxMessages.get(i - 1).getMsgTime()).equals(DateUtil.getHistoryVideoTime(getActivity(), rxMessages.get(i).getMsgTime()))) {
                photoDataBeanList.add(new PhotoDataBean(rxMessages.get(i), TYPE_TITLE));
                photoDataBeanList.add(new PhotoDataBean(rxMessages.get(i), TYPE_PHOTO));
            }
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycleview);
        // Uses the same column count, 4, as the layout manager below.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, 8,
                true));
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
        // The lookup reads adapter, which is assigned before layout runs, so it is set by the time
        // spans are asked for.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A title row returns 4, the full span count, so it takes a whole line. Every
                // other type takes one of the four columns.
                int type = adapter.getItemViewType(position);
                if (type == TYPE_TITLE) {
                    return 4;      //占据4个位置，一行
                } else {
                    return 1;      //占据1个位置
                }
            }
        });
        recyclerView.setLayoutManager(manager);
        adapter = new VideoHistoryAdapter(getActivity(), photoDataBeanList, VideoHistoryGridFragment.this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_video_history_fragment;
    }

    @Override
    public void onReleaseTabUI() {
    }

    @Override
    public void onTabFragmentClick() {

    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }


    @Override
    public void onVideoClick(RXMessage message, View view) {
        // Ignores a null message or one whose file body has an empty local path. The cast assumes
        // every video message body is an ECFileMessageBody.
        if (message == null || ((ECFileMessageBody) message.getBody()).getLocalUrl().isEmpty()) {
            return;
        }
        Intent intent = new Intent(getActivity(), ECImageGalleryPagerActivity2.class);
        // The gallery gets only the message id and must load the message itself.
        intent.putExtra("message_id", message.getMsgId());
        ImagePreViewMgr.startPreViewAnimationActivity(getActivity(), view, intent);
    }
}
