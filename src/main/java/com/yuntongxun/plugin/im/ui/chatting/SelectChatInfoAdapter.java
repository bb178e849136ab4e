/*
 * List adapter that shows chat search hits as rows of avatar, name and message text, highlighting
 * the first occurrence of the keyword. The caller fills it through setList, setKeyWord and
 * setmEmployeeType before the list draws. The type value picks the row header: 1 uses the
 * contact's avatar and nickname, 2 the group's portrait and name, and rows with any other type are
 * left without data.
 */
package com.yuntongxun.plugin.im.ui.chatting;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.common.base.RongXinPortraitureUtils;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;

import java.util.ArrayList;

public class SelectChatInfoAdapter extends BaseAdapter {

    private ArrayList<RXMessage> list;
    private Context context;
    private ViewHolder mContactViewHolder;
    private String keyWord;
    private int mEmployeeType;
    private String recipients;

    public SelectChatInfoAdapter(Context context, String recipients) {
        this.context = context;
        this.recipients = recipients;
    }


    /**
     * Returns the list size, or 0 for an empty list; setList must have run first.
     */
    @Override
    public int getCount() {
        if (list.size() < 1) {
            return 0;
        }
        return list.size();
    }

    public void setList(ArrayList<RXMessage> list) {
        this.list = list;

    }

    public void setKeyWord(String keyWord1) {
        this.keyWord = keyWord1;
    }

    public void setmEmployeeType(int mEmployeeType) {
        this.mEmployeeType = mEmployeeType;
    }

    /**
     * A position past the end falls back to the first element.
     */
    @Override
    public Object getItem(int postion) {
        if (postion < list.size()) {
            return list.get(postion);
        }
        return list.get(0);
    }

    @Override
    public long getItemId(int postion) {
        return postion;
    }

    @Override
    public View getView(int postion, View convertView, ViewGroup parent) {

        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.activity_select_chat_listview, null);
            mContactViewHolder = new ViewHolder();
            mContactViewHolder.mAvatar = (ImageView) convertView.findViewById(R.id.avatar_iv);
            mContactViewHolder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            mContactViewHolder.chat_msg = (TextView) convertView.findViewById(R.id.chat_msg);
            convertView.setTag(mContactViewHolder);
        } else {
            mContactViewHolder = (ViewHolder) convertView.getTag();
        }
        // With type 1 or 2, every row shows the same avatar and name for recipients, and only the
        // message text changes by position.
        if (mEmployeeType == 1) {
            IMPluginHelper.initAvatarBindCallBack(context, mContactViewHolder.mAvatar, recipients);
            String nickName = IMPluginHelper.initNickName(context, recipients);
            mContactViewHolder.name_tv.setText(nickName);
            setChatInfo(postion);
        }
        if (mEmployeeType == 2) {
            String groupName = DBECGroupTools.getInstance().getECGroup(recipients).getName();
            RongXinPortraitureUtils.initRongxinPortraiture(context, mContactViewHolder.mAvatar, recipients);
            mContactViewHolder.name_tv.setText(groupName);
            setChatInfo(postion);
        }
        return convertView;
    }

    /**
     * Writes into the holder that getView set most recently, so it must be called from getView for
     * the row being bound. The text is the body's toString with characters kept from index 19 up
     * to, but not including, the last one.
     */
    private void setChatInfo(int position) {
        String smsContent = ((RXMessage) getItem(position)).getBody().toString();
        String contact = smsContent.substring(19, smsContent.length() - 1);
        // With no keyword set, the text view is left unchanged.
        if (keyWord != null) {
            int start = contact.indexOf(keyWord);
            ForegroundColorSpan highLightColor = new ForegroundColorSpan(Color.GREEN);
            SpannableStringBuilder builder = new SpannableStringBuilder(contact);
            // Colours keyword.length() characters from the first match. For example, keyword "lo"
            // in "hello" matches at 3 and colours 3 to 5, while no match (-1) leaves the text
            // plain. The 0 and positive branches set the same range.
            if (start == 0) {
                builder.setSpan(highLightColor, 0, keyWord.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if (start > 0) {
                builder.setSpan(highLightColor, start, start + keyWord.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            mContactViewHolder.chat_msg.setText(builder);
        }
    }

    class ViewHolder {
        ImageView mAvatar;
        TextView name_tv;
        TextView chat_msg;
    }
}
