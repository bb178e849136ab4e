/*
 * Adapts a conversation thread's stored messages to a chat list, one row per message. getView
 * classifies each RXMessage by content and direction, builds a key such as "C7T", and through
 * ChattingRowType gets a shared row object from mRowItems that inflates and fills the recycled
 * view. The rows come from one of two windows: the newest mMsgCount messages (notifyChange,
 * increaseCount, smartHistory), or a create-time range between mTopCreateTime and
 * mBottomCreateTime, used once getMessageCount has set positionReset and refreshed through
 * _notifyChange. onResume registers the adapter as a database observer and requeries; onPause
 * unregisters it and stops audio. setChoiceModel and enableClickListener switch between selection
 * mode and normal click handling.
 */
package com.yuntongxun.plugin.im.ui.chatting;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.MediaPlayTools;
import com.yuntongxun.plugin.common.common.utils.RongXinTimeUtils;
import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.common.ui.base.RXDialogMgr;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXConversation;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXConversationDao;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXConversationTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.common.base.ViewPreviewHelper;
import com.yuntongxun.plugin.im.ui.CCPListAdapter;
import com.yuntongxun.plugin.im.ui.chatting.fragment.ChattingFragment;
import com.yuntongxun.plugin.im.ui.chatting.helper.IMChattingHelper;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.plugin.im.ui.chatting.model.ApproveRxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.ApproveTxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.BaseChattingRow;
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
import com.yuntongxun.plugin.im.ui.chatting.model.EmojiRxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.EmojiTxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.FileRxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.FileTxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.GroupVoteRxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.GroupVoteTxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.IChattingRow;
import com.yuntongxun.plugin.im.ui.chatting.model.ImageRxRow;
import com.yuntongxun.plugin.im.ui.chatting.model.ImageTxRow;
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
import com.yuntongxun.plugin.im.ui.redpacket.HengFengRedPacketRxRow;
import com.yuntongxun.plugin.im.ui.redpacket.RedPacketAckRxRow;
import com.yuntongxun.plugin.im.ui.redpacket.RedPacketAckTxRow;
import com.yuntongxun.plugin.im.ui.redpacket.RedPacketTxRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.greenrobot.greendao.query.WhereCondition;

/**
 * 聊天列表适配器
 * v2
 */
@Deprecated
public class ChattingListAdapter2 extends CCPListAdapter<RXMessage> {

    private final static String TAG = "ChattingListAdapter2";

    /**
     * 当前关联的用户 Src
     */
    private String mUsername;
    /**
     * Database id of the conversation row for mUsername, resolved by setUsername. While it stays
     * -1, initCursor shows an empty cursor and notifyChange tries to resolve it again.
     */
    private long mThread = -1;

    /**
     * 当前页面上的长按菜单事件
     */
    protected View.OnCreateContextMenuListener mOnCreateContextMenuListener;
    /**
     * Each "Temp" field keeps the listener or helper built in the constructor.
     * disableClickListener nulls the active copies, and enableClickListener restores them from
     * these fields.
     */
    protected View.OnCreateContextMenuListener mOnCreateContextMenuListenerTemp;

    /**
     * 当前页面上的长按事件
     */
    protected View.OnLongClickListener mOnLongClickListener;
    protected View.OnLongClickListener mOnLongClickListenerTemp;

    /**
     * 当前页面上的短按事件
     */
    protected View.OnClickListener mOnClickListener;
    protected View.OnClickListener mOnClickListenerTemp;

    /**
     * 聊天列表上用于处理大图预览的一个Helper
     */
    private ViewPreviewHelper mPreviewHelper;
    private ViewPreviewHelper mPreviewHelperTemp;

    private ChattingFragment mChattingFragment;
    /**
     * Position of the voice message being played; -1 means none, and palyPause resets it to that.
     */
    public int mVoicePosition = -1;

    private int mVerticalPadding;
    private int mHorizontalPadding;

    /**
     * Index 0 is the time label's text colour and index 1 is the sender-name colour. getView
     * reapplies both on every bind because views are recycled.
     */
    private ColorStateList[] mChatNameColor;
    /**
     * Keyed by ChattingRowType id. One row object serves every position of its type, so rows must
     * not keep per-position state.
     */
    private HashMap<Integer, IChattingRow> mRowItems;
    /**
     * Message ids whose time label is always shown, whatever the gap to the previous message;
     * checkTimeShower fills it.
     */
    private ArrayList<String> mShowTimePosition;
    private long msgTime = -1;
    /**
     * Number of newest messages the count-based query loads. It grows by 18 per page in
     * increaseCount, by a jump in smartHistory, or by 1 when a message arrives. mTotalCount starts
     * at the same value, so isLimitCount is false until a real count arrives.
     */
    private int mMsgCount = 18;
    private int topInc;
    private int bottomInc;
    private long mTotalCount = mMsgCount;
    /**
     * Set when an arriving message grew mMsgCount by one, taking it off a multiple of 18.
     * increaseCount then sizes the last page from mMsgCount instead of using the remainder.
     */
    private boolean mInertAbot = false;
    /**
     * Msg id of the row whose history marker view getView shows; markHistoryPosition sets it.
     */
    private String mHistoryMarkMsgId = null;
    private boolean mShowGroupMemberDisplayName = false;

    public void setShowGroupMemberDisplayName(boolean showGroupMemberDisplayName) {
        mShowGroupMemberDisplayName = showGroupMemberDisplayName;
    }

    /**
     * The constructor creates the row table and the selection set, and builds the click,
     * long-click and preview helpers. The long-click listener wraps the same context-menu
     * listener. It also reads the padding and colour resources getView uses for time labels.
     */
    public ChattingListAdapter2(ChattingFragment fragment, String username, long thread, View.OnCreateContextMenuListener listenerTemp) {
        super(fragment.getActivity(), new RXMessage());
        this.mChattingFragment = fragment;
        this.mContext = fragment.getActivity();
        this.mUsername = username;
        this.mThread = thread;
        mRowItems = new HashMap<>();
        mShowTimePosition = new ArrayList<>();
        mSelect = new TreeSet<>();
        // mRowItems is assigned just above and must exist before this call fills it.
        initRowItems();
        this.mOnCreateContextMenuListenerTemp = listenerTemp;
        this.mOnCreateContextMenuListener = listenerTemp;
        this.mOnLongClickListenerTemp = new ChattingListLongClickListener(mChattingFragment, listenerTemp);
        this.mOnLongClickListener = this.mOnLongClickListenerTemp;
        this.mOnClickListenerTemp = new ChattingListClickListener<>(mChattingFragment, null);
        this.mOnClickListener = this.mOnClickListenerTemp;
        this.mPreviewHelperTemp = new ViewPreviewHelper(mChattingFragment);
        this.mPreviewHelper = this.mPreviewHelperTemp;

        Resources resource = mContext.getResources();
        mVerticalPadding = resource.getDimensionPixelSize(R.dimen.SmallestPadding);
        mHorizontalPadding = resource.getDimensionPixelSize(R.dimen.LittlePadding);
        // Only two colour slots exist; getView indexes them with the constants 0 and 1.
        mChatNameColor = new ColorStateList[2];
        mChatNameColor[0] = mContext.getResources().getColorStateList(
                R.color.white);
        mChatNameColor[1] = mContext.getResources().getColorStateList(
                R.color.chatroom_user_displayname_color);

    }

    /**
     * Registers 39 row objects under ids 1 to 39, each built with its own key. getBaseChattingRow
     * reaches them through ChattingRowType.getId. In most pairs the received row takes the lower
     * id, but ids 14 to 19 and 21 are transmit rows.
     */
    private void initRowItems() {
        // 图片
        mRowItems.put(1, new ImageRxRow(1));
        mRowItems.put(2, new ImageTxRow(2));
        // 文件
        mRowItems.put(3, new FileRxRow(3));
        mRowItems.put(4, new FileTxRow(4));
        // 语音
        mRowItems.put(5, new VoiceRxRow(5));
        mRowItems.put(6, new VoiceTxRow(6));
        // 文本
        mRowItems.put(7, new DescriptionRxRow(7));
        mRowItems.put(8, new DescriptionTxRow(8));
        // 系统消息
        mRowItems.put(9, new ChattingSystemRow(9));

        // 位置
        mRowItems.put(10, new LocationRxRow(10));
        mRowItems.put(11, new LocationTxRow(11));
        // 音视频
        mRowItems.put(12, new VoIPVideoCallRxRow(12));
        mRowItems.put(13, new VoIPVideoCallTxRow(13));
        // 小视频
        mRowItems.put(14, new SightVideoTxRow(14));
        mRowItems.put(15, new SightVideoRxRow(15));
        //分享卡片
        mRowItems.put(16, new ShareTxRow(16));
        mRowItems.put(17, new ShareRxRow(17));
        //自定义消息 emoji
        mRowItems.put(18, new EmojiTxRow(18));
        mRowItems.put(19, new EmojiRxRow(19));
        //自定义消息 红包
        mRowItems.put(20, new HengFengRedPacketRxRow(20));
        mRowItems.put(21, new RedPacketTxRow(21));
        mRowItems.put(22, new RedPacketAckRxRow(22));
        mRowItems.put(23, new RedPacketAckTxRow(23));
        //投票
        mRowItems.put(24, new GroupVoteRxRow(24));
        mRowItems.put(25, new GroupVoteTxRow(25));
        //图文
        mRowItems.put(26, new RichImageRxRow(26));
        mRowItems.put(27, new RichImageTxRow(27));
        //名片
        mRowItems.put(28, new CardRxRow(28));
        mRowItems.put(29, new CardTxRow(29));
        //聊天记录
        mRowItems.put(30, new MultiMessageRxRow(30));
        mRowItems.put(31, new MultiMessageTxRow(31));
        //转账
        mRowItems.put(32, new TransferRxRow(32));
        mRowItems.put(33, new TransferTxRow(33));
        //审批
        mRowItems.put(34, new ApproveRxRow(34));
        mRowItems.put(35, new ApproveTxRow(35));
        //阅后即焚文本消息
        mRowItems.put(36, new BurnTextRxRow(36));
        mRowItems.put(37, new BurnTextTxRow(37));
        //阅后即焚语音消息
        mRowItems.put(38, new BurnVoiceRxRow(38));
        mRowItems.put(39, new BurnVoiceTxRow(39));
    }

    /**
     * Returns null when the cursor yields no item for the position. Otherwise it picks a row, lets
     * it build or reuse convertView, then applies time label, selection state, name colour and
     * history marker to the row's BaseHolder.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RXMessage item = getItem(position);
        if (item == null) {
            return null;
        }

        boolean showTime = false;
        if (position == 0) {
            showTime = true;
        }

        if (position != 0) {
            // A time label is shown at position 0, for ids in mShowTimePosition, or when the gap
            // is at least 180000 ms. For example, 10:00:00 followed by 10:03:00 is exactly 180000
            // and shows the time, while 10:02:59 does not.
            RXMessage preMessage = getItem(position - 1);
            // 与上一条消息间隔三分钟以上时显示时间
            if (mShowTimePosition.contains(item.getMsgId())
                    || (item.getMsgTime() - preMessage.getMsgTime()) >= 180000L) {
                showTime = true;
            }

        }

        // The first classification comes from the SDK type and the message. A set extended message
        // type then refines it, and plain TXT messages without one are reclassified from their
        // user data.
        int type = ChattingsRowUtils.getChattingMessageType(item.getType(), item);
        boolean sendType = item.getDirection() == ECMessage.Direction.SEND;

        UserData.messagType msgType = item.getMessageType();
        if (msgType != null && msgType != UserData.messagType.None) {
            // 正常新数据类型
            type = ChattingsRowUtils.getMessageExType(type, item.getType(), msgType);
        } else {
            if (item.getType() == ECMessage.Type.TXT) {
                //非扩展话消息特殊处理
                type = ChattingsRowUtils.getChattingMessageType(item.getType(), item.getUserData(), item);
                // For a TXT message that reclassifies to type 14, the direction is forced to
                // received, so the lookup key ends in R even for a sent message.
                if (type == 14) {
                    sendType = false;
                }
            }
        }

        BaseChattingRow _row = getBaseChattingRow(type, sendType);
        // The row object reuses convertView when it can, and the returned view's tag is expected
        // to be a BaseHolder.
        View view = _row.buildChatView(LayoutInflater.from(mContext), convertView);
        BaseHolder holder = (BaseHolder) view.getTag();
        TextView chattingTime = holder.getChattingTime();
        // Both branches set padding and colour because a recycled view may come from either state.
        // The hidden branch also clears the shadow and background left by an earlier bind.
        if (showTime) {
            chattingTime.setVisibility(View.VISIBLE);
            chattingTime.setBackgroundResource(R.drawable.chat_tips_bg);
            chattingTime.setText(RongXinTimeUtils.getChattingItemTime(mContext, item.getMsgTime(), false));
            chattingTime.setTextColor(mChatNameColor[0]);
            chattingTime.setPadding(mHorizontalPadding, mVerticalPadding, mHorizontalPadding, mVerticalPadding);
        } else {
            chattingTime.setVisibility(View.GONE);
            // reset the Shadow color to 0.
            chattingTime.setShadowLayer(0, 0, 0, 0);
            chattingTime.setBackgroundResource(0);
            chattingTime.setTextColor(mChatNameColor[0]);
            chattingTime.setPadding(mHorizontalPadding, mVerticalPadding, mHorizontalPadding, mVerticalPadding);
        }

        _row.buildChattingBaseData(mChattingFragment, holder, item, position, mShowGroupMemberDisplayName);

        // In selection mode the checkbox reflects whether mSelect holds this message's database
        // id. The mask view is tagged with that id and sends taps to mSelectClickListener.
        if (mSelectMode) {
            if (holder.getCheckBox() != null) {
                holder.getCheckBox().setChecked(mSelect.contains(item.getId()));
            }
            if (holder.getChattingMaskView() != null) {
                holder.getChattingMaskView().setTag(item.getId());
                holder.getChattingMaskView().setOnClickListener(mSelectClickListener);
            }
            holder.setEditMode(true);
        } else {
            holder.setEditMode(false);
        }

        //重置名字颜色
        if (holder.getChattingUser() != null && holder.getChattingUser().getVisibility() == View.VISIBLE) {
            holder.getChattingUser().setTextColor(mChatNameColor[1]);
            holder.getChattingUser().setShadowLayer(0, 0, 0, 0);
        }

        // Exactly one row, the one whose msg id matches mHistoryMarkMsgId, shows the history
        // marker; every other row hides it.
        if (holder.mHistoryView != null) {
            if (mHistoryMarkMsgId != null && mHistoryMarkMsgId.equals(item.getMsgId())) {
                holder.mHistoryView.setVisibility(View.VISIBLE);
            } else {
                holder.mHistoryView.setVisibility(View.GONE);
            }
        }
        // CountDownManager receives each bound item with its holder.
        CountDownManager.getInstance().todoBurnMsgLog(item, holder);
        return view;
    }

    /**
     * Returns the list position at which to show the message with database id curMsgId, and
     * returns 0 if the lookup fails. If its create time lies inside the current window, the answer
     * is the count from the window top to it. Otherwise the window is relocated: top becomes that
     * message, bottom becomes the thread's last message when isBottom is true and the next
     * increment down otherwise, and positionReset turns on time-window mode.
     */
    public int getMessageCount(long curMsgId, boolean isBottom) {
        RXMessage msg = DBECMessageTools.getInstance().getMessage(curMsgId);
        if (msg == null || msg.getId() != curMsgId) {
            LogUtil.w(TAG, "get msg info by id " + curMsgId + " error");
            return 0;
        }

        long createTime = msg.getCreatedTime();
        if (createTime < mTopCreateTime || createTime > mBottomCreateTime) {
            // 重新设置上下边界
            mTopCreateTime = createTime;
            mLastCreateTime = DBECMessageTools.getInstance().getLastMsgCreateTime(mThread);
            if (isBottom) {
                mBottomCreateTime = mLastCreateTime;
            } else {
                mBottomCreateTime = DBECMessageTools.getInstance().getDownIncCreateTime(mThread, createTime);
            }
            positionReset = true;

            int count = DBECMessageTools.getInstance().getMsgCount(mThread, mTopCreateTime, mBottomCreateTime);

            LogUtil.v(TAG, "reset position, reload count " + count);

            int selection = 0;
            // With fewer than 18 rows the window cannot fill a screen, so the top moves up one
            // increment. The selection becomes the number of messages from the new top to the
            // target; otherwise the target sits at the top and the selection stays 0.
            if (count < 18) {
                LogUtil.d(TAG, "reload count less than on scene, bottom not more data, " +
                        "try up to load more data, and reset selection, " +
                        "old top msg create time " + mTopCreateTime + ", old selection 0");
                mTopCreateTime = DBECMessageTools.getInstance().getUpIncCreateTime(mThread, mTopCreateTime);
                selection = DBECMessageTools.getInstance().getMsgCount(mThread, mTopCreateTime, createTime);
            }
            LogUtil.v("MicroMsg.ChattingListAdapter", "set local message id, " +
                    "id[" + curMsgId + "] " +
                    "top create time[" + mTopCreateTime + "] " +
                    "bottom create time[" + mBottomCreateTime + "] " +
                    "last create time[" + mLastCreateTime + "] " +
                    "selection[" + selection + "]");
            return selection;
        }

        return DBECMessageTools.getInstance().getMsgCount(mThread, mTopCreateTime, createTime);
    }

    /**
     * With an end time from setMsgTime, the page size becomes the number of messages up to that
     * time, so the first count-based query reaches back to it. Otherwise the current mMsgCount, 18
     * at start, is returned.
     */
    public long initMsgCount() {
        if (msgTime != -1) {
            mMsgCount = DBECMessageTools.getInstance().getCountByEndTime(mThread, msgTime);
        }

        return mMsgCount;
    }

    /**
     * One view type per ChattingRowType constant, so every getChatViewType value must stay below
     * this count.
     */
    @Override
    public int getViewTypeCount() {
        return ChattingRowType.values().length;
    }

    /**
     * Uses only the message's SDK type and direction. Any exception, such as a missing item or
     * row, falls back to view type 8.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            RXMessage item = getItem(position);

            boolean sendType = item.getDirection() == ECMessage.Direction.SEND;

            int type = ChattingsRowUtils.getChattingMessageType(item.getType(), item);
            BaseChattingRow _row = getBaseChattingRow(type, sendType);

            return _row.getChatViewType();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return 8;
    }

    /**
     * Builds the ChattingRowType value from type and direction, for example type 7 sent gives
     * "C7T" and type 5 received gives "C5R". It returns null when no constant matches that value
     * or the map holds no row for its id.
     */
    public BaseChattingRow getBaseChattingRow(int type, boolean sendType) {
        StringBuilder builder = new StringBuilder();
        builder.append('C');
        builder.append(type);
        if (sendType) {
            builder.append('T');
        } else {
            builder.append('R');
        }
        LogUtil.d("ChattingListAdapter", "builder.toString() = " + builder.toString());
        ChattingRowType tmp = ChattingRowType.fromValue(builder.toString());
        LogUtil.d("ChattingListAdapter", "from Value = " + tmp);
        if (tmp == null)
            return null;
        return (BaseChattingRow) mRowItems.get(tmp.getId());
    }

    public void setVoicePosition(int voicePosition) {
        this.mVoicePosition = voicePosition;
    }

    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public View.OnLongClickListener getOnLongClickListener() {
        return mOnLongClickListener;
    }

    /**
     * Stops audio first, then stops database change callbacks until onResume registers again.
     */
    public void onPause() {
        palyPause();
        DBECMessageTools.getInstance().unregisterObserver(this);
    }

    public void palyPause() {
        mVoicePosition = -1;
        MediaPlayTools.getInstance().stop();
    }

    /**
     * Registers for database changes, requeries the count window, then notifies once more.
     * notifyChange only notifies when it gets an open cursor, so this last call refreshes even
     * without one.
     */
    public void onResume() {
        DBECMessageTools.getInstance().registerObserver(this);
        notifyChange();
        super.notifyDataSetChanged();

    }

    /**
     * Returns null in selection mode, because disableClickListener clears the active helper.
     */
    public ViewPreviewHelper getPreviewHelper() {
        return mPreviewHelper;
    }

    public void setPreviewHelper(ViewPreviewHelper helper) {
        this.mPreviewHelper = helper;
    }

    /**
     * Leaves selection mode and restores the listeners and preview helper saved in the Temp
     * fields. mSelect is not cleared here; clearSelect does that.
     */
    public void enableClickListener() {
        mSelectMode = false;
        notifyDataSetChanged();
        LogUtil.d(TAG, "enable ClickListener");
        this.mOnClickListener = mOnClickListenerTemp;
        this.mOnLongClickListener = mOnLongClickListenerTemp;
        this.mPreviewHelper = mPreviewHelperTemp;
    }

    /**
     * After this, getOnClickListener, getOnLongClickListener and getPreviewHelper return null
     * until enableClickListener runs.
     */
    private void disableClickListener() {
        LogUtil.d(TAG, "disable ClickListener");
        this.mOnClickListener = null;
        this.mOnLongClickListener = null;
        this.mPreviewHelper = null;
    }

    /**
     * Public and assigned from outside this class. getView attaches it to each row's mask view in
     * selection mode.
     */
    public View.OnClickListener mSelectClickListener;

    /**
     * Toggles a database id in mSelect and redraws. Adding a 31st id shows the limit dialog and
     * leaves the set unchanged. The method returns false in every path.
     */
    public boolean handleSelect(long msgId) {
        if (mSelect.contains(msgId)) {
            LogUtil.d(TAG, "remove select item, msgId = " + msgId);
            mSelect.remove(msgId);
        } else {
            LogUtil.d(TAG, "add select item, msgId = " + msgId);
            if (mSelect.size() >= 30) {
                RXDialogMgr.showDialog(mContext, "", mContext.getString(R.string.ytx_select_limit, 30), true);
                return false;
            }
            mSelect.add(msgId);
        }
        notifyDataSetChanged();

        return false;
    }

    /**
     * Enters selection mode: getView then shows checkboxes and mask clicks, while normal click,
     * long-click and preview handling are nulled.
     */
    public void setChoiceModel() {
        mSelectMode = true;
        notifyDataSetChanged();
        disableClickListener();
    }

    /**
     * Empties the selection without redrawing; checkboxes change at the next notify.
     */
    public void clearSelect() {
        mSelect.clear();
    }

    public final int getSelectCount() {
        return mSelect.size();
    }

    /**
     * Releases the time list, row table, selection and listeners. mShowTimePosition and mRowItems
     * become null, so getView must not run on this adapter afterwards.
     */
    public void onDestroy() {
        mHistoryMarkMsgId = null;
        if (mShowTimePosition != null) {
            mShowTimePosition.clear();
            mShowTimePosition = null;
        }
        if (mRowItems != null) {
            mRowItems.clear();
            mRowItems = null;
        }
        if (mSelect != null) {
            mSelect.clear();
        }
        mOnCreateContextMenuListener = null;
        mOnLongClickListener = null;
        mOnLongClickListenerTemp = null;
        mOnClickListener = null;
        mOnClickListenerTemp = null;
    }

    /**
     * In file-transfer mode the session id is replaced by the fixed id "~ytxfa". The first
     * conversation whose SessionId matches supplies mThread; with no match mThread keeps its old
     * value, which may still be -1.
     */
    public long setUsername(String username) {
        this.mUsername = username;
        if (mChattingFragment != null && mChattingFragment.isFileTransfer()) {
            mUsername = "~ytxfa";
        }

        WhereCondition whereCondition = RXConversationDao.Properties.SessionId.eq(mUsername);
        List<RXConversation> list = DBRXConversationTools.getInstance().query(
                whereCondition);
        if (list != null && list.size() > 0) {
            RXConversation conversation = list.get(0);
            this.mThread = conversation.getId();
        }
        return mThread;
    }

    public long getThread() {
        return mThread;
    }

    /**
     * Plain refresh of the count-based window, with no arrival adjustment.
     */
    public void notifyChange() {
        notifyChange("", false);
    }

    @Override
    public void notifyChange(String username, boolean inter) {
        // getThread returns mThread, so in practice the thread is resolved again only while
        // mThread is negative.
        if (mThread < 0 || mThread != getThread()) {
            setUsername(mUsername);
        }

        // The total is updated only when positive, so an empty thread keeps the previous total,
        // initially 18.
        if (DBECMessageTools.getInstance().getCount(mThread) > 0) {
            mTotalCount = DBECMessageTools.getInstance().getCount(mThread);
        }

        if (inter) {
            int itemCount = getCount();
            // When an arrival is signalled and the list shows exactly mMsgCount rows, the window
            // grows by one so the new message appears without dropping the oldest. For example, 18
            // rows shown out of 40 gives mMsgCount 19.
            if (itemCount == mMsgCount && itemCount <= mTotalCount) { // 数量相等，新消息来啦
                mMsgCount = mMsgCount + 1;
                mInertAbot = true;
            }

        }

        LogUtil.d(TAG, "[ChattingListAdapter - notifyChange] mTotalCount "
                + mTotalCount + ",mThread is " + mThread + ",mMsgCount"
                + mMsgCount);

        // Swaps the cursor and notifies only when the query returns an open cursor; otherwise the
        // list keeps its previous data.
        Cursor cursor = DBECMessageTools.getInstance().queryIMessageCursor(mThread, mMsgCount);
        if (cursor != null && !cursor.isClosed()) {
            LogUtil.d(TAG, "[ChattingListAdapter - notifyChange] queryIMessageCursor Count " + cursor.getCount());
            setCursor(cursor);
            super.notifyDataSetChanged();
        }
    }

    /**
     * In count mode of _notifyChange, fromCount is the first index to load and totalcount -
     * fromCount is the query limit.
     */
    int totalcount;
    int fromCount;

    /**
     * Refreshes the list from one of two windows. With positionReset set, it extends the
     * create-time range upward or downward once per request flag and queries [top, bottom].
     * Without it, it loads a count-limited cursor and records that cursor's first and last create
     * times as the window bounds, so a later switch to time mode starts from what is on screen.
     */
    public void _notifyChange() {
        if (positionReset) {
            LogUtil.i(TAG, "topLoadMore[" + topLoadMore + "] " + "downLoadMore[" + downLoadMore + "]");

            // 未加载更多时，下边界跟随最新消息
            if (!topLoadMore && !downLoadMore && mBottomCreateTime >= mLastCreateTime) {
                mLastCreateTime = DBECMessageTools.getInstance().getLastMsgCreateTime(mThread);
                bottomInc = Math.max(0, DBECMessageTools.getInstance().getMsgCount(mThread, mBottomCreateTime, mLastCreateTime));
                mBottomCreateTime = mLastCreateTime;
            }

            // 往上加载更多数据
            if (topLoadMore) {
                // 上加载更多数据
                topLoadMore = false;
                // 获取上拉位置之后的数据
                long upIncCrtTime = DBECMessageTools.getInstance().getUpIncCreateTime(mThread, mTopCreateTime);
                // The flag is cleared first so one request extends the window once. topInc is the
                // message count between the new and old top minus one, never below zero.
                topInc = Math.max(0, DBECMessageTools.getInstance().getMsgCount(mThread, upIncCrtTime, mTopCreateTime) - 1);
                mTopCreateTime = upIncCrtTime;
            }

            // 往下加载更多数据
            if (downLoadMore) {
                // 下加载更多数据
                downLoadMore = false;
                // 获取下拉位置之后的数据
                long downIncTime = DBECMessageTools.getInstance().getDownIncCreateTime(mThread, mBottomCreateTime);
                // Mirror of the upward case: bottomInc is the count between the old and new bottom
                // minus one, never below zero.
                bottomInc = Math.max(0, DBECMessageTools.getInstance().getMsgCount(mThread, mBottomCreateTime, downIncTime) - 1);
                mBottomCreateTime = downIncTime;
            }

            LogUtil.v(TAG, "query topCreateTime[" + mTopCreateTime + "] downCreateTime[" + mBottomCreateTime + "], lastCreateTime[" + mLastCreateTime + "], topInc[" + topInc + "], bottomInc[" + bottomInc + "]");

            LogUtil.v(TAG, "count([top, down]) = " + DBECMessageTools.getInstance().getMsgCount(mThread, mTopCreateTime, mBottomCreateTime));

            Cursor c = DBECMessageTools.getInstance().getCursor(mThread, mTopCreateTime, mBottomCreateTime);
            setCursor(c);
        } else {

            totalcount = DBECMessageTools.getInstance().getCount(mThread);
            // A negative fromCount or one beyond the total restarts at the last 18. For example, a
            // total of 50 with fromCount 60 gives fromCount 32 and a limit of 18. fromCount starts
            // at 0, which loads all messages.
            boolean restart = fromCount < 0 || fromCount > totalcount;
            if (restart) {
                fromCount = totalcount - 18;
            }

            LogUtil.i(TAG, "resetCursor restart:" + restart + " fromCount:" + fromCount
                    + " totalcount:" + totalcount + " limit:" + (totalcount - fromCount) + ", talker: " + mUsername);

            Cursor c = DBECMessageTools.getInstance().getCursor(mThread, (totalcount - fromCount));
            if (c != null && !c.isClosed()) {
                // Reading rows through getItem also runs its read marking on these two boundary
                // messages.
                if (c.moveToLast()) {
                    mRXMessage = getItem(mRXMessage, c);
                    mBottomCreateTime = mRXMessage.getCreatedTime();
                }
                if (c.moveToFirst()) {
                    mRXMessage = getItem(mRXMessage, c);
                    mTopCreateTime = mRXMessage.getCreatedTime();
                }
                LogUtil.d(TAG, "update pos topCreateTime[" + mTopCreateTime + "] downCreateTime[" + mBottomCreateTime + "]");
            } else {
                LogUtil.w(TAG, "update pos fail, cursor is null");
            }
            setCursor(c);
        }
        super.notifyDataSetChanged();
    }

    /**
     * Loads the count-based window when a thread is known and an empty cursor otherwise.
     */
    @Override
    protected void initCursor() {
        LogUtil.d("initCursor mThread " + mThread);
        if (mThread >= 0) {
            notifyChange("", false);
        } else {
            setCursor(DBECMessageTools.getInstance().getNullCursor());
        }
    }

    /**
     * Builds a fresh RXMessage from the cursor's current row on every call. Every message except
     * voice, video and burn messages is passed to IMChattingHelper.readMessage here, so each bind
     * of such a row triggers it.
     */
    @Override
    protected RXMessage getItem(RXMessage existingItem, Cursor cursor) {
        RXMessage messageCursor = new RXMessage();
        messageCursor.setCursor(cursor);
        if (messageCursor.getType() != ECMessage.Type.VOICE && messageCursor.getType() != ECMessage.Type.VIDEO && !messageCursor.isBurnMessage()) {
            IMChattingHelper.getInstance().readMessage(messageCursor);
        }
        return messageCursor;
    }

    /**
     * True once the window asks for more messages than the thread holds, meaning everything is
     * loaded.
     */
    public boolean isLimitCount() {
        return mTotalCount < mMsgCount;
    }

    /**
     * Grows the window by a page and returns how many older rows became visible. With a total of
     * 40: 18 to 36 returns 18, then 36 to 54 returns 40 % 18 = 4. After an arrival, with a total
     * of 41 and mMsgCount 37, growing to 55 returns 41 + 18 - 55 = 4, where the remainder would
     * give 5.
     */
    public long increaseCount() {
        if (isLimitCount()) {
            return 0;
        }
        mMsgCount = mMsgCount + 18;

        if (mMsgCount <= mTotalCount) {
            return 18;
        }

        if (mInertAbot) {
            return mTotalCount + 18 - mMsgCount;
        }

        return (mTotalCount % 18);
    }

    /**
     * Grows the window so it reaches index newPos, or by one page if it already does. For example,
     * mMsgCount 18 and newPos 30 give offSet 12 and mMsgCount 30. That returns 70 with a total of
     * 100, and 12 with a total of 25.
     */
    public long smartHistory(int newPos) {
        if (isLimitCount()) { // 总数小于设置的消息数量，不再处理
            return 0;
        }

        // newPos 设置的Index，以它为基准，和当前消息数量做比较，如果基准位置小于当前数量
        // 继续增加一页消息数量
        int offSet = newPos - mMsgCount;

        if (offSet <= 0) {
            offSet = 18;
        }

        mMsgCount = mMsgCount + offSet;

        if (mMsgCount <= mTotalCount) {
            return mTotalCount - mMsgCount;
        }

        return offSet;
    }

    /**
     * Pins the current first row's time label. Position 0 always shows its time, but after older
     * pages load this row moves down and the three-minute rule alone could hide its time.
     */
    public void checkTimeShower() { // at the first time
        if (getCount() > 0) {
            RXMessage item = getItem(0);
            if (item != null)
                mShowTimePosition.add(item.getMsgId());
        }
    }

    /**
     * Positions at or beyond the row count are ignored and keep the previous mark.
     */
    public void markHistoryPosition(int position) {

        if (getCount() <= position) {
            return;
        }

        if (getItem(position) != null) {
            mHistoryMarkMsgId = getItem(position).getMsgId();
        }

    }

    /**
     * Read by initMsgCount; the initial -1 leaves the page size unchanged.
     */
    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    /* 获取选择的消息 */
    TreeSet<Long> mSelect;
    /**
     * Create-time bounds of the window used when positionReset is set. The last create time is the
     * thread's newest message as last read.
     */
    private long mTopCreateTime;
    private long mBottomCreateTime;
    private long mLastCreateTime;
    /**
     * Set outside this class to request one extension of the time window; _notifyChange clears
     * each flag as it consumes it.
     */
    boolean topLoadMore;
    boolean downLoadMore;
    /**
     * Set by getMessageCount when the window is relocated; nothing in this class sets it back to
     * false.
     */
    private boolean positionReset;
    /**
     * Only switchMultiMode and isMultiMode read or write this flag; getView uses mSelectMode
     * instead.
     */
    private boolean multiMode = false;
    private boolean mSelectMode = false;
    /**
     * Reusable holder that _notifyChange fills to read boundary create times.
     */
    RXMessage mRXMessage;

    public void switchMultiMode(boolean isSwitch) {
        multiMode = isSwitch;
        notifyDataSetChanged(); // 刷新数据
    }

    public boolean isMultiMode() {
        return multiMode;
    }

}
