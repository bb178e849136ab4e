package com.yuntongxun.plugin.im.ui.multi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.yuntongxun.plugin.common.adapter.recyclerview.base.ItemViewDelegate;
import com.yuntongxun.plugin.common.adapter.recyclerview.base.ViewHolder;
import com.yuntongxun.plugin.common.common.utils.RongXinTimeUtils;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;
import com.yuntongxun.plugin.im.ui.multi.MultiMsgItem;

/**
 * Base of the entry rows of a combined-forward message: binds the sender's avatar, name and the
 * time every row shows; subclasses bind the content.
 */
public abstract class MultiMsgDelegate implements ItemViewDelegate<MultiMsgItem> {

    protected Context context;
    protected IMultiItemMsgView iMultiItemMsgView;

    public MultiMsgDelegate(Context context, IMultiItemMsgView iMultiItemMsgView) {
        this.context = context;
        this.iMultiItemMsgView = iMultiItemMsgView;
    }

    @Override
    public void convert(ViewHolder holder, MultiMsgItem multiMsgItem, int position) {
        if (multiMsgItem == null) {
            return;
        }
        ImageView avatar = holder.getView(R.id.avatar);
        if (avatar != null && !TextUtils.isEmpty(multiMsgItem.getMerge_account())) {
            IMPluginHelper.initAvatarBindCallBack(context, avatar, multiMsgItem.getMerge_account());
        }
        TextView nickname = holder.getView(R.id.nickname_tv);
        if (nickname != null) {
            nickname.setText(TextUtils.isEmpty(multiMsgItem.getMerge_title())
                    ? IMPluginHelper.initNickName(context, multiMsgItem.getMerge_account())
                    : multiMsgItem.getMerge_title());
        }
        TextView time = holder.getView(R.id.update_time_tv);
        if (time != null) {
            // merge_time is the message's time in milliseconds, shown as the chat shows times
            String at = multiMsgItem.getMerge_time();
            time.setText(TextUtils.isEmpty(at) || !TextUtils.isDigitsOnly(at) ? at
                    : RongXinTimeUtils.getChattingTime(context, Long.parseLong(at)));
        }
    }
}
