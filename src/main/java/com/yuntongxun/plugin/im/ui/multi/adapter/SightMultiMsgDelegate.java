/*
 * Shows a video entry of a merged message, chosen when the merge type equals the VIDEO ordinal.
 * convert loads a thumbnail derived from the remote URL and sends row clicks to
 * IMultiItemMsgView.onOpenVideo with the bound position. refresh does nothing.
 */
package com.yuntongxun.plugin.im.ui.multi.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.plugin.common.adapter.recyclerview.base.ViewHolder;
import com.yuntongxun.plugin.common.common.utils.GlideHelper;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.multi.MultiMsgItem;

public class SightMultiMsgDelegate extends MultiMsgDelegate {
    public SightMultiMsgDelegate(Context context, IMultiItemMsgView iMultiItemMsgView) {
        super(context, iMultiItemMsgView);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.multi_msg_video_item;
    }

    @Override
    public boolean isForViewType(MultiMsgItem item, int position) {
        if (item == null || item.getMerge_type() == null) {
            return false;
        }
        // A non-numeric type throws NumberFormatException from this parse.
        if (ECMessage.Type.VIDEO.ordinal() == Integer.parseInt(item.getMerge_type())) {
            return true;
        }
        return false;
    }

    @Override
    public void convert(ViewHolder holder, MultiMsgItem multiMsgItem, final int position) {
        super.convert(holder, multiMsgItem, position);
        final ImageView video_content_iv = (ImageView) holder.getView(R.id.video_content_iv);
        if (multiMsgItem != null) {
            // The thumbnail address is the remote URL with "_thum" appended, so ".../v1" becomes
            // ".../v1_thum". chatting_item_file_other is passed as the drawable for this image
            // load.
            String imagUrl = multiMsgItem.getMerge_remote_url() + "_thum";
            GlideHelper.displayImage(context, imagUrl, video_content_iv, R.drawable.chatting_item_file_other);
            // The click listener is only attached when the item is non-null, and it reports the
            // position captured at this bind.
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (iMultiItemMsgView != null) {
                        iMultiItemMsgView.onOpenVideo(position);
                    }
                }
            });
        }

    }

    @Override
    public void refresh(ViewHolder holder, MultiMsgItem item, int position, Object payload) {

    }


}
