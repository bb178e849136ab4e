/*
 * Shows an image entry of a merged message, chosen when the merge type equals the IMAGE ordinal.
 * convert pulls an optional caption out of the merge user data and Base64-decodes it. It loads the
 * picture from the remote URL mapped through RXConfig.getExternalUrl and sends image taps to
 * IMultiItemMsgView.onOpenImage with the tapped view and position. refresh does nothing.
 */
package com.yuntongxun.plugin.im.ui.multi.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.adapter.recyclerview.base.ViewHolder;
import com.yuntongxun.plugin.common.common.utils.Base64;
import com.yuntongxun.plugin.common.common.utils.GlideHelper;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.multi.MultiMsgItem;

public class ImageMultiMsgDelegate extends MultiMsgDelegate {

    public ImageMultiMsgDelegate(Context context, IMultiItemMsgView iMultiItemMsgView) {
        super(context, iMultiItemMsgView);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.multi_msg_img_item;
    }

    @Override
    public boolean isForViewType(MultiMsgItem item, int position) {
        if (item == null || item.getMerge_type() == null) {
            return false;
        }
        if (ECMessage.Type.IMAGE.ordinal() == Integer.parseInt(item.getMerge_type())) {
            return true;
        }
        return false;
    }

    @Override
    public void convert(ViewHolder holder, MultiMsgItem multiMsgItem, int position) {
        super.convert(holder, multiMsgItem, position);
        final ImageView iv_img_content = (ImageView) holder.getView(R.id.iv_img_content);
        final TextView tv_content = (TextView) holder.getView(R.id.tv_content);
        if (multiMsgItem != null) {
            String richText;
            // Where the caption comes from depends on the sMsgType value in the user data. When it
            // is "11", the content key is read. Otherwise the Rich_text key is read through
            // getResultByKey.
            if (UserData.getInstance().getValuetByKey(multiMsgItem.getMerge_userData(), "sMsgType")
                    .equals("" + 11)) {
                richText = UserData.getInstance().getValuetByKey(multiMsgItem.getMerge_userData(), "content");
            } else {
                richText = UserData.getInstance().getResultByKey(multiMsgItem.getMerge_userData(), "Rich_text");
            }

            // With no caption the text view is hidden, and only a later bind that finds one makes
            // it visible again.
            if (TextUtil.isEmpty(richText)) {
                tv_content.setVisibility(View.GONE);
            }else{
                try {
                    // If decoding throws, the stack trace is printed and the still-encoded text is
                    // shown unchanged.
                    richText = new String(Base64.decode(richText));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tv_content.setText(richText);
                tv_content.setVisibility(View.VISIBLE);
            }
            String imagUrl = RXConfig.getExternalUrl(multiMsgItem.getMerge_remote_url());
            GlideHelper.displayImage(context, imagUrl, iv_img_content, R.drawable.circle_image_load_fail);
            // Only the image reacts to taps, not the caption or the rest of the row.
            iv_img_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (iMultiItemMsgView != null) {
                        iMultiItemMsgView.onOpenImage(view, position);
                    }

                }
            });
        }

    }

    @Override
    public void refresh(ViewHolder holder, MultiMsgItem item, int position, Object payload) {

    }

}
