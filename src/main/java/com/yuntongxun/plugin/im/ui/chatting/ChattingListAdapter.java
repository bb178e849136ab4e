/*
 * Feeds a chat screen's list with the messages of one conversation, read from the local message
 * database through a cursor, and draws each row with a renderer taken from a table keyed by
 * numeric row type. The constructor fills that table and the click, long-click and preview
 * handlers. getView then picks a renderer from each message's type and direction, and draws the
 * time header, the selection state and the history marker. It also remembers the holder by message
 * id so that transfer progress can reach it later. notifyChange reloads the cursor in one of two
 * modes: the newest N messages counted from the end, or, once getMessageCount has located a
 * message, a creation-time window that can grow upward or downward. onResume registers the adapter
 * as a database observer and onPause removes it.
 */
package com.yuntongxun.plugin.im.ui.chatting;

import android.content.res.ColorStateList;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.utils.LaunchTimer;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.MediaPlayTools;
import com.yuntongxun.plugin.common.common.utils.RongXinTimeUtils;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.common.ui.base.RXDialogMgr;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXConversation;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXConversationDao;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroupMember;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXConversationTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXGroupMemberTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.common.base.ViewPreviewHelper;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;
import com.yuntongxun.plugin.im.ui.CCPListAdapter;
import com.yuntongxun.plugin.im.ui.chatting.fragment.ChattingFragment;
import com.yuntongxun.plugin.im.ui.chatting.helper.IMChattingHelper;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.plugin.im.ui.chatting.model.ApproveRxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.ApproveTxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.BaseChattingRow;
import com.yuntongxun.plugin.im.ui.chatting.model.BurnImageRxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.BurnImageTxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.BurnTextRxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.BurnTextTxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.BurnVoiceRxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.BurnVoiceTxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.CardRxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.CardTxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.ChattingRowType;
import com.yuntongxun.plugin.im.ui.chatting.model.ChattingSystemRow;
import com.yuntongxun.plugin.im.ui.chatting.model.DescriptionRxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.DescriptionTxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.DescriptionUrlRxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.DescriptionUrlTxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.EmojiRxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.EmojiTxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.FileRxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.FileTxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.GroupVoteRxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.GroupVoteTxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.IChattingRow;
import com.yuntongxun.plugin.im.ui.chatting.model.ImageRxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.ImageTxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.LiveApplyRow;
import com.yuntongxun.plugin.im.ui.chatting.model.LocationRxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.LocationTxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.MultiMessageRxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.MultiMessageTxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.RichImageRxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.RichImageTxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.ShareRxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.ShareTxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.SightVideoRxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.SightVideoTxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.TransferRxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.TransferTxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.VoIPVideoCallRxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.VoIPVideoCallTxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.VoiceRxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.VoiceTxRow;
import com.yuntongxun.plugin.im.ui.group.model.GroupMemberService;
import com.yuntongxun.plugin.im.ui.redpacket.RedPacketAckRxRow;
import com.yuntongxun.plugin.im.ui.redpacket.RedPacketAckTxRow;
import com.yuntongxun.plugin.im.ui.redpacket.RedPacketRxRow;
import com.yuntongxun.plugin.im.ui.redpacket.RedPacketTxRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.greenrobot.greendao.query.WhereCondition;

/**
 * Items are RXMessage objects built from cursor rows by getItem(RXMessage, Cursor). The two
 * loading modes share the fields below, and mTotalChange chooses between them: false means count
 * mode and true means time-window mode.
 */
public class ChattingListAdapter extends CCPListAdapter<RXMessage> {

    private static final String TAG = "RongXin.ChattingListAdapter";
    /**
     * Local id of the conversation row, resolved by setUsername from the conversation table.
     * initCursor loads an empty cursor while it is negative, and notifyChanged ignores values of
     * zero or less.
     */
    private long mThread = -1;
    private boolean mShowGroupMemberDisplayName;
    private String mNickName;
    private String mUsername;
    /**
     * False between onPause and onResume. While it is false, notifyChanged drops reload requests.
     */
    private boolean resumeState;
    /**
     * Number of newest messages loaded first in count mode. It is 18 unless setDefaultLoadCount
     * changes it, and getMessageCount also uses it as the minimum window size.
     */
    private int mDefaultLoadCount;
    public View.OnClickListener mSelectClickListener;
    /**
     * Message ids that get a time header whatever the gap to the previous row. checkTimeShower
     * adds to it and onDestroy drops it.
     */
    private ArrayList<String> mShowTimePosition;
    /**
     * Each Temp field keeps the real handler, so enableClickListener can restore the active fields
     * after setChoiceModel has nulled them.
     */
    protected View.OnCreateContextMenuListener mOnCreateContextMenuListenerTemp;
    protected View.OnCreateContextMenuListener mOnCreateContextMenuListener;
    protected View.OnClickListener mOnClickListener;
    protected View.OnLongClickListener mOnLongClickListener;
    protected View.OnLongClickListener mOnLongClickListenerTemp;
    protected View.OnClickListener mOnClickListenerTemp;
    private ViewPreviewHelper mPreviewHelper;
    private ViewPreviewHelper mPreviewHelperTemp;
    /**
     * Local row ids (getId, not the message id) chosen in select mode. Being a TreeSet, it stays
     * sorted and holds each id once; handleSelect keeps it at 30 or fewer.
     */
    TreeSet<Long> mSelect;
    /**
     * Index 0 colours the time header text and index 1 colours sender names.
     */
    private ColorStateList[] mChatNameColor;
    private int mVerticalPadding;
    private int mHorizontalPadding;
    /**
     * Count mode: number of oldest messages not loaded, so the cursor limit is totalCount minus
     * fromCount. -1 means not yet computed, and notifyChange then derives it from
     * mDefaultLoadCount.
     */
    public int fromCount = -1;
    private int totalCount;
    /**
     * Window mode: creation-time bounds of the loaded rows. mLastCreateTime is the newest creation
     * time in the thread as last read from the database.
     */
    private long mTopCreateTime, mBottomCreateTime, mLastCreateTime;
    /**
     * Rows gained at the top or bottom by the last window extension. initSize returns topInc while
     * in window mode.
     */
    private int topInc, bottomInc;
    /**
     * mTotalChange is set by getMessageCount and cleared only by onDestroy. The two load-more
     * flags are consumed and reset by the next window-mode notifyChange.
     */
    private boolean topLoadMore, downLoadMore, mTotalChange;
    /**
     * Message id whose row shows the history marker, set by markHistoryPosition. Only one row can
     * carry it at a time.
     */
    private String mHistoryMarkMsgId;
    /**
     * True until the first reload is reported. That first report goes to onMsgInit and every later
     * one goes to onMsgChange.
     */
    private boolean located;
    /**
     * Scratch message, overwritten by cursor reads in notifyChange and by the last-item check in
     * isValiadChangeState.
     */
    private RXMessage mRXMessage;
    private ChattingFragment mChattingFragment;
    private OnChattingMsgListener mOnChattingMsgListener;
    private boolean mSelectMode = false;
    /**
     * One renderer instance per row id. All rows of that type share it, so renderers must keep
     * per-row state in the holder.
     */
    private HashMap<Integer, IChattingRow> mRowItems = new HashMap<>();
    /**
     * Holder last bound for each message id, replaced whenever that message is bound again. The
     * notifyData methods use it to push progress to a visible row without rebinding.
     */
    private HashMap<String, BaseHolder> mMessageRow;
    /**
     * While true, isValiadChangeState refuses reloads, so incoming data does not move the list.
     */
    private boolean isForbidNotify = false;
    /**
     * Set by isValiadChangeState once a change for this talker, or with no talker, is seen, and
     * cleared when notifyChange starts. A forbidden notification therefore leaves it true until
     * the next reload.
     */
    private boolean isReceviceMessage = false;

    /**
     * The flag is passed to every row bind and to the count-mode cursor query, so it should be set
     * before the first reload.
     */
    public void setShowGroupMemberDisplayName(boolean mShowGroupMemberDisplayName) {
        this.mShowGroupMemberDisplayName = mShowGroupMemberDisplayName;
    }


    /**
     * The fragment must already be attached, because its activity supplies the context used for
     * resources. The row table is filled before any listener is built, and each active listener
     * and its Temp copy start as the same object.
     */
    public ChattingListAdapter(ChattingFragment chattingFragment,
                               String username,
                               long thread,
                               View.OnCreateContextMenuListener menuListener,
                               OnChattingMsgListener onChattingMsgListener) {
        super(chattingFragment.getActivity(), new RXMessage());
        this.mMessageRow = new HashMap<String, BaseHolder>();
        // Cleared here and then overwritten by the thread argument below.
        this.mThread = -1L;
        this.mShowGroupMemberDisplayName = false;
        this.resumeState = true;
        this.mHistoryMarkMsgId = null;
        this.mDefaultLoadCount = 18;
        this.located = true;
        this.mChattingFragment = chattingFragment;
        this.mContext = chattingFragment.getActivity();
        this.mUsername = username;
        this.mThread = thread;
        this.mShowTimePosition = new ArrayList<>();
        initRowItem();
        this.mSelect = new TreeSet<>();
        this.fromCount = -1;
        this.mOnCreateContextMenuListener = this.mOnCreateContextMenuListenerTemp = menuListener;
        // The long-click handler is given the context menu listener, so long presses can open the
        // row menu.
        this.mOnLongClickListener = this.mOnLongClickListenerTemp = new ChattingListLongClickListener(mChattingFragment, this.mOnCreateContextMenuListener);
        this.mOnClickListener = this.mOnClickListenerTemp = new ChattingListClickListener<ChattingFragment>(this.mChattingFragment, null);
        this.mPreviewHelper = this.mPreviewHelperTemp = new ViewPreviewHelper(this.mChattingFragment);
        this.mVerticalPadding = this.mContext.getResources().getDimensionPixelSize(R.dimen.SmallestPadding);
        this.mHorizontalPadding = this.mContext.getResources().getDimensionPixelSize(R.dimen.LittlePadding);
        this.mChatNameColor = new ColorStateList[]{
                this.mContext.getResources().getColorStateList(R.color.white),
                this.mContext.getResources().getColorStateList(R.color.chatroom_user_displayname_color)};
        this.mOnChattingMsgListener = onChattingMsgListener;
        // Runs last because it needs mUsername and the fragment, both assigned above.
        this.setNickName();
    }

    /**
     * Only for peer chats off the RongXin platform. It looks up a member record by mUsername and
     * the current user id. When that record's display name is empty or just repeats its account, a
     * nick name is built from the account, stored on the record and saved through
     * GroupMemberService. mNickName keeps the value read before that update.
     */
    private void setNickName() {
        if (this.mChattingFragment.isPeerChat()) {
            RXGroupMember groupMember = DBRXGroupMemberTools.getInstance().queryECGroupMemberByAccount(this.mUsername, AppMgr.getUserId());
            if (!RXConfig.isRongXinPlatform() && null != groupMember) {
                this.mNickName = groupMember.getDisplayName();
                if (BackwardSupportUtil.isNullOrNil(this.mNickName) || this.mNickName.equals(groupMember.getVoipAccount())) {
                    String nick = IMPluginHelper.initNickName(RongXinApplicationContext.getContext(), groupMember.getVoipAccount());
                    groupMember.setDisplayName(nick);
                    GroupMemberService.modifyGroupMemberCard(groupMember.getBelong(), RXGroupMember.toECGroupMember(groupMember), false);
                }
            }
        }
    }

    /**
     * Each renderer is built with the same int it is stored under. getBaseChattingRow looks
     * renderers up by ChattingRowType.getId, so these numbers must match those ids. Most types
     * come as a receive/send pair; 9 and 42 have a single renderer.
     */
    private void initRowItem() {
        int imageRX = 1;
        this.mRowItems.put(Integer.valueOf(imageRX), new ImageRxRow(imageRX));
        int imageTX = 2;
        this.mRowItems.put(Integer.valueOf(imageTX), new ImageTxRow(imageTX));
        int fileRX = 3;
        this.mRowItems.put(Integer.valueOf(fileRX), new FileRxRow(fileRX));
        int fileTX = 4;
        this.mRowItems.put(Integer.valueOf(fileTX), new FileTxRow(fileTX));
        int voiceRX = 5;
        this.mRowItems.put(Integer.valueOf(voiceRX), new VoiceRxRow(voiceRX));
        int voiceTX = 6;
        this.mRowItems.put(Integer.valueOf(voiceTX), new VoiceTxRow(voiceTX));
        int messageRX = 7;
        this.mRowItems.put(Integer.valueOf(messageRX), new DescriptionRxRow(messageRX));
        int messageTX = 8;
        this.mRowItems.put(Integer.valueOf(messageTX), new DescriptionTxRow(messageTX));
        int chattingSystemRX = 9;
        this.mRowItems.put(Integer.valueOf(chattingSystemRX), new ChattingSystemRow(chattingSystemRX));
        int locationRX = 10;
        this.mRowItems.put(Integer.valueOf(locationRX), new LocationRxRow(locationRX));
        int locationTX = 11;
        this.mRowItems.put(Integer.valueOf(locationTX), new LocationTxRow(locationTX));
        int voipVideoCallRX = 12;
        this.mRowItems.put(Integer.valueOf(voipVideoCallRX), new VoIPVideoCallRxRow(voipVideoCallRX));
        int voipVideoCallTX = 13;
        this.mRowItems.put(Integer.valueOf(voipVideoCallTX), new VoIPVideoCallTxRow(voipVideoCallTX));
        int sightVideoCallTX = 14;
        this.mRowItems.put(Integer.valueOf(sightVideoCallTX), new SightVideoTxRow(sightVideoCallTX));
        int sightVideoCallRX = 15;
        this.mRowItems.put(Integer.valueOf(sightVideoCallRX), new SightVideoRxRow(sightVideoCallRX));
        int shareTX = 16;
        this.mRowItems.put(Integer.valueOf(shareTX), new ShareTxRow(shareTX));
        int shareRX = 17;
        this.mRowItems.put(Integer.valueOf(shareRX), new ShareRxRow(shareRX));
        int emojiTX = 18;
        this.mRowItems.put(Integer.valueOf(emojiTX), new EmojiTxRow(emojiTX));
        int emojiRX = 19;
        this.mRowItems.put(Integer.valueOf(emojiRX), new EmojiRxRow(emojiRX));
        int redRX = 20;
        this.mRowItems.put(Integer.valueOf(redRX), new RedPacketRxRow(redRX));
        int redTX = 21;
        this.mRowItems.put(Integer.valueOf(redTX), new RedPacketTxRow(redTX));
        int redAckRX = 22;
        this.mRowItems.put(Integer.valueOf(redAckRX), new RedPacketAckRxRow(redAckRX));
        int redAckTX = 23;
        this.mRowItems.put(Integer.valueOf(redAckTX), new RedPacketAckTxRow(redAckTX));
        int groupVoteRX = 24;
        this.mRowItems.put(Integer.valueOf(groupVoteRX), new GroupVoteRxRow(groupVoteRX));
        int groupVoteTX = 25;
        this.mRowItems.put(Integer.valueOf(groupVoteTX), new GroupVoteTxRow(groupVoteTX));
        int richimageRX = 26;
        this.mRowItems.put(Integer.valueOf(richimageRX), new RichImageRxRow(richimageRX));
        int richimageTX = 27;
        this.mRowItems.put(Integer.valueOf(richimageTX), new RichImageTxRow(richimageTX));
        int cardRX = 28;
        this.mRowItems.put(Integer.valueOf(cardRX), new CardRxRow(cardRX));
        int cardTX = 29;
        this.mRowItems.put(Integer.valueOf(cardTX), new CardTxRow(cardTX));
        int whiteboardRX = 30;
        this.mRowItems.put(Integer.valueOf(whiteboardRX), new TransferRxRow(whiteboardRX));
        int whiteboardTX = 31;
        this.mRowItems.put(Integer.valueOf(whiteboardTX), new TransferTxRow(whiteboardTX));
        int approveRX = 32;
        this.mRowItems.put(Integer.valueOf(approveRX), new ApproveRxRow(approveRX));
        int approveTX = 33;
        this.mRowItems.put(Integer.valueOf(approveTX), new ApproveTxRow(approveTX));
        int mergeRX = 34;
        this.mRowItems.put(Integer.valueOf(mergeRX), new MultiMessageRxRow(mergeRX));
        int mergeTX = 35;
        this.mRowItems.put(Integer.valueOf(mergeTX), new MultiMessageTxRow(mergeTX));
        int burnTextRX = 36;
        this.mRowItems.put(Integer.valueOf(burnTextRX), new BurnTextRxRow(burnTextRX));
        int burnTextTX = 37;
        this.mRowItems.put(Integer.valueOf(burnTextTX), new BurnTextTxRow(burnTextTX));
        int burnVoiceRX = 38;
        this.mRowItems.put(Integer.valueOf(burnVoiceRX), new BurnVoiceRxRow(burnVoiceRX));
        int burnVoiceTX = 39;
        this.mRowItems.put(Integer.valueOf(burnVoiceTX), new BurnVoiceTxRow(burnVoiceTX));
        int burnImageRX = 40;
        this.mRowItems.put(Integer.valueOf(burnImageRX), new BurnImageRxRow(burnImageRX));
        int burnImageTX = 41;
        this.mRowItems.put(Integer.valueOf(burnImageTX), new BurnImageTxRow(burnImageTX));
        int liveApply = 42;
        this.mRowItems.put(Integer.valueOf(liveApply), new LiveApplyRow(liveApply));
        int urlTX = 43;
        this.mRowItems.put(Integer.valueOf(urlTX), new DescriptionUrlTxRow(urlTX));
        int urlRX = 44;
        this.mRowItems.put(Integer.valueOf(urlRX), new DescriptionUrlRxRow(urlRX));
    }

    /**
     * Builds one row: it resolves the row type, inflates or recycles the view through the
     * renderer, and then applies the time header, select mode, name colour, history marker and
     * burn countdown to the holder stored in the view's tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LaunchTimer.endRecord((position + "start adapter"));

        long start = System.currentTimeMillis();
        RXMessage rxMessage = getItem(position);
        // A missing item yields no view at all.
        if (rxMessage == null) {
            return null;
        }
        // Runs before the type is computed, so a text message newly tagged as a URL is already
        // rendered with the URL row.
        handlerTxtUrlMsg(rxMessage);
        boolean showTime = false;
        int messageType;
        BaseHolder holder;
        // The first row always shows the time. Any other row shows it when forced through
        // mShowTimePosition or when it is at least 180000 ms (3 minutes) after the previous row.
        // For example, with the previous row at 10:00:00, a row at 10:02:59 (179000 ms later)
        // hides the header and a row at 10:03:00 shows it.
        if (position == 0) {
            showTime = true;
        } else {
            RXMessage lastMsg = getItem(position - 1);
            if (this.mShowTimePosition.contains(rxMessage.getMsgId())) {
                showTime = true;
            }
            if (rxMessage.getMsgTime() - lastMsg.getMsgTime() >= 180000L) {
                showTime = true;
            }
        }
        // Base type from the SDK message type. An extended type from the user data replaces it.
        // Plain text without an extended type is resolved again from the user data, and when that
        // gives 14 the row is drawn as received even if it was sent.
        messageType = ChattingsRowUtils.getChattingMessageType(rxMessage.getType(), rxMessage);

        boolean isSend = rxMessage.getDirection() == ECMessage.Direction.SEND;

        UserData.messagType typeEx = rxMessage.getMessageType();
        if (typeEx != null && typeEx != UserData.messagType.None) {
            messageType = ChattingsRowUtils.getMessageExType(messageType, rxMessage.getType(), typeEx);
        } else if (rxMessage.getType() == ECMessage.Type.TXT) {
            messageType = ChattingsRowUtils.getChattingMessageType(rxMessage.getType(), rxMessage.getUserData(), rxMessage);
            if (messageType == 14) {
                isSend = false;
            }
        }
        final BaseChattingRow row = getBaseChattingRow(messageType, isSend);
        // The renderer inflates a new view or reuses convertView; either way the holder is the
        // view's tag.
        final View rowView = row.buildChatView(LayoutInflater.from(this.mContext), convertView);
        holder = (BaseHolder) rowView.getTag();

        // 绘制时间栏
        final TextView chattingTime = holder.getChattingTime();
        if (showTime) {
            chattingTime.setVisibility(View.VISIBLE);
            chattingTime.setBackgroundResource(R.drawable.chat_tips_bg);
            chattingTime.setText(RongXinTimeUtils.getChattingTime(this.mContext, rxMessage.getMsgTime()));
            chattingTime.setTextColor(this.mChatNameColor[0]);
            chattingTime.setPadding(this.mHorizontalPadding, this.mVerticalPadding, this.mHorizontalPadding, this.mVerticalPadding);
        } else {
            // Besides hiding the header, this clears the shadow and background that a recycled
            // view may carry from an earlier showTime bind.
            chattingTime.setVisibility(View.GONE);
            chattingTime.setShadowLayer(0.0F ,0.0F,0.0F,0);
            chattingTime.setBackgroundResource(0);
            chattingTime.setTextColor(this.mChatNameColor[0]);
            chattingTime.setPadding(this.mHorizontalPadding, this.mVerticalPadding, this.mHorizontalPadding, this.mVerticalPadding);
        }
        row.buildChattingBaseData(this.mChattingFragment, holder, rxMessage, position, this.mShowGroupMemberDisplayName);

        LogUtil.i(TAG, "getView ----------- end  buildChattingBaseData, ,position %d , rowType %d , elapsed time %d ",
                position, row.mRowType, System.currentTimeMillis() - start);

        // Recorded after binding, so progress callbacks reach the holder that now shows this
        // message.
        this.mMessageRow.put(rxMessage.getMsgId(), holder);

        // The checkbox reflects mSelect by local row id. The mask view is tagged with the same id,
        // so mSelectClickListener can tell which row was tapped.
        if (this.mSelectMode) {
            if (holder.getCheckBox() != null) {
                holder.getCheckBox().setChecked(this.mSelect.contains(rxMessage.getId()));
            }
            if (holder.getChattingMaskView() != null) {
                holder.getChattingMaskView().setTag(rxMessage.getId());
                holder.getChattingMaskView().setOnClickListener(this.mSelectClickListener);
            }
            holder.setEditMode(true);

        } else {
            holder.setEditMode(false);
        }

        if (holder.getChattingUser() != null && holder.getChattingUser().getVisibility() == View.VISIBLE) {
            holder.getChattingUser().setTextColor(this.mChatNameColor[1]);
            holder.getChattingUser().setShadowLayer(0.0F, 0.0F, 0.0F, 0);
        }

        //绘制结束
        if (holder.mHistoryView != null) {
            if (this.mHistoryMarkMsgId != null
                    && this.mHistoryMarkMsgId.equals(rxMessage.getMsgId())) {
                holder.mHistoryView.setVisibility(View.VISIBLE);
            } else {
                holder.mHistoryView.setVisibility(View.GONE);
            }
        }
        // Hands the message and holder to the burn-after-reading countdown on every bind.
        CountDownManager.getInstance().todoBurnMsgLog(rxMessage, holder);
        return rowView;
    }

    // Text messages that look like a URL get tagged as URL messages in their user data
    private void handlerTxtUrlMsg(RXMessage tmessage) {
        if (tmessage.getType() == ECMessage.Type.TXT) {
            // Assumes a TXT message carries a text body. Surrounding whitespace is trimmed before
            // matching.
            String content = ((ECTextMessageBody) tmessage.getBody()).getMessage().trim();
            if (!TextUtil.isEmpty(content) && checkURL(content)) {
                String messageUserData = tmessage.getUserData();
                UserData userData = UserData.getInstance();
                // When the stored user data already has an sMsgType entry, nothing is changed.
                // This stops a message from being tagged again on every bind.
                if (null != messageUserData) {
                    userData.setUserData(messageUserData);
                    if (!TextUtils.isEmpty(messageUserData) && messageUserData.contains("sMsgType")) {
                        return;
                    }
                }
                // The tag is written back to the database without notifying, so the change itself
                // does not start another reload.
                userData.appendUserData("sMsgType", "26");
                tmessage.setUserData(userData.create());
                DBECMessageTools.getInstance().update(tmessage, false);
            }
        }
    }

    public boolean checkURL(String content) {
        if (content.contains("/pn/vMsgContent/") && !content.contains("notsent")) {
            return true;
        }
        String regex = "((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)";
        return Pattern.matches(regex, content);
    }

    /**
     * Locates message topMsgId and switches to window mode, returning how many rows lie above it.
     * If its creation time is inside the current window, only that count is returned and no state
     * changes. Otherwise the window restarts at the message: the bottom is the newest message when
     * endMsg is set, or one increment below it when not. A result of 0 means the message was not
     * found or the window already held enough rows.
     */
    public int getMessageCount(long topMsgId, boolean endMsg) {
        int selection = 0;

        final RXMessage rxMessage = DBECMessageTools.getInstance().getMessage(topMsgId);
        if (rxMessage != null && rxMessage.getId()==topMsgId) {
            final long localTime = rxMessage.getCreatedTime();
            if (localTime >= this.mTopCreateTime &&
                    localTime <= this.mBottomCreateTime) {
                return DBECMessageTools.getInstance().getMsgCount(this.mThread, this.mTopCreateTime, localTime);
            }

            this.mTopCreateTime = localTime;
            this.mLastCreateTime = DBECMessageTools.getInstance().getLastMsgCreateTime(this.mThread);

            if (endMsg) {
                this.mBottomCreateTime = this.mLastCreateTime;
            } else {
                this.mBottomCreateTime = DBECMessageTools.getInstance().getDownIncCreateTime(this.mThread, localTime);
            }
            this.mTotalChange = true;

            int count = DBECMessageTools.getInstance().getMsgCount(this.mThread, this.mTopCreateTime, this.mBottomCreateTime);
            LogUtil.v(TAG, "reset position, reload count " + count);

            // A window smaller than mDefaultLoadCount is widened upward, and selection becomes the
            // count from the new top to the message. For example, if 5 rows are found while 18 are
            // wanted, older rows are added above and the list can scroll to the located message
            // instead of pinning it at the top.
            if (count < this.mDefaultLoadCount) {
                LogUtil.d(TAG, "reload count less than on scene, " +
                        "bottom not more data, try up to load more data" +
                        ", and reset selection, old top msg create time " + this.mTopCreateTime +
                        ", old selection " + selection);
                this.mTopCreateTime = DBECMessageTools.getInstance().getUpIncCreateTime(this.mThread, this.mTopCreateTime);
                //本地消息id搜索定位消息总是定位在顶部
                selection = DBECMessageTools.getInstance().getMsgCount(this.mThread, this.mTopCreateTime, localTime);
            }
            LogUtil.v("MicroMsg.ChattingListAdapter", "set local message id, id[" + topMsgId + "] top create time[" + this.mTopCreateTime + "] bottom create time[" + this.mBottomCreateTime + "] last create time[" + this.mLastCreateTime + "] selection[" + selection + "]");
        } else {
            LogUtil.w(TAG, "get msg info by id " + topMsgId + " error");
        }
        return selection;
    }

    /**
     * Takes count rows out of fromCount, clamped so fromCount never drops below zero. With fromCount
     * 40 and count 18 it returns 18 and leaves 22. With fromCount 10 it returns 10 and leaves 0, after
     * which isTop reports true. A count of zero or less returns 0 and leaves fromCount alone. In
     * time-window mode topInc is returned instead.
     */
    public final int initSize(int count) {
        if (this.mTotalChange) {
            count = this.topInc;
        } else if (count <= 0) {
            count = 0;
        } else if (this.fromCount < count) {
            count = this.fromCount;
            this.fromCount = 0;
        } else {
            this.fromCount -= count;
        }
        return count;
    }

    /**
     * Android requires every getItemViewType result to be at least 0 and less than this count.
     */
    @Override
    public int getViewTypeCount() {
        return ChattingRowType.values().length;
    }

    /**
     * Uses only the SDK type and direction. Any exception, such as a null item or a missing
     * renderer, falls back to view type 8.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            RXMessage rxMessage = getItem(position);
            int messageType = ChattingsRowUtils.getChattingMessageType(rxMessage.getType(), rxMessage);

            boolean isSend = rxMessage.getDirection() == ECMessage.Direction.SEND;
            BaseChattingRow baseChattingRow = getBaseChattingRow(messageType, isSend);
            return baseChattingRow.getChatViewType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 8;
    }

    /**
     * Builds the key "C" + rowType + "T" for sent or "R" for received; rowType 3 sent gives "C3T".
     * That key is mapped to a ChattingRowType and then to the renderer stored under its id. The
     * result is null when no enum value matches or the table lacks that id.
     */
    public BaseChattingRow getBaseChattingRow(int rowType, boolean isSend) {
        StringBuilder chatRowType = new StringBuilder();
        chatRowType.append("C");
        chatRowType.append(rowType);
        if (isSend) {
            chatRowType.append("T");
        } else {
            chatRowType.append("R");
        }
        ChattingRowType chattingRowType = ChattingRowType.fromValue(chatRowType.toString());
        if (chattingRowType == null) {
            return null;
        }
        return (BaseChattingRow) this.mRowItems.get(Integer.valueOf(chattingRowType.getId()));
    }

    public View.OnClickListener getOnClickListener() {
        return this.mOnClickListener;
    }

    public View.OnLongClickListener getOnLongClickListener() {
        return this.mOnLongClickListener;
    }

    /**
     * Stops any voice playback and clears its row position, then stops database callbacks and
     * blocks notifyChanged until onResume.
     */
    public void onPause() {
        palyPause();
        DBECMessageTools.getInstance().unregisterObserver(this);
        this.resumeState = false;
        LogUtil.i(TAG, "adapter pause");
    }

    public void palyPause(){
        MediaPlayTools.getInstance().mVoicePosition = -1;
        MediaPlayTools.getInstance().stop();
    }

    /**
     * Registers first so that no change is missed, then reloads at once. resumeState is raised
     * afterwards; that is fine because notifyChange does not check it.
     */
    public void onResume() {
        DBECMessageTools.getInstance().registerObserver(this);
        notifyChange();
        this.resumeState = true;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public ViewPreviewHelper getPreviewHelper() {
        return this.mPreviewHelper;
    }

    public void setPreviewHelper(ViewPreviewHelper helper) {
        this.mPreviewHelper = helper;
    }

    /**
     * Leaves select mode and restores the saved handlers. The selected ids stay in mSelect until
     * clearSelect is called.
     */
    public void enableClickListener() {
        this.mSelectMode = false;
        notifyDataSetChanged();
        LogUtil.d(TAG, "enable ClickListener");
        this.mOnClickListener = this.mOnClickListenerTemp;
        this.mOnLongClickListener = this.mOnLongClickListenerTemp;
        this.mPreviewHelper = this.mPreviewHelperTemp;
    }

    /**
     * With these nulled, callers that use getOnClickListener, getOnLongClickListener or
     * getPreviewHelper get null while select mode is on.
     */
    private void disableClickListener() {
        LogUtil.d(TAG, "disable ClickListener");
        this.mOnClickListener = null;
        this.mOnLongClickListener = null;
        this.mPreviewHelper = null;
    }

    /**
     * Observer entry point. It ignores calls with no positive thread or while paused, and
     * otherwise hands the reload to the base class with the current talker.
     */
    public void notifyChanged() {
        if (mThread > 0) {
            if (!resumeState) {
                LogUtil.i(TAG, "is not resumeState ");
                return;
            }
            super.onChanged(mUsername, false);
        }
    }

    /**
     * Toggles one row id. Adding beyond 30 selected rows shows a limit dialog and leaves the set
     * and the list unchanged; every accepted toggle redraws the list.
     */
    public boolean handleSelect(long rowId) {
        if (this.mSelect.contains(Long.valueOf(rowId))) {
            LogUtil.d(TAG, "remove select item, msgId = " + rowId);
            this.mSelect.remove(Long.valueOf(rowId));
        } else {
            LogUtil.d(TAG, "add select item, msgId = " + rowId);
            if (mSelect.size() >= 30) {
                RXDialogMgr.showDialog(mContext, "",
                        mContext.getString(R.string.ytx_select_limit, 30), true);
                return false;
            }
            mSelect.add(Long.valueOf(rowId));
        }
        notifyDataSetChanged();
        return false;
    }

    /**
     * Redraws in select mode, then drops the normal handlers so taps go to mSelectClickListener
     * through the mask views.
     */
    public void setChoiceModel() {
        this.mSelectMode = true;
        notifyDataSetChanged();
        this.disableClickListener();
    }

    public boolean isChoiceModel() {
        return mSelectMode;
    }

    /**
     * Does not redraw; checkboxes update on the next bind.
     */
    public void clearSelect() {
        mSelect.clear();
    }

    public final int getSelectCount() {
        return this.mSelect.size();
    }

    /**
     * Puts the loading state back to its starting values (fromCount -1, times -1, both modes'
     * flags off) and closes the cursor. mShowTimePosition is dropped, while mSelect is only
     * emptied.
     */
    public void onDestroy() {
        this.mHistoryMarkMsgId = null;
        if (mShowTimePosition != null) {
            this.mShowTimePosition.clear();
            this.mShowTimePosition = null;
        }
        if (this.mSelect != null) {
            this.mSelect.clear();
        }
        this.mOnCreateContextMenuListener = null;
        this.mOnLongClickListener = null;
        this.mOnLongClickListenerTemp = null;
        this.mOnClickListener = null;
        this.mOnClickListenerTemp = null;
        this.totalCount = 0;
        this.fromCount = -1;
        this.mTopCreateTime = -1L;
        this.mBottomCreateTime = -1L;
        this.mLastCreateTime = -1L;
        this.topInc = 0;
        this.bottomInc = 0;
        this.topLoadMore = false;
        this.downLoadMore = false;
        this.mTotalChange = false;
        closeCursor();
    }

    /**
     * Window mode only. It re-reads the newest creation time, and when that time is at or past the
     * bottom bound it extends the bottom to it and reloads, returning true.
     */
    public final boolean isChange() {
        if (this.mTotalChange) {
            this.mLastCreateTime = DBECMessageTools.getInstance().getLastMsgCreateTime(this.mThread);
            if (this.mLastCreateTime >= this.mBottomCreateTime) {
                this.mBottomCreateTime = this.mLastCreateTime;
                notifyChange("", false);
                return true;
            }
        }
        return false;
    }

    /**
     * Count mode: at the top once fromCount is zero or less, meaning nothing older is left
     * unloaded. Window mode: at the top once mTopCreateTime is at or before the thread's first
     * creation time.
     */
    public final boolean isTop() {
        boolean topState = false;
        if (!this.mTotalChange) {
            if (fromCount > 0) {
                return topState;
            }
        } else {
            long topCreateTime = DBECMessageTools.getInstance().getFirstMsgCreateTime(this.mThread);
            if (mTopCreateTime > topCreateTime) {
                return topState;
            }
        }
        return true;
    }

    /**
     * Count mode always loads the newest messages, so it always reports the bottom. Window mode
     * reports false while newer messages lie past mBottomCreateTime.
     */
    public final boolean isBottom() {
        boolean bottomState = true;
        if (this.mTotalChange) {
            long bottomCreateTime = DBECMessageTools.getInstance().getLastMsgCreateTime(this.mThread);
            if (this.mBottomCreateTime < bottomCreateTime) {
                bottomState = false;
            }
        }
        return bottomState;
    }

    /**
     * File transfer chats use a fixed session id. The first conversation row with that session id
     * supplies the thread; with no match mThread keeps its previous value.
     */
    public long setUsername(String talkerName) {
        mUsername = talkerName;
        if (mChattingFragment != null && mChattingFragment.isFileTransfer()) {
            mUsername = "~ytxfa";
        }
        WhereCondition where = RXConversationDao.Properties.SessionId.eq(mUsername);
        List<RXConversation> rxConversations = DBRXConversationTools.getInstance().query(where);
        if (rxConversations != null && rxConversations.size() > 0) {
            mThread = rxConversations.get(0).getId();
        }
        return mThread;

    }

    /**
     * Applies the next time fromCount is recomputed, not to rows already loaded.
     */
    public void setDefaultLoadCount(int mMsgCount) {
        this.mDefaultLoadCount = mMsgCount;
    }

    public long getThread() {
        return mThread;
    }

    /**
     * Reloads for the fragment's current recipients. When isValiadChangeState refuses, the old
     * cursor stays open and untouched.
     */
    public void notifyChange() {
        String talker = mChattingFragment.getRecipients();
        if (!isValiadChangeState(talker, false)){
            return;
        }
        closeCursor();
        notifyChange(mChattingFragment.getRecipients(), false);
    }

    /**
     * A non-empty talker other than the current recipients is rejected; an empty talker counts as
     * a match. While notifications are forbidden, no reload happens. In that state the mask is
     * still shown when the change comes from the current talker, the last loaded row was received
     * and the newest stored message belongs to this thread.
     */
    @Override
    public boolean isValiadChangeState(String talker, boolean lastRole) {
        if (!TextUtils.isEmpty(talker) && !mChattingFragment.getRecipients().equals(talker)){
            return false;
        }
        isReceviceMessage = true;
        if (isForbidNotify){
            mRXMessage = getItem(getCount() - 1);
            if (mRXMessage != null && lastRole && mRXMessage.getDirection()== ECMessage.Direction.RECEIVE
                    && mChattingFragment.getRecipients().equals(talker)) {
                RXMessage rxMessage = DBECMessageTools.getInstance().getLastECMessage();
                RXMessage lastECMessageForSid = DBECMessageTools.getInstance().getLastECMessageForSid(mThread);
                if (rxMessage.getMsgId().equals(lastECMessageForSid.getMsgId())) {
                    mChattingFragment.showMsgLayoutMask();
                }
            }
            return false;
        }
            return super.isValiadChangeState(talker, lastRole);
    }

    /**
     * Rebuilds the cursor in count or window mode, records the window bounds, reports the new
     * count to the listener and redraws.
     */
    @Override
    public void notifyChange(String talker, boolean lastRole) {
        isReceviceMessage = false;
        boolean refreshAll = true;
        // Resolves the thread from mUsername when none is known yet.
        if (mThread < 0 || mThread != getThread()) {
            setUsername(mUsername);
        }
        if (!this.mTotalChange) {
            totalCount = DBECMessageTools.getInstance().getCount(this.mThread);
            // fromCount is recomputed when unset or beyond the total, for example after deletions;
            // otherwise it is kept so older pages already loaded stay loaded. With 100 messages
            // and 18 per load, fromCount is 82 and the limit is 18; a new message makes the total
            // 101, fromCount stays 82 and the limit becomes 19. With only 5 messages, fromCount is
            // -13 and the limit is 18.
            if (this.fromCount < 0 || this.fromCount > totalCount) {
                this.fromCount = totalCount - this.mDefaultLoadCount;
            } else {
                refreshAll = false;
            }

            LogUtil.i(TAG, "resetCursor restart:"+refreshAll+" fromCount:"+fromCount+" totalCount:"+totalCount
                    +" limit:"+(totalCount - fromCount)+", talker: "+mUsername);

            Cursor cursor = DBECMessageTools.getInstance().getCursor(this.mThread, totalCount - fromCount, mShowGroupMemberDisplayName);

            if(cursor == null || cursor.isClosed()){
                LogUtil.w(TAG, "update pos fail, cursor is null");
            }else{
                // The last cursor row gives the bottom bound. It also decides the mask: shown when
                // the row was received from the current talker and the newest stored message is
                // this thread's newest.
                if(cursor.moveToLast()){
                    mRXMessage = getItem(mRXMessage, cursor);
                    mBottomCreateTime = mRXMessage.getCreatedTime();
                    if (lastRole && mRXMessage.getDirection()== ECMessage.Direction.RECEIVE
                            && mChattingFragment.getRecipients().equals(talker)) {
                        RXMessage rxMessage = DBECMessageTools.getInstance().getLastECMessage();
                        RXMessage lastECMessageForSid = DBECMessageTools.getInstance().getLastECMessageForSid(mThread);
                        if (rxMessage.getMsgId().equals(lastECMessageForSid.getMsgId())) {
                            mChattingFragment.showMsgLayoutMask();
                        }
                    }
                }

                if(cursor.moveToFirst()){
                    mRXMessage = getItem(mRXMessage, cursor);
                    mTopCreateTime = mRXMessage.getCreatedTime();
                }
                LogUtil.d(TAG, "update pos topCreateTime[" + this.mTopCreateTime + "] downCreateTime[" + this.mBottomCreateTime + "]");
            }
            // Set even when null or closed, so the list then shows whatever that cursor yields.
            setCursor(cursor);

        } else {
            LogUtil.i(TAG, "topLoadMore[" + this.topLoadMore + "] downLoadMore[" + this.downLoadMore + "]");
            // With no paging requested and the bottom at the last known newest time, new arrivals
            // are appended. bottomInc counts the rows between the old bottom and the newest time,
            // and the bottom moves to that newest time.
            if (!this.topLoadMore && !this.downLoadMore) {
                if (this.mBottomCreateTime >= this.mLastCreateTime) {
                    this.mLastCreateTime = DBECMessageTools.getInstance().getLastMsgCreateTime(this.mThread);
                    this.bottomInc = Math.max(0, DBECMessageTools.getInstance().getMsgCount(this.mThread, this.mBottomCreateTime, this.mLastCreateTime));
                    this.mBottomCreateTime = this.mLastCreateTime;
                }
            }
            // Paging up moves the top one increment older. topInc is that range's count minus one,
            // floored at zero, so a count of 19 gives 18.
            if (this.topLoadMore) {
                this.topLoadMore = false;
                long topCreateTime = DBECMessageTools.getInstance().getUpIncCreateTime(this.mThread, this.mTopCreateTime);
                this.topInc = Math.max(0, DBECMessageTools.getInstance().getMsgCount(this.mThread, topCreateTime, this.mTopCreateTime) - 1);
                this.mTopCreateTime = topCreateTime;
            }
            // Paging down works the same way at the bottom, one increment newer.
            if (this.downLoadMore) {
                this.downLoadMore = false;
                long downCreateTime = DBECMessageTools.getInstance().getDownIncCreateTime(this.mThread, this.mBottomCreateTime);
                this.bottomInc = Math.max(0, DBECMessageTools.getInstance().getMsgCount(this.mThread, this.mBottomCreateTime, downCreateTime) - 1);
                this.mBottomCreateTime = downCreateTime;
            }
            LogUtil.v(TAG, "query topCreateTime[" + this.mTopCreateTime + "] downCreateTime[" + this.mBottomCreateTime + "], lastCreateTime[" + this.mLastCreateTime + "], topInc[" + this.topInc + "], bottomInc[" + this.bottomInc + "]");
            LogUtil.v(TAG, "count([top, down]) = " + DBECMessageTools.getInstance().getMsgCount(this.mThread, this.mTopCreateTime, this.mBottomCreateTime));
            setCursor(DBECMessageTools.getInstance().getCursor(this.mThread, this.mTopCreateTime, this.mBottomCreateTime));
        }
        if (this.mOnChattingMsgListener != null) {
            if (this.located) {
                this.mOnChattingMsgListener.onMsgInit(getCount());
                this.located = false;
            } else {
                this.mOnChattingMsgListener.onMsgChange(getCount());
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Called by the base class to create the first cursor. A known thread, zero included, goes
     * through notifyChange with an empty talker; otherwise an empty cursor is used.
     */
    @Override
    protected void initCursor() {
        LogUtil.d(TAG, "initCursor mThread " + this.mThread);
        if (this.mThread >= 0L) {
            notifyChange("", false);
            return;
        }
        setCursor(DBECMessageTools.getInstance().getNullCursor());
    }

    /**
     * The passed message is ignored and a fresh one is filled from the current cursor row. Reading
     * a row through this method marks it read, except voice, video and burn messages.
     */
    @Override
    protected RXMessage getItem(RXMessage rxMessage, Cursor cursor) {
        RXMessage msg = new RXMessage();
        msg.setCursor(cursor);
        if(msg.getType() != ECMessage.Type.VOICE && msg.getType() != ECMessage.Type.VIDEO && !msg.isBurnMessage()){
            IMChattingHelper.getInstance().readMessage(msg);
        }
        return msg;
    }

    /**
     * Forces a time header on the message now at position. Ignored when the list is empty.
     */
    public void checkTimeShower(int position) {
        if (getCount() > 0) {
            RXMessage message = getItem(position);
            if ((message != null) && (message.getMsgId() != null))
                this.mShowTimePosition.add(message.getMsgId());
        }
    }

    /**
     * Only one marker exists, so marking a new position moves it off the previous row.
     */
    public void markHistoryPosition(int position) {
        RXMessage message = getItem(position);
        if (getCount() > position && message != null) {
            this.mHistoryMarkMsgId = message.getMsgId();
        }
    }

    /**
     * The next three methods forward transfer events to the holder last bound for msgId; events
     * for messages never bound are dropped.
     */
    public void notifyDataProgress(String msgId, int totalByte, int progressByte) {
        BaseHolder holder = mMessageRow.get(msgId);
        if (holder != null) {
            holder.onProgress(msgId, totalByte, progressByte);
        }
    }

    public void notifyDataProgress(String msgId, boolean isSuccess, String filePath) {
        BaseHolder holder = mMessageRow.get(msgId);
        if (holder != null) {
            holder.done(msgId, isSuccess, filePath);
        }
    }

    public void notifyDataSpeed(String msgId, long speed) {
        BaseHolder holder = mMessageRow.get(msgId);
        if (holder != null) {
            holder.onUpdateSpeed(msgId, speed);
        }
    }

    /**
     * Turns off reloads through isValiadChangeState until it is called with false.
     */
    public void forbidNotify(boolean stats) {
        this.isForbidNotify = stats;
    }

    /**
     * Receives the item count after each reload: once through onMsgInit, then through onMsgChange.
     */
    public interface OnChattingMsgListener {
        void onMsgChange(int count);

        void onMsgInit(int count);
    }

    /**
     * True when a change was seen that no notifyChange has handled yet, for example one refused
     * while notifications were forbidden.
     */
    public boolean isReceviceMessage() {
        return isReceviceMessage;
    }

}
