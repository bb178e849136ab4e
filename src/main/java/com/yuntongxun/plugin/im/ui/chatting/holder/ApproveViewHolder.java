/*
 * Renders an approval message in a chat row. `initBaseHolder` looks up the row's views and sets
 * the holder type to 32 for left rows and 33 for right rows. It must run before `init`, which
 * needs `approveView`. `init` reads the approval fields from the message's user data and formats
 * the start and end times as dates. It chooses a status label or hides the view, fills in the
 * texts, and attaches the page's click and long-click listeners with a tag of type 16.
 */
package com.yuntongxun.plugin.im.ui.chatting.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.model.ViewHolderTag;
import com.yuntongxun.plugin.im.ui.chatting.view.ApproveView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 审批消息Holder
 */
public class ApproveViewHolder extends BaseHolder {
    private ApproveView approveView;

    public ApproveViewHolder(int isLeft) {
        super(isLeft);
    }

    @Override
    public BaseHolder initBaseHolder(View baseView, boolean isLeft) {
        super.initBaseHolder(baseView);
        chattingTime = (TextView) baseView.findViewById(R.id.chatting_time_tv);
        chattingUser = (TextView) baseView.findViewById(R.id.chatting_user_tv);
        checkBox = (CheckBox) baseView.findViewById(R.id.chatting_checkbox);
        chattingMaskView = baseView.findViewById(R.id.chatting_maskview);
        approveView = (ApproveView) baseView.findViewById(R.id.approve_row);

        if (isLeft) {
            type = 32;
        } else {
            type = 33;
        }
        return this;
    }

    @Override
    public void init(MessagePageAble pageAble, RXMessage msg, int position) {
        long startTime = 0;
        long endTime = 0;
        String startDate = null;
        String endDate = null;
        String userData = msg.getUserData();
        String APRV_StartDateTime = UserData.getInstance().getResultByKey(userData, "APRV_StartDateTime");
        String APRV_EndDateTime = UserData.getInstance().getResultByKey(userData, "APRV_EndDateTime");
        String APRVTitle = UserData.getInstance().getResultByKey(userData, "APRVTitle");
        String APRV_Content = UserData.getInstance().getResultByKey(userData, "APRV_Content");
        String APRV_Remark = UserData.getInstance().getResultByKey(userData, "APRV_Remark");
        String CREATE_YN = UserData.getInstance().getResultByKey(userData, "CREATE_YN");
        String APRV_Status = UserData.getInstance().getResultByKey(userData, "APRV_Status");

        // The timestamp is in seconds. For example, "1500000000" becomes 1500000000000 ms before
        // being formatted as yyyy-MM-dd in the device's default time zone. A non-numeric value
        // throws `NumberFormatException` out of `init`.
        if (!TextUtils.isEmpty(APRV_StartDateTime)) {
            startTime = Long.parseLong(APRV_StartDateTime);
            Date dateTime = new Date(startTime * 1000L);
            SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd");
            startDate = time.format(dateTime);
            approveView.setStartDate(startDate);
        }

        // The end time follows the same seconds-to-date conversion as the start time.
        if (!TextUtils.isEmpty(APRV_EndDateTime)) {
            endTime = Long.parseLong(APRV_EndDateTime);
            Date dateTime = new Date(endTime * 1000L);
            SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd");
            endDate = time.format(dateTime);
            approveView.setEndDate(endDate);
        }

        // The fixed title is set only when `CREATE_YN` is empty. Otherwise this code leaves the
        // title view's text unchanged.
        if (TextUtil.isEmpty(CREATE_YN)) {
            approveView.setApproveTitleTv("请假申请");
        }
        // A recycled row may have been hidden or labelled by an earlier message.
        approveView.setVisibility(View.VISIBLE);
        // The status label stays hidden unless one of the known statuses below shows it.
        approveView.approveStatus.setVisibility(View.GONE);
        if (!TextUtil.isEmpty(APRV_Status)) {
            // 3=审批中、4=通过、5=未通过
            if (APRV_Status.equals("4")) {
                approveView.setApproveStatus("（通过）");
                approveView.approveStatus.setVisibility(View.VISIBLE);
            } else if (APRV_Status.equals("5")) {
                approveView.setApproveStatus("（未通过）");
                approveView.approveStatus.setVisibility(View.VISIBLE);
            } else if (APRV_Status.equals("3")) {
                approveView.setApproveStatus("（审批中）");
                approveView.approveStatus.setVisibility(View.VISIBLE);
            } else {
                // An unrecognised status hides the whole approval view, not just the status label.
                // An empty status shows the view without a label.
                approveView.setVisibility(View.GONE);
            }
        }

        // The remark, content and title are always set, even when their user-data keys are
        // missing.
        approveView.setApproveReason(APRV_Remark);
        approveView.setApproveContent(APRV_Content);
        approveView.setApproveTitle(APRVTitle);

        // Tag type 16 and the adapter position let the shared click handlers identify this
        // message.
        ViewHolderTag tag = ViewHolderTag.createTag(msg, 16, position);
        approveView.setTag(tag);
        approveView.setOnClickListener(pageAble.getOnClickListener());
        approveView.setOnLongClickListener(pageAble.getOnLongClickListener());
    }

    public ApproveView getApproveView() {
        return approveView;
    }
}
