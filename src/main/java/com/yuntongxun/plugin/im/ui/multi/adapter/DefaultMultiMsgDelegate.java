/*
 * Shows a fixed placeholder text row for merged messages whose numeric type none of the other
 * delegates in this package accept. isForViewType rules out -1 and each type those delegates
 * claim. convert writes the placeholder into the same text layout the plain-text delegate uses,
 * and refresh does nothing.
 */
package com.yuntongxun.plugin.im.ui.multi.adapter;

import android.content.Context;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.plugin.common.adapter.recyclerview.base.ViewHolder;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.emoji.CCPTextView;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.multi.MultiMsgItem;

/**
 * Fallback delegate for merged messages of a type no other delegate handles.
 */
public class DefaultMultiMsgDelegate extends MultiMsgDelegate {

    public DefaultMultiMsgDelegate(Context context, IMultiItemMsgView iMultiItemMsgView) {
        super(context, iMultiItemMsgView);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.multi_msg_txt_item;
    }

    @Override
    public boolean isForViewType(MultiMsgItem item, int position) {
        // A null item or type gives false, and -1 belongs to the card delegate.
        if (item == null || item.getMerge_type() == null) {
            return false;
        }
        if (!TextUtil.isEmpty(item.getMerge_type()) && -1 == Integer.parseInt(item.getMerge_type().trim())) {
            return false;
        }
        // Each branch excludes a type claimed by another delegate: FILE or 7, IMAGE, RICH_TEXT or
        // 8, VIDEO, TXT, VOICE and finally LOCATION. For example, a type number that matches none
        // of these falls through to the last line and returns true. A non-numeric type throws
        // NumberFormatException from the first parse.
        if (ECMessage.Type.FILE.ordinal() == Integer.parseInt(item.getMerge_type()) ||
                7 == Integer.parseInt(item.getMerge_type())) {
            return false;
        } else if (ECMessage.Type.IMAGE.ordinal() == Integer.parseInt(item.getMerge_type())) {
            return false;

        } else if (ECMessage.Type.RICH_TEXT.ordinal() == Integer.parseInt(item.getMerge_type()) ||
                8 == Integer.parseInt(item.getMerge_type())) {
            return false;

        } else if (ECMessage.Type.VIDEO.ordinal() == Integer.parseInt(item.getMerge_type())) {
            return false;
        } else if (ECMessage.Type.TXT.ordinal() == Integer.parseInt(item.getMerge_type())) {
            return false;
        } else if (ECMessage.Type.VOICE.ordinal() == Integer.parseInt(item.getMerge_type())) {
            return false;
        } else {
            return ECMessage.Type.LOCATION.ordinal() != Integer.parseInt(item.getMerge_type());
        }
    }

    @Override
    public void convert(ViewHolder holder, MultiMsgItem multiMsgItem, int position) {
        super.convert(holder, multiMsgItem, position);
        final CCPTextView tv_content = (CCPTextView) holder.getView(R.id.tv_content);
        // The item's own content is ignored, and only the placeholder is shown.
        if (multiMsgItem != null) {
            tv_content.setText("未知消息");
        }


    }

    @Override
    public void refresh(ViewHolder holder, MultiMsgItem item, int position, Object payload) {

    }

}
