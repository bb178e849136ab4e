package com.yuntongxun.plugin.im.ui.chatting.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yuntongxun.plugin.im.R;

/**
 * The frame of one chat row around the message's own layout: the time header, the history mark,
 * the select box, the avatar (left for received, right for sent), the sender name above and the
 * read label below the message, and a mask over the row for select mode.
 */
public class ChattingItemContainer extends LinearLayout {

    private final boolean mIsSend;

    public ChattingItemContainer(LayoutInflater inflater, int layoutId, boolean isSend) {
        super(inflater.getContext());
        mIsSend = isSend;
        Context context = inflater.getContext();
        setOrientation(VERTICAL);
        int padding = dp(6);
        setPadding(padding, padding, padding, padding);

        TextView time = new TextView(context);
        time.setId(R.id.chatting_time_tv);
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LayoutParams timeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        timeParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(time, timeParams);

        View history = new View(context);
        history.setId(R.id.chatting_history_tv);
        history.setBackgroundColor(getResources().getColor(R.color.ytx_color));
        history.setVisibility(GONE);
        addView(history, new LayoutParams(LayoutParams.MATCH_PARENT, dp(1)));

        FrameLayout frame = new FrameLayout(context);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(isSend ? Gravity.END : Gravity.START);

        CheckBox checkBox = new CheckBox(context);
        checkBox.setId(R.id.chatting_checkbox);
        checkBox.setVisibility(GONE);
        checkBox.setClickable(false);
        row.addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        ImageView avatar = new ImageView(context);
        avatar.setId(R.id.chatting_avatar_iv);
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams avatarParams = new LayoutParams(dp(40), dp(40));
        avatarParams.setMargins(dp(4), 0, dp(4), 0);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        column.setGravity(isSend ? Gravity.END : Gravity.START);
        TextView user = new TextView(context);
        user.setId(R.id.chatting_user_tv);
        user.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        user.setVisibility(GONE);
        TextView special = new TextView(context);
        special.setId(R.id.chatting_special_focus_tv);
        special.setText("\u2605");
        special.setVisibility(GONE);
        LinearLayout nameLine = new LinearLayout(context);
        nameLine.addView(user);
        nameLine.addView(special);
        column.addView(nameLine);
        inflater.inflate(layoutId, column, true);
        TextView read = new TextView(context);
        read.setId(R.id.chatting_read_tv);
        read.setTextColor(getResources().getColor(R.color.ytx_color));
        read.setVisibility(GONE);
        column.addView(read);

        LayoutParams columnParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        if (isSend) {
            row.addView(column, columnParams);
            row.addView(avatar, avatarParams);
        } else {
            row.addView(avatar, avatarParams);
            row.addView(column, columnParams);
        }
        frame.addView(row, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        View mask = new View(context);
        mask.setId(R.id.chatting_maskview);
        mask.setVisibility(GONE);
        frame.addView(mask, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public boolean isSend() {
        return mIsSend;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
