/*
 * Shows one organization member's profile and lets the viewer call, email, chat with or befriend
 * them. loadUser resolves the user id against the local UserDao and OrgDao stores and shows any
 * cached record. It then asks ApiClient for fresh data, which comes back through handler as
 * message code 110 (success) or -5 (failure) and is redrawn by showUserInfo. Phone and email icons
 * and the top bar's add button store a PendingAction and open one shared confirm dialog, and
 * onConfirm carries out whichever action was stored. On tablets, back and chat navigation swap
 * panes of the parent fragment instead of starting or leaving activities.
 */
package cn.com.galnevan.EnterpriseHall.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.ChattingAct;
import cn.com.galnevan.EnterpriseHall.constant.AvatarImage;
import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.db.OrgDao;
import cn.com.galnevan.EnterpriseHall.db.UserDao;
import cn.com.galnevan.EnterpriseHall.model.Contact;
import cn.com.galnevan.EnterpriseHall.model.UserInfo;
import cn.com.galnevan.EnterpriseHall.service.ApiClient;
import cn.com.galnevan.EnterpriseHall.service.UserInfoCallback;
import cn.com.galnevan.EnterpriseHall.util.AppManager;
import cn.com.galnevan.EnterpriseHall.util.DensityUtils;
import cn.com.galnevan.EnterpriseHall.util.IntentHelper;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.util.ToastUtil;
import cn.com.galnevan.EnterpriseHall.view.dialog.ConfirmDialog;
import cn.com.galnevan.EnterpriseHall.view.widget.CommonTopBar;
import cn.com.galnevan.EnterpriseHall.xmpp.core.XmppConfig;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.FriendDao;
import cn.com.galnevan.EnterpriseHall.xmpp.group.MessageDao2;
import cn.com.galnevan.EnterpriseHall.xmpp.info.ChatMessage2;
import cn.com.galnevan.EnterpriseHall.xmpp.service.XXService;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import in.srain.cube.request.IRequest;
import in.srain.cube.f.f;

import org.jivesoftware.smack.Roster;

/**
 * Acts as its own click, confirm-dialog and top-bar listener, so these callbacks communicate only
 * through the fields below.
 */
public class OrgUserFragment extends BaseFragment implements View.OnClickListener, ConfirmDialog.ConfirmListener, CommonTopBar.OnLeftClickListener, CommonTopBar.OnRightClickListener {
    private TextView nameText;
    private TextView departmentText;
    private TextView sexText;
    private TextView mobileText;
    private TextView officeText;
    private TextView emailText;
    private ImageView callMobileIcon;
    private ImageView callOfficeIcon;
    private ImageView sendEmailIcon;
    private Button avatarButton;
    private CommonTopBar topBar;
    /**
     * Despite its name this holds the OrgDao, used only as a fallback lookup when UserDao has no
     * record; the UserDao is in userInfoDao.
     */
    private OrgDao userDao;

    /**
     * Which screen opened this profile, read from the tagFromFragment extra, or -1 when that extra
     * is absent; openTargetFragment maps it to the pane to return to, and sessionReceiver clears
     * the chat pane only when it is 3.
     */
    private int sourceTag = -1;
    private String userId;
    /**
     * Profile on screen; null until a local lookup or the server reply supplies one, and the click
     * handlers check it before acting.
     */
    private UserInfo orgUser;
    private UserDao userInfoDao;
    private MessageDao2 messageDao;
    private FriendDao friendManager;

    private ApiClient dataService;
    /**
     * Latest getUserInfo request, so onDestroy and onLeftClick can cancel it; each loadUser
     * overwrites it, so only the newest can be cancelled.
     */
    private IRequest<Object> pendingRequest;
    /**
     * Tells onConfirm which action the shared confirm dialog was opened for; it is set just before
     * each showConfirm call.
     */
    enum PendingAction {
        NONE,
        CALL_PHONE,
        SEND_EMAIL,
        SEND_SUBSCRIBE
    }
    /**
     * With NONE, onConfirm does nothing.
     */
    private PendingAction pendingAction = PendingAction.NONE;

    @Override
    public int getLayoutId() {
        return R.layout.org_user_fragment;
    }

    @Override
    public void onArgsReceived(Object args) {
        super.onArgsReceived(args);
        if (args != null && args instanceof Intent) {
            Intent intent = (Intent) args;
            // A missing extra gives -1, which openTargetFragment treats like any unknown tag and
            // answers with EmptyFragment.
            sourceTag = intent.getIntExtra("tagFromFragment", -1);
            // The first call only stores the id, because initContentView loads it afterwards. A
            // later call reloads only when the new id differs from the current one. For example,
            // "u1@pxh" becomes "u1".
            if (TextUtils.isEmpty(userId)) {
                userId = intent.getStringExtra("UserId").split("@")[0];
            } else {
                String newUserId = intent.getStringExtra("UserId").split("@")[0];
                if (newUserId != null && userId.equals(newUserId))  {

                } else {
                    userId = newUserId;
                    loadUser();
                }
            }
        }
    }

    /**
     * Must run before loadUser, which reads friendManager, userInfoDao and userDao; the receiver
     * registered here is unregistered in onDestroy.
     */
    public void initServices() {
        dataService = ApiClient.getInstance();
        userInfoDao = new UserDao(getHostActivity());
        userDao = new OrgDao(getHostActivity());
        messageDao = new MessageDao2(getHostActivity());
        friendManager = new FriendDao(getHostActivity());
        getBaseActivity().registerReceiver(sessionReceiver, new IntentFilter("ACTION_MESSAGE_DETELE"));
    }

    @Override
    public void initContentView(View view) {
        // Services come first because updateTopBar, called from loadUser below, needs
        // friendManager.
        initServices();

        topBar = (CommonTopBar) view.findViewById(R.id.backTopBar);
        avatarButton = (Button) view.findViewById(R.id.iv_org_user);
        nameText = (TextView) view.findViewById(R.id.tv_username);
        departmentText = (TextView) view.findViewById(R.id.tv_department);
        sexText = (TextView) view.findViewById(R.id.tv_sex);
        mobileText = (TextView) view.findViewById(R.id.tv_mobile_phone);
        officeText = (TextView) view.findViewById(R.id.tv_office_phone);
        emailText = (TextView) view.findViewById(R.id.tv_email);

        callMobileIcon = (ImageView) view.findViewById(R.id.call_mobile_phone);
        callMobileIcon.setOnClickListener(this);
        callOfficeIcon = (ImageView) view.findViewById(R.id.call_office_phone);
        callOfficeIcon.setOnClickListener(this);
        sendEmailIcon = (ImageView) view.findViewById(R.id.send_email);
        sendEmailIcon.setOnClickListener(this);

        // Bound here and unbound in onDestroy; onConfirm checks xxService before it sends a friend
        // request.
        bindXmppService();

        // Runs last, because it writes into the views found above.
        loadUser();
    }


    /**
     * A UserDao hit replaces userId with the record's id; otherwise an OrgDao contact's id is
     * used; otherwise userId is kept. The cached record is shown at once, and the server reply
     * later replaces it.
     */
    public void loadUser() {
        updateTopBar();
        // With an empty userId both lookups are skipped, but the server request is still sent with
        // it.
        if (!TextUtils.isEmpty(userId)) {
            orgUser = userInfoDao.queryUser(userId);
            if (orgUser == null) {
                Contact contact = userDao.queryContact(userId);
                if (contact != null) {
                    userId = contact.getId();
                }
            } else {
                userId = orgUser.getUserId();
            }
        }

        showUserInfo();

        // The handler hides this spinner for both the success and the failure message.
        topBar.setLoadingVisible(true);
        // UserInfoCallback is given handler and the codes 110 and -5, which match the cases in
        // handleMessage.
        pendingRequest = dataService.getUserInfo(userId, new UserInfoCallback(handler, 110, -5));
    }

    /**
     * Picks the right icon from friendship: the message icon for a friend (tapping opens chat),
     * the add icon for anyone else; pad and phone differ only in the back and add images.
     */
    private void updateTopBar() {
        // Friendship is looked up by userId with the @pxh suffix added.
        boolean isFriend = friendManager.isFriend(userId + "@pxh");
        if (getBaseActivity().application.isPad) {
            topBar.setLeftImage(R.drawable.back_pad);
            if (isFriend) {
                topBar.setRightImage(R.mipmap.message);
            } else {
                topBar.setRightImage(R.drawable.add_pad);
            }
        } else {
            topBar.setLeftImage(R.mipmap.back);
            if (isFriend) {
                topBar.setRightImage(R.mipmap.message);
            } else {
                topBar.setRightImage(R.mipmap.add);
            }
        }
        topBar.setTitle(R.string.org_user_title);
        topBar.setOnLeftClickListener(this);
        topBar.setOnRightClickListener(this);
    }

    private void showUserInfo() {
        // Clears the "me" label that may remain from showing the viewer's own profile.
        avatarButton.setText("");
        if (orgUser != null) {
            nameText.setText(orgUser.getName());
            // The viewer's own profile is recognised by matching the stored Account preference
            // with the record's account. The right button is then hidden and its listener removed,
            // so no one can add or message themselves.
            if (PreferenceUtils.getString(getHostActivity(), "Account").equals(orgUser.getAccount())) {
                if(TextUtils.isEmpty(orgUser.getAvatarId())){
                    Drawable picture = getResources().getDrawable(R.drawable.name_icon_me);
                    avatarButton.setBackgroundDrawable(picture);
                    avatarButton.setText(R.string.me);
                } else {
                     loadAvatar(avatarButton, orgUser.getAvatarId());
                }
                topBar.setRightInVisible();
                topBar.setOnRightClickListener(null);
            } else {
                loadAvatar(avatarButton,orgUser.getAvatarId());
                // For other users the button and listener are restored, undoing an earlier
                // own-profile state.
                topBar.setRightVisible();
                topBar.setOnRightClickListener(this);
            }
            // Each detail is written only when non-empty, so an empty value leaves the view's
            // current text; onClick treats the no_setting string as no value.
            String department = orgUser.getOuName();
            if (!TextUtils.isEmpty(department)) {
                departmentText.setText(department);
            }
            String sex = orgUser.getGender();
            if (!TextUtils.isEmpty(sex)) {
                sexText.setText(sex);
            }
            String mobilePhone = orgUser.getMobilephone();
            if (!TextUtils.isEmpty(mobilePhone)) {
                mobileText.setText(mobilePhone);
            }
            String officePhone = orgUser.getOfficephone();
            if (!TextUtils.isEmpty(officePhone)) {
                officeText.setText(officePhone);
            }
            String emailAddress = orgUser.getEmail();
            if (!TextUtils.isEmpty(emailAddress)) {
                emailText.setText(emailAddress);
            }
        }
    }


    /**
     * Scans AvatarImage for a value equal to the avatar id; no match, including a null id, keeps
     * default_image. The bitmap is wrapped in a RoundedDrawable with a 5 dp corner radius
     * converted to pixels (about 10 px at density 2.0) and no margin.
     */
    public void loadAvatar(Button avatarButton, String avatar) {
        int photoId = R.mipmap.default_image;
        for (AvatarImage avatarImage : AvatarImage.values()) {
            if (avatarImage.getValue().equals(avatar)) {
                photoId = avatarImage.getKey();
                break;
            }
        }
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), photoId);
        RoundedBitmapDisplayer.RoundedDrawable headerIcon = new RoundedBitmapDisplayer.RoundedDrawable(bitmap,
                DensityUtils.dip2px(getHostActivity(), 5.0F), 0);
        avatarButton.setBackgroundDrawable(headerIcon);
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The spinner is hidden before the switch, so every message code clears it.
            topBar.setLoadingVisible(false);
            switch (msg.what) {
                case 110:

                    // The reply replaces orgUser as a whole, so later clicks use the server's
                    // data.
                    orgUser = (UserInfo) msg.obj;
                    showUserInfo();
                    break;
                case -5:
                    getBaseActivity().dialogManager.showAlert(getHostActivity(), getString(R.string.get_user_info_failure), null);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles ACTION_MESSAGE_DETELE broadcasts, on tablets only. With a sessionId, the chat pane
     * becomes EmptyFragment when that id starts with the shown user's IM login id (for example
     * "u1@pxh" with login id "u1") and this profile was opened from chat. Without one, an isClear
     * extra clears the pane when the parent is a MessageFragment.
     */
    BroadcastReceiver sessionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("sessionId")) {
                String sessionId = intent.getStringExtra("sessionId");
                if (sessionId != null && orgUser != null && sessionId.startsWith(orgUser.getImLoginId()) && getBaseActivity().application.isPad && sourceTag == 3) {
                    ((BaseFragment) getParentFragment()).switchFragment(R.id.fl_message_content, EmptyFragment.class, null);
                }
            } else if (intent.hasExtra("isClear") && getBaseActivity().application.isPad && getParentFragment() instanceof MessageFragment) {
                ((BaseFragment) getParentFragment()).switchFragment(R.id.fl_message_content, EmptyFragment.class, null);
            }
        }
    };

    /**
     * Copied from the displayed text when a confirm dialog opens, so onConfirm acts on the value
     * the user was asked about.
     */
    private String phoneNumber = "";
    private String email = "";

    @Override
    public void onDestroy() {
        // Cancelling stops the pending request from calling handler after the fragment is gone.
        if (pendingRequest != null) {
            dataService.cancelRequest(pendingRequest);
        }
        getBaseActivity().unregisterReceiver(sessionReceiver);
        unbindXmppService();
        super.onDestroy();
    }

    /**
     * 拨打电话或者发送邮件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Each icon reads its value back from the TextView rather than from orgUser, and does
        // nothing for empty text or the no_setting string.
        switch (v.getId()) {
            case R.id.call_mobile_phone: {
                if (orgUser != null) {
                    phoneNumber = mobileText.getText().toString().trim();
                    if (!TextUtils.isEmpty(phoneNumber) && !phoneNumber.equals(getString(R.string.no_setting))) {
                        pendingAction = PendingAction.CALL_PHONE;
                        getBaseActivity().dialogManager.showConfirm(getHostActivity(), "确定要拨打电话 " + phoneNumber + " 吗？", this);
                    }
                }
                break;
            }
            case R.id.call_office_phone: {
                if (orgUser != null) {
                    phoneNumber = officeText.getText().toString().trim();
                    if (!TextUtils.isEmpty(phoneNumber) && !phoneNumber.equals(getString(R.string.no_setting))) {
                        // Both phone icons use CALL_PHONE; only the phoneNumber captured above
                        // tells them apart.
                        pendingAction = PendingAction.CALL_PHONE;
                        getBaseActivity().dialogManager.showConfirm(getHostActivity(), "确定要拨打电话 " + phoneNumber + " 吗？", this);
                    }
                }
                break;
            }
            case R.id.send_email: {
                if (orgUser != null) {
                    email = emailText.getText().toString().trim();
                    if (!TextUtils.isEmpty(email) && !email.equals(getString(R.string.no_setting))) {
                         pendingAction = PendingAction.SEND_EMAIL;
                        getBaseActivity().dialogManager.showConfirm(getHostActivity(), "确定要发送邮件吗？", this);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Nothing to undo: pendingAction and the captured values stay until the next dialog overwrites
     * them.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onConfirm() {
        if (pendingAction == PendingAction.CALL_PHONE) {
            IntentHelper.callPhone(getHostActivity(), phoneNumber);
        } else if (pendingAction == PendingAction.SEND_EMAIL) {
            IntentHelper.sendEmail(getHostActivity(), email);
        } else if (pendingAction == PendingAction.SEND_SUBSCRIBE) {
            // Needs an authenticated XMPP connection. Otherwise a failure alert is shown, and if
            // f.qx().ac(...) returns true, authPending is set and XXService is either sent the
            // reconnect broadcast (when already running) or started.
            if (xxService != null && xxService.isAuthenticated()) {
                String username = orgUser.getImLoginId() + "@pxh";
                // accept_all adds the contact straight into a roster group named after the user;
                // manual sends a request through addFriend. Under any other mode no call is made,
                // yet the toast and the local record below still happen.
                if (XmppConfig.subscriptionMode == Roster.SubscriptionMode.accept_all) {
                    xxService.createGroup(username, orgUser.getName(), new String[]{"我的好友"});
                } else if (XmppConfig.subscriptionMode == Roster.SubscriptionMode.manual) {
                    xxService.addFriend(username);
                }
                ToastUtil.show("请求已发送");

                // Stores a local SEND_SUBSCRIBE_USER message, already marked read, from the stored
                // account to the target; exists() keeps a second record for the same sender,
                // target and empty group from being added.
                String sendUser = PreferenceUtils.getString(getHostActivity(), "account");
                String msg = getString(R.string.is_send_add_user_request, orgUser.getName());
                ChatMessage2 chatMessage = new ChatMessage2(sendUser, username, "",
                        msg, ChatMessage2.MessageType.SEND_SUBSCRIBE_USER.ordinal(), ChatMessage2.ReadState.IS_READ.ordinal(),
                        System.currentTimeMillis());

                if (!messageDao.exists(sendUser, username, "")) {
                    messageDao.insert(chatMessage);
                }
            } else {
                getBaseActivity().dialogManager.showAlert(getHostActivity(), "请求发送失败", null);
                if (f.qx().ac(getHostActivity())) {
                    authPending = true;
                    AppManager appManager = AppManager.getInstance(getHostActivity());
                    if (appManager.isServiceRunning(XXService.class.getCanonicalName())) {
                        getHostActivity().sendBroadcast(new Intent("cn.com.galnevan.AppHall2016.RECONNECT_ALARM"));
                    } else {
                        getHostActivity().startService(new Intent(getHostActivity(), XXService.class));
                    }
                }
            }
        }
    }


    @Override
    public void onLeftClick() {
        // Leaving cancels the profile request so its reply no longer reaches handler.
        if (pendingRequest != null) {
            dataService.cancelRequest(pendingRequest);
        }

        // Tablets return the parent pane to the screen that opened this profile; phones go back.
        if (getBaseActivity().application.isPad) {
            openTargetFragment(null);
        } else {
            getBaseActivity().goBack();
        }
    }

    @Override
    public void onRightClick() {
        // Friends get a chat: on tablets ChattingFragment replaces the parent's message or
        // contacts pane, and on phones ChattingAct starts with CLEAR_TOP and a slide animation.
        // Non-friends get a friend-request confirm unless their IM account is empty or the literal
        // text "null", which shows the add_no_register_user alert instead.
        if (orgUser != null) {
            String sessionId = orgUser.getImLoginId() + "@pxh";
            String username = orgUser.getName();


            if (friendManager.isFriend(sessionId)) {
                if (getBaseActivity().application.isPad) {
                    Intent intent = new Intent();
                    intent.putExtra("sessionId", sessionId);
                    intent.putExtra("username", username);
                    if (getParentFragment() instanceof MessageFragment) {
                        ((MessageFragment) getParentFragment()).switchFragment(R.id.fl_message_content, ChattingFragment.class, intent);
                    } else if (getParentFragment() instanceof ContactsFragment) {
                        ((ContactsFragment) getParentFragment()).switchFragment(R.id.fl_contacts_content, ChattingFragment.class, intent);
                    }

                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("sessionId", sessionId);
                    bundle.putString("username", username);
                    // 带参跳转
                    Intent intent = new Intent(getHostActivity(), ChattingAct.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getHostActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
            } else {
                if (TextUtils.isEmpty(orgUser.getImAccount()) || orgUser.getImAccount().equalsIgnoreCase("null")) {
                    getBaseActivity().dialogManager.showAlert(getHostActivity(), getString(R.string.add_no_register_user), null);
                } else {
                    pendingAction = PendingAction.SEND_SUBSCRIBE;
                    getBaseActivity().dialogManager.showConfirm(getHostActivity(), getString(R.string.apply_add_user, username), this);
                    // The back key and outside touches do not close the request dialog.
                    getBaseActivity().dialogManager.dialog.setCancelable(false);
                    getBaseActivity().dialogManager.dialog.setCanceledOnTouchOutside(false);
                }
            }
        }
    }

    /**
     * Maps sourceTag to a pane: 1 GroupInfoFragment, 2 GroupMembersFragment, 3 ChattingFragment, 4
     * OrgFragment, and anything else, including -1, EmptyFragment. The container follows the
     * parent's type, and stays 0 when the parent is neither MessageFragment nor ContactsFragment.
     */
    private void openTargetFragment(Intent intent) {

        Class fragment = null;
        switch (sourceTag) {
            case 1: {
                fragment = GroupInfoFragment.class;
                break;
            }
            case 2: {
                fragment = GroupMembersFragment.class;
                break;
            }
            case 3: {
                fragment = ChattingFragment.class;
                break;
            }
            case 4: {
                fragment = OrgFragment.class;
                break;
            }
            default: {
                fragment = EmptyFragment.class;
                break;
            }
        }
        int containerId = 0;
        if (getParentFragment() instanceof MessageFragment) {
            containerId = R.id.fl_message_content;
        } else if (getParentFragment() instanceof ContactsFragment) {
            containerId = R.id.fl_contacts_content;
        }

        ((BaseFragment) getParentFragment()).switchFragment(containerId, fragment, intent);
    }
}
