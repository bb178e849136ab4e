/*
 * Shows a plain text chat row whose text has clickable links, and holds a routine that answers a
 * live-stream application. That routine writes the decision into the message's user data and sends
 * a command message back to the applicant. It stores the changed message in the local database
 * only when sending succeeds. Views are bound once in initBaseHolder, and the getters look them up
 * again from the base view if they are still null.
 */
package com.yuntongxun.plugin.im.ui.chatting.holder;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECCmdMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.emoji.CCPTextView;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;

public class LiveApplyViewHolder extends BaseHolder {
    public LiveApplyViewHolder(int type) {
        super(type);
    }

    private CCPTextView descTextView;
    private View mContentView;
    private View mHandlerBox;
    private Button mAgreeView;
    private Button mRejectView;

    /**
     * isSender makes no difference here: both views are bound the same way for either side.
     */
    public BaseHolder initBaseHolder(View baseView, boolean isSender) {
        super.initBaseHolder(baseView);
        this.descTextView = (CCPTextView) baseView.findViewById(R.id.chatting_content_itv);
        this.mContentView = baseView.findViewById(R.id.ll_content);
        return this;
    }

    /**
     * Lazy lookup, so init still finds the text view if initBaseHolder was never called, as long
     * as getBaseView returns the inflated row.
     */
    public CCPTextView getDescTextView() {
        if (descTextView == null) {
            descTextView = (CCPTextView) getBaseView().findViewById(R.id.chatting_content_itv);
        }
        return this.descTextView;
    }

    public View getContentView() {
        if (this.mContentView == null) {
            this.mContentView = getBaseView().findViewById(R.id.ll_content);
        }
        return this.mContentView;
    }

    /**
     * A null message leaves the row as it is. The body is cast to ECTextMessageBody, so a message
     * of any other body type throws ClassCastException here.
     */
    public void init(final MessagePageAble ui, final RXMessage message, int position) {
        if (message == null) {
            return;
        }
        final ECTextMessageBody body = (ECTextMessageBody) message.getBody();
        getDescTextView().setText(body.getMessage());
        // LinkMovementMethod is what makes link spans in the text react to taps instead of being
        // inert styling.
        getDescTextView().setMovementMethod(LinkMovementMethod.getInstance());
        setUrlClickAction(getDescTextView().getContext(), getDescTextView());

    }

    /**
     * Turns an agree or reject choice into a command message sent to the applicant, and records
     * the outcome on the original message.
     */
    private void handleLiveApply(boolean isAgree, final RXMessage rxMessage) {
        UserData userData = UserData.build(rxMessage.getUserData());
        // The decision is stored as state "1" for agree and "2" for reject, merged into whatever
        // user data the message already had.
        userData.appendUserData("state", isAgree ? "1" : "2");
        rxMessage.setUserData(userData.create());
        ECMessage ecMessage = ECMessage.createECMessage(ECMessage.Type.CMD);
        ecMessage.setFrom(AppMgr.getUserId());
        ecMessage.setTo(rxMessage.getForm());
        ecMessage.setUserData(userData.create());
        // The command body text is picked by isAgree, so the applicant receives either the agree
        // wording or the reject wording.
        ECCmdMessageBody messageBody = new ECCmdMessageBody(isAgree ? "我同意了您发布直播的申请" : "我拒绝了您发布直播的申请");
        ecMessage.setBody(messageBody);
        ECChatManager manager = ECDevice.getECChatManager();
        // Without a chat manager nothing is sent and the database is not touched. The in-memory
        // rxMessage already carries the new state at this point.
        if (null == manager) {
            return;
        }

        manager.sendMessage(ecMessage, new ECChatManager.OnSendMessageListener() {

            @Override
            public void onSendMessageComplete(ECError ecError, ECMessage ecMessage) {
                // Error code 200 counts as success. Only then is the message with the new state
                // written to the database, so a failed send leaves the stored message as it was.
                if (ecError.errorCode == 200) {
                    DBECMessageTools.getInstance().update(rxMessage);
                    ToastUtil.showMessage("处理成功");
                    return;
                }

                ToastUtil.showMessage("处理失败[" + ecError.errorCode + "]");
            }

            @Override
            public void onProgress(String msgId, int totalByte, int progressByte) {

            }
        });
    }
}
