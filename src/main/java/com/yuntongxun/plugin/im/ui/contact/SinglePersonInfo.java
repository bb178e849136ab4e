/*
 * Shows and edits the settings of one-to-one chat with the contact named by the "recipients"
 * intent extra, and closes at once if that extra is empty. initView binds the avatar, nickname and
 * buttons, then initBaseChatEnableSetting loads the stored RXUserSetting into the mute and
 * sticky-top switches. A mute change goes to ECDevice and is written locally only after a 200
 * result. A sticky-top change is requested and applied only when a broadcast comes back through
 * onHandleReceiver. The add button merges picked members with this contact into a new group, and
 * goBack returns to the chat with a flag telling whether history was cleared.
 */
package com.yuntongxun.plugin.im.ui.contact;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.dialog.RXAlertDialog;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.common.ui.ECSuperActivity;
import com.yuntongxun.plugin.common.ui.base.RXDialogMgr;
import com.yuntongxun.plugin.common.view.SettingItem;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXUserSetting;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXConversationTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXUserSettingTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;
import com.yuntongxun.plugin.im.manager.IMPluginManager;
import com.yuntongxun.plugin.im.manager.OnCreateGroupStateListener;
import com.yuntongxun.plugin.im.manager.OnReturnIdsCallback;
import com.yuntongxun.plugin.im.manager.RETURN_TYPE;
import com.yuntongxun.plugin.im.proxy.custom.CustomerServiceType;
import com.yuntongxun.plugin.im.ui.chatting.ChattingActivity;
import com.yuntongxun.plugin.im.ui.chatting.SelectChatInfoActivity;
import com.yuntongxun.plugin.im.ui.chatting.helper.IMChattingHelper;
import com.yuntongxun.plugin.im.ui.history.FileHistoryActivity;
import com.yuntongxun.plugin.im.ui.history.MessageHistoryActivity;

public class SinglePersonInfo extends ECSuperActivity implements View.OnClickListener {

    /**
     * Contact id read from the intent; every lookup, SDK call, broadcast filter and launched
     * screen is keyed by it.
     */
    private String recipients;
    /**
     * Becomes true only when deleteChatting returns without throwing; goBack hands it back as the
     * reload extra.
     */
    private boolean mClearChatmsg = false;
    private SettingItem mNewsNotify; // 会话消息免打扰
    private SettingItem mTopChat;//会话消息置顶

    private ImageView head; //头像
    private TextView nameTV;
    /**
     * Group-creation button; hidden for customer-service ids.
     */
    private ImageView add;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.str_chat_info_title);
        // Back goes through goBack, not a plain finish, so the result intent carries the
        // clear-history flag.
        setOnBackItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // initView may finish the activity and return early when no recipients extra was given.
        initView();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // head stays null when initView returned early, so this check skips binding on a screen
        // that is closing. Rebinding on each resume refreshes the avatar after returning from
        // other screens.
        if (head!=null){
            IMPluginHelper.initAvatarBindCallBack(SinglePersonInfo.this, head, recipients);
        }
    }

    private void initView() {
        recipients = getIntent().getStringExtra("recipients");
        // Returning here leaves every view field unset, which is why onResume checks head for
        // null.
        if (TextUtil.isEmpty(recipients)) {
            finish();
            return;
        }

        mNewsNotify = (SettingItem) findViewById(R.id.news_notify);
        mTopChat = (SettingItem) findViewById(R.id.top_chat);

        head = (ImageView) findViewById(R.id.member_head);
        head.setOnClickListener(this);

        IMPluginHelper.initAvatarBindCallBack(SinglePersonInfo.this, head, recipients);

        nameTV = (TextView) findViewById(R.id.member_name);
        nameTV.setText(IMPluginHelper.initNickName(this,recipients));

        add = (ImageView) findViewById(R.id.add);
        add.setOnClickListener(this);

        // For ids that CustomerServiceType contains, the add button is hidden, so the group branch
        // of onClick can't be reached for them.
        if (CustomerServiceType.contains(recipients)){
            add.setVisibility(View.GONE);
        }

        mNewsNotify.getCheckedTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is shown before the asynchronous SDK call and is dismissed
                // in its callback, on success or failure.
                showPostingDialog(getString(R.string.im_login_posting_submit));
                //设置免打扰
                ECDevice.setMuteNotification(recipients, !mNewsNotify.isChecked(), new ECDevice.OnSetDisturbListener() {
                    @Override
                    public void onResult(ECError ecError) {
                        dismissDialog();
                        // Only error code 200 counts as success; any other code leaves both the
                        // switch and the stored setting unchanged and shows a toast.
                        if (ecError.errorCode == 200) {
                            // The switch is on when muted, so the requested value is the negation
                            // of its state before it is set.
                            updateNewsNotifyStatus(!mNewsNotify.isChecked());

                            // The switch is read after updateNewsNotifyStatus has set it, so the
                            // value sent is the new mute state.
                            if (RXConfig.MSG_NOTICE_SET_SINGLE_MUTE) {
                                IMChattingHelper.getInstance().sendMsgNoticeSetMute(recipients, mNewsNotify.isChecked());
                            }
                        } else {
                            ToastUtil.showMessage("操作失败");
                        }
                    }
                });
            }
        });

        mTopChat.getCheckedTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is not changed here; it is set only when the "action_set_sticky_on_top"
                // broadcast arrives with type "0", the person-chat type that onHandleReceiver
                // accepts.
                IMChattingHelper.getInstance().setStickyTopStatus(!mTopChat.isChecked(), recipients, "0");
            }
        });

        findViewById(R.id.clear_msg).setOnClickListener(this);
        findViewById(R.id.select_chatinfo).setOnClickListener(this);
        findViewById(R.id.news_history).setOnClickListener(this);
        findViewById(R.id.news_file_history).setOnClickListener(this);
        // Runs last because it needs both SettingItems found above and the recipients value.
        initBaseChatEnableSetting();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_single_person_info;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.member_head) {
            if (recipients!=null){
                //监听联系人信息
                IMPluginHelper.initAvatarClickListener(SinglePersonInfo.this, recipients);
            }
        } else if (id == R.id.clear_msg) {
            // Nothing is deleted until the positive button is pressed; cancel just closes the
            // dialog.
            RXAlertDialog dialog = new RXAlertDialog.Builder(this)
                    .setTitle(R.string.app_tip)
                    .setMessage(R.string.fmt_delcontactmsg_confirm)
                    .setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showPostingDialog(R.string.im_clear_chat);
                            try {
                                DBRXConversationTools.getInstance().deleteChatting(recipients, true);
                                ToastUtil.showMessage(R.string.im_clear_msg_success);
                                // Skipped when deleteChatting throws; the exception is only
                                // printed and no failure toast is shown.
                                mClearChatmsg = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // The progress dialog is dismissed in finally, whether or not the
                                // deletion threw.
                                dismissDialog();
                            }
                        }
                    })
                    .setPositiveColor(Color.RED)
                    .setNegativeButton(R.string.app_cancel, null).create();
            if(dialog != null){
                RXDialogMgr.putDialog(this, dialog);
                dialog.show();
            }
        } else if (id == R.id.select_chatinfo) {
            Intent intent = new Intent(getApplicationContext(),
                    SelectChatInfoActivity.class);
            intent.putExtra("recipients", recipients);
            startActivity(intent);
            // This screen closes without going through goBack, so no reload flag is returned from
            // this path.
            finish();
        } else if (id == R.id.news_history) { //查看消息记录
            Intent newsHistory = new Intent(this,MessageHistoryActivity.class);
            newsHistory.putExtra("extra_talker", recipients);
            newsHistory.putExtra("extra_is_group", false);
            // The history screen gets the nickname currently shown, not a fresh lookup.
            newsHistory.putExtra("extra_name", nameTV.getText().toString());
            startActivity(newsHistory);
        } else if (id == R.id.news_file_history) { //查看文件记录
            Intent fileHistory = new Intent(this,FileHistoryActivity.class);
            fileHistory.putExtra("extra_talker", recipients);
            fileHistory.putExtra("extra_is_group", false);
            fileHistory.putExtra("extra_name", nameTV.getText().toString());
            startActivity(fileHistory);
        } else if (id == R.id.add) {
            // With no listener registered on the manager, tapping add does nothing.
            if (IMPluginManager.getManager().onReturnIdsClickListener != null) {
               IMPluginManager.getManager().onReturnIdsClickListener.onReturnIdsClick(SinglePersonInfo.this,
                        new String[]{recipients}, RETURN_TYPE.ADDMEMBER_USERID, true, new OnReturnIdsCallback() {
                            @Override
                            public void returnIds(String... getids) {
                                // 选中的成员加上当前联系人一起建群
                                final String[] newIds = new String[getids.length + 1];
                                for (int i = 0; i < getids.length; i++) {
                                    newIds[i] = getids[i];
                                }
                                newIds[getids.length] = recipients;
                                IMPluginManager.getManager().startGroupChat(SinglePersonInfo.this, new OnCreateGroupStateListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onCompleted(String groupId) {
                                        ToastUtil.showMessage(R.string.ytx_create_group_success);
                                        // With a bind-view listener set, the name is the current
                                        // user's nickname plus a fixed suffix; otherwise the group
                                        // id itself is used as the name.
                                        String groupName;
                                        if (IMPluginManager.getManager().onImBindViewListener != null) {
                                            groupName = IMPluginHelper.initNickName(SinglePersonInfo.this, AppMgr.getUserId()) + "创建的群组";
                                        } else {
                                            groupName = groupId;
                                        }

                                        // A new conversation opens only when this group isn't
                                        // already the current chat. An open ChattingActivity is
                                        // finished first, so only one chat screen remains.
                                        if (!DBECMessageTools.getInstance().isChattingCurrent(groupId)) {
                                            if (ChattingActivity.activity != null) {
                                                ChattingActivity.activity.finish();
                                            }
                                            IMChattingHelper.getInstance().startConversationActivity(SinglePersonInfo.this, groupId, groupName);
                                        }
                                        // This screen closes once the group is created, whether or
                                        // not a conversation was opened.
                                        SinglePersonInfo.this.finish();
                                    }

                                    @Override
                                    public void onFailed(int reason) {

                                    }

                                }, newIds);
                            }
                        }, "1");
            }
        }
    }

    private void goBack() {
        Intent intent = new Intent();
        intent.setClass(this, ChattingActivity.class);
        // The result is always RESULT_OK; the boolean tells the chat screen whether its history
        // was cleared here.
        intent.putExtra("com.yuntongxun.rongxin_reload", mClearChatmsg);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected String[] getReceiverAction() {
        // These three actions are the only ones this screen listens for; onHandleReceiver
        // dispatches on them.
        return new String[]{"com.yuntongxun.action.intent.action_set_sticky_on_top",
                "com.yuntongxun.action.intent.action_sticky_on_top",
                "com.yuntongxun.action.intent.ACTION_MSG_NOTICE_SET_MUTE"};
    }

    @Override
    public void onHandleReceiver(Context context, Intent intent) {
        super.onHandleReceiver(context, intent);

        // An intent with no action can't match any branch below, so it is dropped early.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        if ("com.yuntongxun.action.intent.action_set_sticky_on_top".equals(intent.getAction())) {
            String type = intent.getStringExtra("type");
            if (TextUtil.isEmpty(type)) {
                return;
            }
            //1 群    0 个人
            if (type.equals("0")) {
                updateStickyTopStatus(intent);
            }
        } else if ("com.yuntongxun.action.intent.action_sticky_on_top".equals(intent.getAction())) {
            // Unlike the set action, this one is filtered by the contact id in "userName" and not
            // by chat type.
            String username = intent.getStringExtra("userName");
            if (username.equals(recipients)) {
                updateStickyTopStatus(intent);
            }
        } else if ("com.yuntongxun.action.intent.ACTION_MSG_NOTICE_SET_MUTE".equals(intent.getAction())) {
            String username = intent.getStringExtra("userName");
            // Empty names are ignored, as are names that isPeerChat reports true, before the
            // contact match.
            if (TextUtil.isEmpty(username) || BackwardSupportUtil.isPeerChat(username)) {
                return;
            }
            if (username.equals(recipients)) {
                // A missing "isMute" extra counts as muted, so the switch turns on.
                boolean isMute = intent.getBooleanExtra("isMute", true);
                updateNewsNotifyStatus(isMute);
            }
        }
    }


    private void initBaseChatEnableSetting() {
        // The mute switch shows the inverse of newMsgNotification, while sticky-top is shown as
        // stored.
        RXUserSetting userSetting = DBRXUserSettingTools.getInstance().getUserSetting(recipients);
        mNewsNotify.setChecked(!userSetting.getNewMsgNotification());
        // An empty username marks a record not yet saved; it gets this contact's id and is
        // inserted once, and later changes use update.
        if (TextUtil.isEmpty(userSetting.getUsername())) {
            userSetting.setUsername(recipients);
            DBRXUserSettingTools.getInstance().insert(userSetting);
        }
        mTopChat.setChecked(userSetting.getStickyTop());
    }

    /**
     * 更新会话消息置顶状态
     *
     * @param intent 广播Intent
     */
    private void updateStickyTopStatus(Intent intent) {
        // A missing "checked" extra counts as not sticky.
        boolean isChecked = intent.getBooleanExtra("checked", false);
        // The item and the stored value both take the "checked" extra as sent.
        mTopChat.setChecked(isChecked);

        RXUserSetting userSetting = DBRXUserSettingTools.getInstance().getUserSetting(recipients);
        userSetting.setStickyTop(isChecked);
        // The update time is stored as a string of epoch milliseconds.
        userSetting.setUpdateTime("" + System.currentTimeMillis());
        // The username is set again so the updated record stays keyed to this contact.
        userSetting.setUsername(recipients);
        DBRXUserSettingTools.getInstance().update(userSetting);
        // the chat list sorts by the conversation's own flag
        DBRXConversationTools.getInstance().setStickyTop(recipients, isChecked);
    }

    /**
     * Public, and called both from the SDK mute callback and from the mute-notice broadcast.
     */
    public void updateNewsNotifyStatus(boolean checked) {
        // This sets the switch to checked; checked means muted, so the stored flag is
        // its inverse. For example, checked true stores newMsgNotification false.
        mNewsNotify.setChecked(checked);
        RXUserSetting userSetting = DBRXUserSettingTools.getInstance().getUserSetting(recipients);
        userSetting.setNewMsgNotification(!checked);
        userSetting.setUsername(recipients);
        // Writes through update, relying on the record inserted by initBaseChatEnableSetting when
        // none existed.
        DBRXUserSettingTools.getInstance().update(userSetting);
    }
}
