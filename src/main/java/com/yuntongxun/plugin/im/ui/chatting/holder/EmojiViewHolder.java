/*
 * Binds the views of an emoji chat row and prepares its per-message data. initBaseHolder runs
 * first and resolves the shared row views, setting type 19 for incoming rows and 18 for outgoing
 * ones; only outgoing rows look up the send-state icon and progress bar. init then loads the
 * message's user data into the shared UserData singleton and reads the SmileyEmoji entry into a
 * list.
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

import java.util.ArrayList;
import java.util.List;

public class EmojiViewHolder extends BaseHolder {

    public EmojiViewHolder(int offset){
        super(offset);
    }

    public BaseHolder initBaseHolder(View view ,boolean isFrom){
        super.initBaseHolder(view);
        chattingUser = (TextView) view.findViewById(R.id.chatting_user_tv);

        checkBox = (CheckBox) view.findViewById(R.id.chatting_checkbox);
        chattingMaskView = view.findViewById(R.id.chatting_maskview);
        if(isFrom){
            type = 19;
        }else{
            uploadState = (ImageView) view.findViewById(R.id.chatting_state_iv);
            progressBar = (ProgressBar) view.findViewById(R.id.uploading_pb);
            type = 18;
        }
        return this;
    }
    public void init(MessagePageAble pageAble , RXMessage detail , int position ){

        List<String> emoji = new ArrayList<>();
        UserData userData = UserData.getInstance();
        // This overwrites the user data held by the process-wide UserData instance, so the next
        // read must happen before any other row loads its own user data.
        userData.setUserData(detail.getUserData());
        String  emojiExData = userData.getValueByKey("SmileyEmoji");
        if(emojiExData != null) {
            emoji.add(emojiExData);
        }
        ViewHolderTag viewHolderTag = ViewHolderTag.createTag(detail , 10 , position);
        View.OnLongClickListener listener = pageAble.getOnLongClickListener();


    }
}
