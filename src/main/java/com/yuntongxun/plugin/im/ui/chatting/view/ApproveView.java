package com.yuntongxun.plugin.im.ui.chatting.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The card of an approval message: heading with status, title, dates, content and reason.
 */
public class ApproveView extends LinearLayout {

    public TextView approveTitleTv;
    public TextView approveStatus;
    public TextView approveTitle;
    public TextView startDate;
    public TextView endDate;
    public TextView approveContent;
    public TextView approveReason;

    public ApproveView(Context context) {
        this(context, null);
    }

    public ApproveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout head = new LinearLayout(context);
        approveTitleTv = new TextView(context);
        approveTitleTv.setTypeface(Typeface.DEFAULT_BOLD);
        approveStatus = new TextView(context);
        approveStatus.setVisibility(GONE);
        head.addView(approveTitleTv);
        head.addView(approveStatus);
        addView(head);
        approveTitle = addLine(context);
        startDate = addLine(context);
        endDate = addLine(context);
        approveContent = addLine(context);
        approveReason = addLine(context);
    }

    private TextView addLine(Context context) {
        TextView tv = new TextView(context);
        addView(tv);
        return tv;
    }

    public void setApproveTitleTv(String text) {
        approveTitleTv.setText(text);
    }

    public void setApproveStatus(String text) {
        approveStatus.setText(text);
    }

    public void setApproveTitle(String text) {
        approveTitle.setText(text);
    }

    public void setStartDate(String text) {
        startDate.setText(text);
    }

    public void setEndDate(String text) {
        endDate.setText(text);
    }

    public void setApproveContent(String text) {
        approveContent.setText(text);
    }

    public void setApproveReason(String text) {
        approveReason.setText(text);
    }
}
