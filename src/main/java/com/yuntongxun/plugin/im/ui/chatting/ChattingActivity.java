/*
 * Hosts the chat screen. onCreate reads the recipients id and the file-transfer flag from the
 * intent extras, finishes at once when the extras or recipients are missing, and attaches one
 * ChattingFragment that gets the same extras as arguments. The fragment calls back through
 * OnChattingAttachListener to get the attachment panel items and to report panel clicks. Both
 * paths filter IMPluginManager.panelList by panel type, using isPeerChat() and isFileTransfer.
 * Panel actions that need contacts start a picker with request code 26, and onActivityResult sends
 * its result to the listener named in the returned extra. Key events and permission results are
 * forwarded to the fragment.
 */
package com.yuntongxun.plugin.im.ui.chatting;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.SwipTranslucentMethodUtils;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.ui.AbsRongXinActivity;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.common.RedPacketUtil;
import com.yuntongxun.plugin.im.manager.IMPanel;
import com.yuntongxun.plugin.im.manager.IMPluginManager;
import com.yuntongxun.plugin.im.manager.OnIMPanelClickListener;
import com.yuntongxun.plugin.im.ui.chatting.fragment.ChattingFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChattingActivity extends AbsRongXinActivity implements ChattingFragment.OnChattingAttachListener {

    private static final String TAG = "RongXin.ChattingActivity";
    /**
     * Found or created once in onCreate. It stays null when onCreate finished early, which is why
     * key and permission forwarding check it first.
     */
    private ChattingFragment mChattingFragment;
    private String mRecipients;
    /**
     * Read from the is_file_transfer extra, defaulting to false. It is used only in
     * getOnIMPanelClickListener, and only when isPeerChat() is false, to select FILE_TRANSFER
     * panels.
     */
    private boolean isFileTransfer = false;
    /**
     * Holds the most recently created instance. Every onCreate overwrites it, including runs that
     * finish early for missing extras. It is cleared when that instance is destroyed.
     */
    public static ChattingActivity activity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long start = System.currentTimeMillis();
        SwipTranslucentMethodUtils.convertActivityFromTranslucent(this);
        setContentView(R.layout.chattingui_activity_container);

        getWindow().setFormat(PixelFormat.TRANSPARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        activity = this;


        Bundle bundle = getIntent().getExtras();

        if (bundle == null) {
            LogUtil.e(TAG, "bundle is null !!");
            finish();
            return;
        } else {
            mRecipients = bundle.getString("recipients");
            isFileTransfer = bundle.getBoolean("is_file_transfer", false);
        }

        if (mRecipients == null) {
            finish();
            LogUtil.e(TAG, "recipients is null !!");
            return;
        }
        LogUtil.d(TAG, "begin chatting recipients:" + mRecipients);

        // After the activity is recreated, the fragment manager restores the fragment into
        // ccp_root_view, so the existing one is reused instead of a second one being added.
        if (mChattingFragment == null) {
            mChattingFragment = (ChattingFragment) getSupportFragmentManager().findFragmentById(R.id.ccp_root_view);
        }

        if (mChattingFragment == null) {
            mChattingFragment = new ChattingFragment();

            // set true if enter chatting ui from here
            bundle.putBoolean("from_chatting_activity", true);
            mChattingFragment.setArguments(bundle);

            // commit() is asynchronous, so the fragment attaches after onCreate returns.
            getSupportFragmentManager().beginTransaction().add(R.id.ccp_root_view, mChattingFragment).commit();
        }

        LogUtil.d(TAG, "[ChanTest] time " + (System.currentTimeMillis() - start));
    }

    @Override
    protected void onDestroy() {
        // The static is cleared only if it still points here, because a newer instance may already
        // have replaced it in its own onCreate and must not be nulled when this older one is
        // destroyed.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtil.d(TAG, "chatting ui dispatch key event :" + event);
        // Returns true when the fragment exists and its onKeyDown consumes the key; otherwise the
        // activity's default dispatch handles it. onKeyDown receives every dispatched event, both
        // down and up.
        return !(mChattingFragment == null || !mChattingFragment.onKeyDown(event.getKeyCode(), event)) || super.dispatchKeyEvent(event);
    }

    /**
     * Computed from the recipients id by BackwardSupportUtil. When it is true, panels typed BOTH
     * or GROUPCHAT apply.
     */
    public boolean isPeerChat() {
        return BackwardSupportUtil.isPeerChat(mRecipients);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles the result of the contact picker started in onPanelItemClick. The panel name
        // travels through the picker as panel_event_name, so the same listener can be found again
        // and given the selected ids instead of mRecipients. A name with no match drops the
        // result.
        if (requestCode == 26 && data != null) {
            String[] strings = data.getStringArrayExtra("Select_Contact");
            String panelEventName = data.getStringExtra("panel_event_name");
            OnIMPanelClickListener listener = getOnIMPanelClickListener(panelEventName);
            if (listener == null) return;
            listener.onIMPanelClick(this, strings);
        }

        // Red packet and transfer results go to RedPacketUtil, with the current recipients as the
        // target conversation.
        if (requestCode == RedPacketUtil.REQUEST_CODE_SEND_MONEY) {
            RedPacketUtil.handleSendRedPacketMessage(this, data, mRecipients);
            return;
        }

        if (requestCode == RedPacketUtil.REQUEST_CODE_SEND_TRANSFER) {
            RedPacketUtil.handleSendTransferMessage(this, data, mRecipients);
        }
    }

    @Override
    public boolean onPanelItemClick(int sectionId, int itemId, String text) {
        // Panels are matched by their displayed text, so a plugin panel's name must equal the item
        // text the fragment reports. Every path returns false.
        OnIMPanelClickListener listener = getOnIMPanelClickListener(text);
        if (listener == null) return false;

        // In a peer chat whose listener asks for contact selection, the app_panel_wbss item opens
        // MultiTalkSelectContactUI capped at the listener's own limit. The selection returns
        // through onActivityResult with request code 26.
        if (isPeerChat() && listener.onPanelSelectContacts(this)) {
            if (getString(R.string.app_panel_wbss).equals(text)) {
                Intent intent = new Intent();
                intent.setClassName(RongXinApplicationContext.getContext(), "com.yuntongxun.rongxin.lite.ui.contact.MultiTalkSelectContactUI");
                intent.putExtra("multi_group_id", mRecipients);
                intent.putExtra("panel_event_name", text);
                intent.putExtra("multi_count_limit", listener.onPanelSelectLimit());
                startActivityForResult(intent, 26);
                return false;
            }
        }

        if (isPeerChat() && listener.onPanelSelectContacts(this)) {
            if (getString(R.string.app_talk_room).equals(text) || getString(R.string.app_vedio_meeting).equals(text)) {
                // Member count of the group stored under mRecipients.
                int groupIndex = DBECGroupTools.getInstance().getECGroup(mRecipients).getCount();

                Intent intent = new Intent();
                intent.setClassName(RongXinApplicationContext.getContext(), "com.yuntongxun.rongxin.lite.ui.contact.MultiTalkSelectContactUI");
                intent.putExtra("multi_group_id", mRecipients);
                intent.putExtra("panel_event_name", text);
                int limit;
                // Groups with fewer than 8 members cap the selection at count minus 1; for
                // example, 5 members allow 4. From 8 members up, the cap is the listener's limit
                // minus 1; for example, a limit of 9 gives 8.
                if (groupIndex < 8) {
                    limit = groupIndex - 1;
                } else {
                    limit = listener.onPanelSelectLimit() - 1;
                }
                intent.putExtra("multi_count_limit", limit);
                startActivityForResult(intent, 26);
                return false;
            }
        }
        // Every case not handled above, including any chat where isPeerChat() is false, passes the
        // current recipients straight to the listener.
        listener.onIMPanelClick(this, mRecipients);
        return false;
    }

    /**
     * Returns the first panel, in list order, whose name matches and whose type fits the chat:
     * BOTH or GROUPCHAT when isPeerChat(), only FILE_TRANSFER in a file-transfer chat, otherwise
     * BOTH or SINGLECHAT. Returns null when the list is missing or nothing matches, and callers
     * then do nothing.
     */
    OnIMPanelClickListener getOnIMPanelClickListener(String panelName) {
        if (IMPluginManager.panelList == null) return null;
        List<IMPanel> panelList = IMPluginManager.panelList;
        for (IMPanel panel : panelList) {
            boolean flag = isPeerChat();
            if (flag) {
                if (panel.getPannelName().equals(panelName)
                        && (panel.getPanelType() == IMPanel.PANELTYPE.BOTH || panel.getPanelType() == IMPanel.PANELTYPE.GROUPCHAT)) {
                    return panel.getOnimPannelClicklistener();
                }
            } else {
                if (isFileTransfer) {
                    if (panel.getPannelName().equals(panelName) && panel.getPanelType() == IMPanel.PANELTYPE.FILE_TRANSFER) {
                        return panel.getOnimPannelClicklistener();
                    }
                } else {
                    if (panel.getPannelName().equals(panelName)
                            && (panel.getPanelType() == IMPanel.PANELTYPE.BOTH || panel.getPanelType() == IMPanel.PANELTYPE.SINGLECHAT)) {
                        return panel.getOnimPannelClicklistener();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds the attachment panel: built-in items first, then plugin panels whose type fits the
     * chat. A panel's index is an insert position in the list as it has grown so far, and 0 or any
     * index at or past the current size appends. Example: a peer chat starts with 5 built-ins, a
     * panel with index 2 lands at position 2 and pushes file to 3, and a panel with index 9 is
     * appended.
     */
    @Override
    public List<AppPanelControl.Item> onGetPanelValue(boolean robot) {
        List<AppPanelControl.Item> list = new ArrayList<>();
        boolean flag = isPeerChat();
        if (flag) {
            Collections.addAll(list,
                    new AppPanelControl.Item(R.string.app_panel_pic),
                    new AppPanelControl.Item(R.string.app_panel_photo),
                    new AppPanelControl.Item(R.string.app_panel_file),
                    new AppPanelControl.Item(R.string.app_panel_location),
                    new AppPanelControl.Item(R.string.app_panel_richtext));

            for (IMPanel panel : IMPluginManager.panelList) {
                if (panel.getPanelType() == IMPanel.PANELTYPE.BOTH || panel.getPanelType() == IMPanel.PANELTYPE.GROUPCHAT) {
                    AppPanelControl.Item item = new AppPanelControl.Item(panel.getPannelName(), panel.getPannelIcon());
                    if (panel.getIndex() == 0 || panel.getIndex() >= list.size()) {
                        list.add(item);
                    } else {
                        list.add(panel.getIndex(), item);
                    }
                }
            }
        } else {
            // A robot chat, or a chat whose recipients equal the user id from AppMgr, gets only
            // picture, photo and file plus the FILE_TRANSFER panels. This branch does not read
            // isFileTransfer.
            if (robot || (!robot && (AppMgr.getUserId().equals(mRecipients)))) {
                Collections.addAll(list,
                        new AppPanelControl.Item(R.string.app_panel_pic),
                        new AppPanelControl.Item(R.string.app_panel_photo),
                        new AppPanelControl.Item(R.string.app_panel_file));
                for (IMPanel panel : IMPluginManager.panelList) {
                    if (panel.getPanelType() == IMPanel.PANELTYPE.FILE_TRANSFER) {
                        AppPanelControl.Item item = new AppPanelControl.Item(panel.getPannelName(), panel.getPannelIcon());
                        if (panel.getIndex() == 0 || panel.getIndex() >= list.size()) {
                            list.add(item);
                        } else {
                            list.add(panel.getIndex(), item);
                        }
                    }
                }
            } else {
                // All other chats add location, burnmsg and richtext to the built-ins and take
                // panels typed BOTH or SINGLECHAT.
                Collections.addAll(list,
                        new AppPanelControl.Item(R.string.app_panel_pic),
                        new AppPanelControl.Item(R.string.app_panel_photo),
                        new AppPanelControl.Item(R.string.app_panel_file),
                        new AppPanelControl.Item(R.string.app_panel_location),
                        new AppPanelControl.Item(R.string.app_panel_burnmsg),
                        new AppPanelControl.Item(R.string.app_panel_richtext));

                for (IMPanel panel : IMPluginManager.panelList) {
                    if (panel.getPanelType() == IMPanel.PANELTYPE.BOTH || panel.getPanelType() == IMPanel.PANELTYPE.SINGLECHAT) {
                        AppPanelControl.Item item = new AppPanelControl.Item(panel.getPannelName(), panel.getPannelIcon());
                        if (panel.getIndex() == 0 || panel.getIndex() >= list.size()) {
                            list.add(item);
                        } else {
                            list.add(panel.getIndex(), item);
                        }
                    }
                }
            }

        }
        LogUtil.d(TAG, "[onGetPanelValue] listSize " + list.size());
        return list;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Null when onCreate ended early. The fragment receives the result only after the
        // activity's own handling.
        if (mChattingFragment != null) {
            mChattingFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


}
