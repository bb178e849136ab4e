/*
 * Renders group notice messages as centered system text. buildChatView inflates a plain layout
 * whose tag is a SystemViewHolder holding the time and content views. buildChattingData sets the
 * message text through setHighLight, which uses build to swap member accounts in the text for
 * display names and to make those names tappable and colored. For removal notices, it also checks
 * the session's latest message; if that message records the current user's removal and the user
 * has not yet confirmed it, an alert is shown whose confirm button marks it handled and closes the
 * chat screen.
 */
package com.yuntongxun.plugin.im.ui.chatting.model;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.dialog.RXAlertDialog;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.common.ui.base.RXDialogMgr;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;
import com.yuntongxun.plugin.im.manager.IMPluginManager;
import com.yuntongxun.plugin.im.net.model.NoticeResponse;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.plugin.im.ui.chatting.holder.SystemViewHolder;
import com.yuntongxun.plugin.okhttp.common.JsonUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 群组相关通知
 */

public class ChattingSystemRow extends BaseChattingRow {

    public ChattingSystemRow(int rowType) {
        super(rowType);
    }

    @Override
    public View buildChatView(LayoutInflater layoutinflater, View view) {
        // The view is rebuilt when it is absent, has no tag, or holds a holder for another row
        // type.
        if (null == view || null == view.getTag() || ((BaseHolder) view.getTag()).getType() != mRowType) {
            // This layout is inflated directly without a ChattingItemContainer, so the row has
            // only the time and content views wired below.
            view = layoutinflater.inflate(R.layout.ytx_chatting_item_system, null);
            SystemViewHolder  systemViewHolder = new SystemViewHolder(mRowType);
            systemViewHolder.setChattingTime((TextView)view.findViewById(R.id.chatting_time_tv));
            systemViewHolder.mSystemView = (TextView) view.findViewById(R.id.chatting_content_itv);
            view.setTag(systemViewHolder);
        }
        return view;
    }

    @Override
    public void buildChattingData(final MessagePageAble context, BaseHolder aBaseholder, final RXMessage aECMessage, int aPosition) {
        // Only SystemViewHolder is used here, since buildChatView always tags this row's views
        // with one.
        final SystemViewHolder systemViewHolder = (SystemViewHolder)aBaseholder;
        if (null != aECMessage) {
            final ECTextMessageBody body = (ECTextMessageBody) aECMessage.getBody();
            // 邀请人入群
            final boolean isInviteGroup = !TextUtils.isEmpty(aECMessage.getUserData())&&
                    UserData.build(aECMessage.getUserData()).containsKey("GroupNotice")
                    &&UserData.build(aECMessage.getUserData()).containsKey("GroupInviteMember");
            // Invite notices carry both GroupNotice and GroupInviteMember in their user data; for
            // these, a lookup of the current user's employee record is requested before the text
            // is set.
            if(isInviteGroup){
                IMPluginManager.getManager().queryEmployeeByAccount(AppMgr.getUserId());
            }


            // LinkMovementMethod is required for the ClickableSpans added by build to react to
            // taps.
            systemViewHolder.mSystemView.setMovementMethod(LinkMovementMethod.getInstance());
            systemViewHolder.mSystemView.setText(setHighLight(systemViewHolder.mSystemView.getContext(), body.getMessage(), aECMessage));
            systemViewHolder.mSystemView.invalidate();
            // Invite notices stop after rendering, so they never reach the removal-dialog logic
            // below.
            if(isInviteGroup){
                return;
            }
            // 移除成员成功之后，再次显示通知消息
            // 移除成员成功之后，正在聊天界面（退出提示框，点击确定后退出当前群聊界面）
            if(!TextUtils.isEmpty(aECMessage.getUserData())&&
                    UserData.build(aECMessage.getUserData()).containsKey("GroupNotice")){

                // The session's latest stored message decides whether the removal dialog applies,
                // not the notice being bound.
                final RXMessage lastMessage = DBECMessageTools
                        .getInstance().getLastECMessageForSid(aECMessage.getSid());
                // 如果最后一条消息不是被移除的话，直接返回
                if(!UserData.build(lastMessage.getUserData()).containsKey("GROUP_REMOVE_MEMBER")){
                    // Returns unless the latest message records a member removal.
                    return;
                }
                if(!TextUtils.isEmpty(lastMessage.getUserData())
                        &&UserData.build(lastMessage.getUserData()).containsKey("GroupNotice")
                        &&UserData.build(lastMessage.getUserData()).containsKey("GROUP_REMOVE_MEMBER")){
                    // A remark of "0" is written when the dialog is confirmed, so once confirmed
                    // it is not shown again.
                    if("0".equals(lastMessage.getRemark())) return;
                    try {
                        // The removed-member list comes from the notice being bound; with no value
                        // there is nothing to check.
                        if(TextUtils.isEmpty(UserData.build(aECMessage.getUserData()).getValueByKey("GROUP_REMOVE_MEMBER"))){
                            return;
                        }
                        // If the array is empty, getJSONObject(0) throws a JSONException, which
                        // the catch below handles, and no dialog is shown.
                        JSONArray jsonArray = new JSONArray(
                                UserData.build(aECMessage.getUserData()).getValueByKey("GROUP_REMOVE_MEMBER"));
                        // Only the first listed account is compared with the current user; if it
                        // is someone else, no dialog is shown.
                        if(null!=jsonArray
                                &&!jsonArray.getJSONObject(0).get("account").equals(AppMgr.getUserId())){
                            return;
                        }
                    // This runs on every bind that reaches here, so the alert can reappear until
                    // the user confirms it. The negative listener is null.
                    RXAlertDialog dialog = RXDialogMgr.showDialog(context.getCurrentActivity(),
                            context.getCurrentActivity().getString(R.string.app_tip),
                            context.getCurrentActivity().getString(R.string.person_out_of_group),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Marks the latest message as handled and saves it before the
                                    // chat screen is closed, so the check above skips it from then
                                    // on.
                                    lastMessage.setRemark("0");
                                    DBECMessageTools.getInstance().update(lastMessage);
                                    context.getCurrentActivity().finish();
                                }
                            },null);
                    if(null!=dialog){
                        dialog.show();
                    }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * 群邀请人入群之后更新消息的内容
     * @param aECMessage 邀请入群的通知消息
     */
    private void updataInviteMembersMsg(RXMessage aECMessage, ECTextMessageBody body){


        UserData userData = UserData.getInstance();
        userData.setUserData(aECMessage.getUserData());
        String nickNameString = userData.getValueByKey("GroupInviteMember");
        String[] array= nickNameString.split("、");
        StringBuffer buffer = new StringBuffer();
        for(int i=0;i<array.length;i++){
            if(i==0) {
                //特殊处理，我邀请人的字符串
                if(array[0].equals(AppMgr.getUserId())) buffer.append("你");
                else buffer.append(IMPluginHelper.initNickName(RongXinApplicationContext.getContext(),array[0]));
                buffer.append(" 邀请 ");}
            else {
                String nickName = IMPluginHelper.initNickName(RongXinApplicationContext.getContext(),array[i]);
                buffer.append(nickName+(i==array.length-1?"":"、"));
            }

        }
        buffer.append(" 加入群聊");
        // 保存
        body.setMessage(buffer.toString());
        aECMessage.setUserData("");
        aECMessage.setUserData(UserData.build(aECMessage.getUserData())
                .appendUserData("GroupNotice",aECMessage.getSessionId())
                .appendUserData("readInfo",AppMgr.getUserId()).create());
        DBECMessageTools.getInstance().update(aECMessage);
    }


    /**
     * 对群成员名称高亮显示
     *
     */
    private SpannableStringBuilder setHighLight(final Context ctx,String str, RXMessage rxMessage) {
        // The UserData instance is loaded with this message's user data before its keys are read,
        // so every later check refers to this message.
        UserData userData = UserData.getInstance();
        userData.setUserData(rxMessage.getUserData());
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.clearSpans();
        LogUtil.d("RongXin.BaseChattingRow", "setHighLight...     str = " + str);

        // With no user data, the raw text is shown without spans.
        if(!userData.mUserDataMap.isEmpty()){

            // A member-invite list takes precedence; a removal list is used only when no invite
            // list is present.
            if(userData.containsKey("GroupInviteMemberList")){
                String groupJson = userData.getResultJson(rxMessage.getUserData(),"GroupInviteMemberList");
                // build fills style in place, so its return value is not needed.
                build(ctx, style, str, rxMessage.getSessionId(), groupJson);
            }else if(userData.containsKey("GROUP_REMOVE_MEMBER")){
                String groupJson = userData.getResultJson(rxMessage.getUserData(), "GROUP_REMOVE_MEMBER");
                build(ctx, style, str, rxMessage.getSessionId(), groupJson);
            }else{
                // A notice with user data but neither list key is shown as plain text.
                style.append(str);
            }

        }else{
            style.append(str);
        }

        return style;
    }

    /**
     * Parses the member list from groupJson and appends str to style once, after names are
     * substituted. Each display name that was swapped in gets a clickable, colored span, and any
     * text after the first newline is colored. Any exception is printed, and style is returned as
     * filled so far.
     */
    private SpannableStringBuilder build(final Context ctx, SpannableStringBuilder style, String str, String sessionId,String groupJson){

        try {
            List<NoticeResponse> groupList = JsonUtil.parseJsonToList(groupJson
                    , NoticeResponse.class);
            // LinkedHashMap keeps insertion order and maps each display name to its account for
            // the click handler; a repeated display name keeps one entry.
            final Map<String,String> data = new LinkedHashMap<>();
            for(int i=0;i<groupList.size();i++) {
                String name = groupList.get(i).getName();
                String account = groupList.get(i).getAccount();
                LogUtil.d("RongXin.BaseChattingRow", "setHighLight...     account = " + account + ", name = " + name);

                // If a member's name does not appear in the text, accounts are replaced by that
                // name and the text is appended at once, with no spans and no further members
                // processed.
                if(!str.contains(name)){

                    style.append(str.replace(account, name));
                    return style;
                }
                // Members whose name is present and differs from the account are skipped; only
                // entries whose name is empty or equal to the account are replaced by a group
                // display name.
                if (!TextUtil.isEmpty(name) && !account.equals(name)) {
                    continue;
                }

                String groupDisplayName = IMPluginHelper.initGroupDisplayName(ctx,sessionId,account);
                str = str.replace(account,groupDisplayName);
                // Records the display name so it can be made clickable once the final text is
                // known.
                data.put(groupDisplayName,account);
            }
            // Spans are added only after this append, so their indices refer to the final
            // substituted text.
            style.append(str);

            if(data.size()>0) {
                for (final String name : data.keySet()) {
                    // Only the first occurrence of each name is spanned. Because style holds only
                    // str, indices in str match those in style.
                    int startIndex = str.indexOf(name);
                    int endIndex = startIndex + name.length();
                    // A tap on the name opens the member's avatar action for the mapped account.
                    style.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            IMPluginHelper.initAvatarClickListener(ctx,data.get(name));
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            super.updateDrawState(ds);
                            // Removes the default link underline; the name is marked by color
                            // alone.
                            ds.setUnderlineText(false);
                        }
                    }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    // Colors the same range as the clickable span.
                    style.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.ytx_color)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
            // The text after the first newline is colored to the end; for example, in "ab\ncd" the
            // newline is at 2, so characters 3 to 5 ("cd") are colored.
            if(str.contains("\n")){

                int startIndex = str.indexOf("\n")+1;
                int endIndex = startIndex+str.substring(startIndex).length();
                style.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.ytx_color)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return style;
    }

    @Override
    public int getChatViewType() {
        // The enum ordinal identifies this row kind's view type.
        return ChattingRowType.CHATTING_SYSTEM.ordinal();
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View v, RXMessage rxMessage) {
        // System notices add no context-menu entries.
        return false;
    }
}
