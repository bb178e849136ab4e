/*
 * Shows a voice entry of a merged message, chosen when the merge type equals the VOICE ordinal.
 * convert switches between a playable layout and a fallback text and shows the duration. On a row
 * click it hands the row's play animation view, icon view and position to
 * IMultiItemMsgView.onOpenVoice. refresh does nothing.
 */
package com.yuntongxun.plugin.im.ui.multi.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.plugin.common.adapter.recyclerview.base.ViewHolder;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.chatting.view.CCPAnimImageView;
import com.yuntongxun.plugin.im.ui.multi.MultiMsgItem;

public class VoiceMsgDelegate extends MultiMsgDelegate {

    /**
     * These two fields are shared by every row this delegate binds. Each click overwrites them
     * with the clicked row's views just before passing them on.
     */
    private CCPAnimImageView voice_play_view;
    private ImageView voice_view;
    public VoiceMsgDelegate(Context context, IMultiItemMsgView iMultiItemMsgView) {
        super(context, iMultiItemMsgView);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.multi_msg_voice_item;
    }

    @Override
    public boolean isForViewType(MultiMsgItem item, int position) {
        if (item == null || item.getMerge_type() == null) {
            return false;
        }
        if (ECMessage.Type.VOICE.ordinal() == Integer.parseInt(item.getMerge_type())) {
            return true;
        }
        return false;
    }

    @Override
    public void convert(final ViewHolder holder, final MultiMsgItem multiMsgItem, final int position) {
        super.convert(holder, multiMsgItem, position);
        final TextView voiceLengthTv = (TextView) holder.getView(R.id.voiceLengthTv);
        final LinearLayout file_layout = (LinearLayout) holder.getView(R.id.file_layout);
        final TextView voice_tv = (TextView) holder.getView(R.id.voice_tv);
        // When the item can be played, file_layout is visible and voice_tv is gone. When it can't,
        // file_layout is INVISIBLE so it still takes up its space, and voice_tv is shown.
        file_layout.setVisibility(multiMsgItem.isMerge_canPlayVoice() ? View.VISIBLE : View.INVISIBLE);
        voice_tv.setVisibility(multiMsgItem.isMerge_canPlayVoice() ? View.GONE : View.VISIBLE);
        voiceLengthTv.setText(multiMsgItem.getMerge_duration());
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a local file path the click does nothing, even when the item is marked
                // playable.
                if (TextUtil.isEmpty(multiMsgItem.getMerge_local_url())) {
                    return;
                }
                // The views are looked up at click time from the holder captured at bind.
                voice_play_view = (CCPAnimImageView) holder.getView(R.id.voice_play_view);
                voice_view =(ImageView)holder.getView(R.id.voice_view);
                if (iMultiItemMsgView != null) {
                    iMultiItemMsgView.onOpenVoice(voice_play_view,voice_view, position);
                }

            }
        });

    }

    @Override
    public void refresh(ViewHolder holder, MultiMsgItem item, int position, Object payload) {

    }

}
