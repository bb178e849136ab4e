/*
 * Shows a link entry of a merged message, chosen when the merge type equals the RICH_TEXT ordinal
 * or 8. convert shows the merge content as the title and loads a thumbnail from the link thumbnail
 * URL, with the app launcher icon passed as the placeholder. Row clicks go to
 * IMultiItemMsgView.onOpenUrl, and refresh does nothing.
 */
package com.yuntongxun.plugin.im.ui.multi.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.plugin.common.adapter.recyclerview.base.ViewHolder;
import com.yuntongxun.plugin.common.common.utils.DemoUtils;
import com.yuntongxun.plugin.common.common.utils.GlideHelper;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.multi.MultiMsgItem;

public class LinkMultiMsgDelegate extends MultiMsgDelegate {
    public LinkMultiMsgDelegate(Context context, IMultiItemMsgView iMultiItemMsgView) {
        super(context, iMultiItemMsgView);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.multi_msg_address_item;
    }

    @Override
    public boolean isForViewType(MultiMsgItem item, int position) {


        if (item == null || item.getMerge_type() == null) {
            return false;
        }
        // The type is parsed without trimming, and a non-numeric value throws
        // NumberFormatException.
        if (ECMessage.Type.RICH_TEXT.ordinal() == Integer.parseInt(item.getMerge_type()) ||
                8 == Integer.parseInt(item.getMerge_type())) {
            return true;
        }
        return false;
    }

    @Override
    public void convert(ViewHolder holder, final MultiMsgItem multiMsgItem, final int position) {
        super.convert(holder, multiMsgItem, position);

        final TextView chatting_url_title_tv = (TextView) holder.getView(R.id.chatting_url_title_tv);
        final ImageView cdn_icon = (ImageView) holder.getView(R.id.cdn_icon);
        if (multiMsgItem != null) {
            chatting_url_title_tv.setText(multiMsgItem.getMerge_content());
            GlideHelper.displayImage(context, multiMsgItem.getMerge_linkThumUrl(), cdn_icon, DemoUtils.getLauncherIcon(context));
        }

        // The click listener is set even when the item is null, and the check inside then makes
        // the click do nothing.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iMultiItemMsgView != null && multiMsgItem != null) {
                    if (!multiMsgItem.getMerge_remote_url().contains("http")) {
                        iMultiItemMsgView.onOpenUrl("http://" + multiMsgItem.getMerge_remote_url());

                    } else {
                        iMultiItemMsgView.onOpenUrl(multiMsgItem.getMerge_remote_url());
                    }
                }

            }
        });
    }

    @Override
    public void refresh(ViewHolder holder, MultiMsgItem item, int position, Object payload) {

    }

}
