/*
 * Handles a long press on a chat list row by opening the fragment's context menu, built by the
 * supplied menu listener, only when the row's ViewHolderTag carries a detail.
 */
package com.yuntongxun.plugin.im.ui.chatting;

import android.view.View;

import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.im.ui.chatting.fragment.ChattingFragment;
import com.yuntongxun.plugin.im.ui.chatting.model.ViewHolderTag;

class ChattingListLongClickListener implements View.OnLongClickListener {

    private ChattingFragment mContext;

    private View.OnCreateContextMenuListener mListener;

    ChattingListLongClickListener(ChattingFragment context,
                                  View.OnCreateContextMenuListener l) {
        mContext = context;
        mListener = l;
    }

    @Override
    public boolean onLongClick(View v) {
        LogUtil.d(getClass().getName(), "ChattingListLongClickListener onLongClick");
        ViewHolderTag tag = (ViewHolderTag) v.getTag();
        // Rows without a tag or detail return false, so the press is not consumed.
        if (tag == null || tag.detail == null) {
            return false;
        }
        // Set just before opening, so the menu for this view is built by mListener.
        v.setOnCreateContextMenuListener(mListener);

        mContext.openContextMenu(v);
        return true;
    }
}
