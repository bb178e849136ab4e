/*
 * Binds a chat row that previews a bundle of merged messages, showing a title and a short
 * description taken from the message's user data as JSON. Two layouts of user data are read. When
 * sMsgType is "14", the whole cleaned string is JSON with title and msgDesc. Otherwise, JSON
 * follows the first comma and carries merge_title and merge_messageDes. The body view is tagged
 * and wired to the page's click handlers after the text is filled.
 */
package com.yuntongxun.plugin.im.ui.chatting.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.model.ViewHolderTag;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiMessageViewHolder extends BaseHolder {
    public MultiMessageViewHolder(int type) {
        super(type);
    }

    public TextView titleTv;
    public TextView msgBodyTv;
    public View multiMsgBodyView;

    /**
     * Type 34 for the isSender case and 35 otherwise. Only the second case binds the state icon
     * and the progress bar here.
     */
    public BaseHolder initBaseHolder(View baseView, boolean isSender) {
        super.initBaseHolder(baseView);
        this.chattingTime = (TextView) baseView.findViewById(R.id.chatting_time_tv);
        this.chattingUser = (TextView) baseView.findViewById(R.id.chatting_user_tv);
        this.checkBox = (CheckBox) baseView.findViewById(R.id.chatting_checkbox);
        this.chattingMaskView = baseView.findViewById(R.id.chatting_maskview);
        this.titleTv = (TextView) baseView.findViewById(R.id.tv_title);
        this.msgBodyTv = (TextView) baseView.findViewById(R.id.tv_msg);
        this.multiMsgBodyView = baseView.findViewById(R.id.chatting_multi_item_body);

        if (isSender) {
            type = 34;
        } else {
            this.uploadState = (ImageView) baseView.findViewById(R.id.chatting_state_iv);
            this.progressBar = (ProgressBar) baseView.findViewById(R.id.chatting_load_progress);
            type = 35;
        }
        return this;
    }

    public void init(final MessagePageAble ui, final RXMessage message, int position) {
        if (message == null) {
            return;
        }
        // Removing every backslash turns an escaped form such as {\"title\":\"A\"} into
        // {"title":"A"} so JSONObject can parse it. It also strips any backslash that belongs
        // inside a value.
        String data = message.getUserData().replace("\\", "");
        String sMsgType = UserData.getInstance().getValuetByKey(data, "sMsgType");
        if (sMsgType.equals("14")) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                titleTv.setText(jsonObject.getString("title"));
                // The marker [rx_str_merge_des] in the description becomes a line break, so
                // "a[rx_str_merge_des]b" shows as two lines.
                String desc=jsonObject.getString("msgDesc").replace("[rx_str_merge_des]","\n");
                msgBodyTv.setText(desc);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Everything after the first comma is parsed. For "x=1,{...}" that is "{...}". With no
            // comma, indexOf gives -1, so the substring starts at 0 and the whole string is tried.
            String str = data.substring(data.indexOf(",") + 1, data.length());
            try {
                JSONObject obj = new JSONObject(str);
                titleTv.setText(obj.getString("merge_title"));
                String desc=obj.getString("merge_messageDes").replace("[rx_str_merge_des]","\n");
                msgBodyTv.setText(desc);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Kind 18 in the tag lets the shared click handler recognise a merged-message row.
        ViewHolderTag tag = ViewHolderTag.createTag(message, 18, position);
        multiMsgBodyView.setTag(tag);
        multiMsgBodyView.setOnClickListener(ui.getOnClickListener());
        multiMsgBodyView.setOnLongClickListener(ui.getOnLongClickListener());
    }

    public ImageView getChattingState() {
        if (uploadState == null) {
            uploadState = (ImageView) getBaseView().findViewById(R.id.chatting_state_iv);
        }
        return this.uploadState;
    }

    public ProgressBar getUploadProgressBar() {
        if (progressBar == null) {
            // The lazy lookup uses uploading_pb, while initBaseHolder binds
            // chatting_load_progress; which one is returned depends on whether initBaseHolder ran
            // on the receiving side.
            progressBar = (ProgressBar) getBaseView().findViewById(R.id.uploading_pb);
        }
        return progressBar;
    }
}
