/*
 * Shows a plain-text entry of a merged message, chosen when the merge type equals the TXT ordinal.
 * It uses the same text layout as the fallback delegate. convert writes the merge content and
 * makes links in it clickable, and refresh does nothing.
 */
package com.yuntongxun.plugin.im.ui.multi.adapter;

import android.content.Context;
import android.text.method.LinkMovementMethod;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.plugin.common.adapter.recyclerview.base.ViewHolder;
import com.yuntongxun.plugin.common.common.utils.RongXInUtils;
import com.yuntongxun.plugin.emoji.CCPTextView;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.multi.MultiMsgItem;

public class TxtMultiMsgDelegate extends MultiMsgDelegate {

    public TxtMultiMsgDelegate(Context context, IMultiItemMsgView iMultiItemMsgView) {
        super(context, iMultiItemMsgView);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.multi_msg_txt_item;
    }

    @Override
    public boolean isForViewType(MultiMsgItem item, int position) {
        if (item == null || item.getMerge_type() == null) {
            return false;
        }
        // The type is parsed without trimming, and a non-numeric value throws
        // NumberFormatException.
        if (ECMessage.Type.TXT.ordinal() == Integer.parseInt(item.getMerge_type())) {
            return true;
        }
        return false;
    }

    @Override
    public void convert(ViewHolder holder, MultiMsgItem multiMsgItem, int position) {
        super.convert(holder, multiMsgItem, position);
        final CCPTextView tv_content = (CCPTextView) holder.getView(R.id.tv_content);
        if (multiMsgItem != null) {
            tv_content.setText(multiMsgItem.getMerge_content());
            // LinkMovementMethod is needed for clickable spans in the text to respond to taps.
            // RongXInUtils.setUrlClickAction is then given the view and its context.
            tv_content.setMovementMethod(LinkMovementMethod.getInstance());
            RongXInUtils.setUrlClickAction(tv_content.getContext(),tv_content);
        }

    }

    @Override
    public void refresh(ViewHolder holder, MultiMsgItem item, int position, Object payload) {

    }


}
