/*
 * Binds an image chat row that also shows rich text, extending the plain image row holder with a
 * rich text view. The text comes from the message's user data under a key that depends on
 * sMsgType. It is shown Base64-decoded, or as raw text if decoding throws. init runs the
 * overridden initBaseImageRowView first, then loads the image unless the message is a burn
 * message. Finally it wires the click area to the chatting adapter's listeners.
 */
package com.yuntongxun.plugin.im.ui.chatting.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yuntongxun.plugin.common.common.utils.Base64;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.emoji.CCPTextView;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.chatting.fragment.ChattingFragment;
import com.yuntongxun.plugin.im.ui.chatting.model.ViewHolderTag;

public class RichImageHolder extends ImageRowViewHolder {
    private static final String TAG = ".RichImageHolder";

    public RichImageHolder(int type) {
        super(type);
    }

    public CCPTextView richText;

    /**
     * Type 26 uses the downloading_pb progress bar and type 27 uses uploading_pb, depending on
     * isSender.
     */
    public ImageRowViewHolder initBaseHolder(View baseView, boolean isSender) {
        super.initBaseHolder(baseView);
        this.richText = (CCPTextView) baseView.findViewById(R.id.rich_txt);
        this.chattingContentIv = (ImageView) baseView.findViewById(R.id.chatting_content_iv);
        this.chatting_click_area = baseView.findViewById(R.id.chatting_click_area);
        this.maskViewContainer = baseView.findViewById(R.id.ll_mask);
        this.chattingUser = (TextView) baseView.findViewById(R.id.chatting_user_tv);
        this.chattingMaskView = baseView.findViewById(R.id.chatting_maskview);

        if (isSender) {
            type = 26;
            this.progressBar = (ProgressBar) baseView.findViewById(R.id.downloading_pb);
        } else {
            type = 27;
            this.progressBar = (ProgressBar) baseView.findViewById(R.id.uploading_pb);
        }

        return this;
    }

    /**
     * No null check here: a null message fails in initBaseImageRowView.
     */
    public void init(ChattingFragment ui, final RXMessage message, int position) {
        initBaseImageRowView(message);
        // Burn messages skip showImageView, so their image is not loaded during binding.
        if (!message.isBurnMessage()) {
            showImageView(ui.getContext(), message);
        }

        // Kind 3 in the tag lets the adapter's handlers treat this row as an image message.
        ViewHolderTag tag = ViewHolderTag.createTag(message, 3, position);
        chatting_click_area.setTag(tag);
        View.OnClickListener listener = ui.getChattingAdapter().getOnClickListener();
        chatting_click_area.setOnClickListener(listener);
        View.OnLongClickListener onLongClickListener = ui.getChattingAdapter().getOnLongClickListener();
        chatting_click_area.setOnLongClickListener(onLongClickListener);
    }

    @Override
    public void initBaseImageRowView(RXMessage message) {
        // The base image row state is set up first. The rich text is added on top of it.
        super.initBaseImageRowView(message);
        String userData = message.getUserData();
        String sMsgType = UserData.getInstance().getValuetByKey(userData, "sMsgType");
        String rich_text;
        // When sMsgType is "11" the text is under "content", read with getValuetByKey. Otherwise
        // it is under "Rich_text", read with getResultByKey.
        if (sMsgType.equals("11")) {
            rich_text = UserData.getInstance().getValuetByKey(userData, "content");
        } else {
            rich_text = UserData.getInstance().getResultByKey(message.getUserData(), "Rich_text");
        }

        // Empty text leaves richText unchanged, so a recycled row can keep earlier text.
        if (!TextUtil.isEmpty(rich_text)) {
            try {
                byte[] decode = Base64.decode(rich_text);
                richText.setText(new String(decode));
            } catch (Exception e) {
                e.printStackTrace();
                richText.setText(rich_text);
            }
        }
    }

    @Override
    protected void onLayoutParamsInset(int w, int h) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
        chattingContentIv.setLayoutParams(lp);
    }
}
