/*
 * Renders a list of stored chat messages by choosing a row renderer for each one from a fixed
 * table keyed by row type id, and drawing the row through that renderer's view building and data
 * binding. Messages arrive through setData, which replaces the list, or through insertDataArrays,
 * which prepends an older batch and remembers the old head so a time label shows at the join. For
 * each position, getView decides whether the time label shows, turns the message's row type and
 * direction into a key string, and looks up the matching renderer, which builds a new row view or
 * reuses an old one. The host Context must also implement MessagePageAble, because it is cast to
 * that type for binding. After onDestroy drops the message and label lists, the adapter reports
 * zero items until data is added again.
 */
package com.yuntongxun.plugin.im.ui.history;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.MediaPlayTools;
import com.yuntongxun.plugin.common.common.utils.RongXinTimeUtils;
import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.common.base.ViewPreviewHelper;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.ChattingsRowUtils;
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
import com.yuntongxun.plugin.im.ui.redpacket.RedPacketAckRxRow;
import com.yuntongxun.plugin.im.ui.redpacket.RedPacketAckTxRow;
import com.yuntongxun.plugin.im.ui.redpacket.RedPacketRxRow;
import com.yuntongxun.plugin.im.ui.redpacket.RedPacketTxRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天记录窗口列表适配器
 */
public class HistoryMessageListAdapter extends BaseAdapter {

    private static final String TAG = LogUtil.getLogUtilsTag(HistoryMessageListAdapter.class);

    /**
     * Backing list in display order; onDestroy sets it to null and the next setData or insert
     * recreates it, which is why getCount treats null as empty.
     */
    private List<RXMessage> details;
    private Context mContext;

    /**
     * Position of the voice message being played, with -1 meaning none; onPause resets it to -1.
     */
    public int mVoicePosition = -1;
    private ViewPreviewHelper mPreviewHelper;

    public ViewPreviewHelper getPreviewHelper() {
        return mPreviewHelper;
    }

    private boolean isEditMode = false;

    /**
     * Renderer table filled once by the constructor. Each key is a row type id, later looked up
     * with ChattingRowType.getId(), and each value is a renderer whose constructor received that
     * same id. One renderer instance serves every row of its type.
     */
    private HashMap<Integer, IChattingRow> mRowItems = new HashMap<>();
    private HashMap<Integer, IChattingRow> mRowItem;
    /**
     * Message ids that must show a time label whatever the gap to the previous message;
     * insertDataArrays adds the old head here so the first row of the earlier page keeps its
     * label.
     */
    private ArrayList<String> mShowTimePosition;
    /**
     * Pixel paddings read from dimension resources and applied to the time label in both its shown
     * and hidden states.
     */
    private int mHorizontalPadding;
    private int mVerticalPadding;
    /**
     * Index 0 colours the time label and index 1 colours a visible sender name.
     */
    private ColorStateList mChatNameColor[];

    protected View.OnClickListener mOnClickListener;
    protected View.OnLongClickListener mOnLongClickListener;

    /**
     * Reads paddings and colours from resources once and fills the renderer table, so everything
     * getView needs is ready when construction returns.
     */
    public HistoryMessageListAdapter(Context context) {
        this.mContext = context;
        mRowItem = new HashMap<Integer, IChattingRow>();
        mShowTimePosition = new ArrayList<String>();
        details = new ArrayList<>();
        mVerticalPadding = mContext.getResources().getDimensionPixelSize(R.dimen.SmallestPadding);
        mHorizontalPadding = mContext.getResources().getDimensionPixelSize(R.dimen.LittlePadding);
        mChatNameColor = new ColorStateList[]{
                ContextCompat.getColorStateList(mContext, R.color.white),
                ContextCompat.getColorStateList(mContext, R.color.chatroom_user_displayname_color)
        };
        initRowItem();
    }

    /**
     * Registers 44 renderers under consecutive keys 1 to 44 in this fixed order; inserting or
     * moving a line shifts every later key, and getBaseChattingRow finds rows by these keys.
     */
    private void initRowItem() {
        int i = 1;
        // Java evaluates put's arguments left to right, so i++ yields the key before i - 1 is
        // computed: with i at 1, the key is 1, i becomes 2, and ImageRxRow receives 1.
        mRowItems.put(i++, new ImageRxRow(i - 1));
        mRowItems.put(i++, new ImageTxRow(i - 1));

        mRowItems.put(i++, new FileRxRow(i - 1));
        mRowItems.put(i++, new FileTxRow(i - 1));

        mRowItems.put(i++, new VoiceRxRow(i - 1));
        mRowItems.put(i++, new VoiceTxRow(i - 1));

        mRowItems.put(i++, new DescriptionRxRow(i - 1));
        mRowItems.put(i++, new DescriptionTxRow(i - 1));

        mRowItems.put(i++, new ChattingSystemRow(i - 1));

        mRowItems.put(i++, new LocationRxRow(i - 1));
        mRowItems.put(i++, new LocationTxRow(i - 1));

        mRowItems.put(i++, new VoIPVideoCallRxRow(i - 1));
        mRowItems.put(i++, new VoIPVideoCallTxRow(i - 1));

        mRowItems.put(i++, new SightVideoTxRow(i - 1));
        mRowItems.put(i++, new SightVideoRxRow(i - 1));

        mRowItems.put(i++, new ShareTxRow(i - 1));
        mRowItems.put(i++, new ShareRxRow(i - 1));

        mRowItems.put(i++, new EmojiTxRow(i - 1));
        mRowItems.put(i++, new EmojiRxRow(i - 1));

        mRowItems.put(i++, new RedPacketRxRow(i - 1));
        mRowItems.put(i++, new RedPacketTxRow(i - 1));

        mRowItems.put(i++, new RedPacketAckRxRow(i - 1));
        mRowItems.put(i++, new RedPacketAckTxRow(i - 1));

        mRowItems.put(i++, new GroupVoteRxRow(i -1));
        mRowItems.put(i++, new GroupVoteTxRow(i -1));

        mRowItems.put(i++, new RichImageRxRow(i -1));
        mRowItems.put(i++, new RichImageTxRow(i -1));

        mRowItems.put(i++, new CardRxRow(i -1));
        mRowItems.put(i++, new CardTxRow(i -1));

        mRowItems.put(i++, new TransferRxRow(i -1));
        mRowItems.put(i++, new TransferTxRow(i -1));

        mRowItems.put(i++, new ApproveRxRow(i -1));
        mRowItems.put(i++, new ApproveTxRow(i -1));

        mRowItems.put(i++, new MultiMessageRxRow(i -1));
        mRowItems.put(i++, new MultiMessageTxRow(i -1));

        mRowItems.put(i++, new BurnTextRxRow(i -1));
        mRowItems.put(i++, new BurnTextTxRow(i -1));

        mRowItems.put(i++, new BurnVoiceRxRow(i -1));
        mRowItems.put(i++, new BurnVoiceTxRow(i -1));

        mRowItems.put(i++, new BurnImageRxRow(i -1));
        mRowItems.put(i++, new BurnImageTxRow(i -1));

        // Like ChattingSystemRow at key 9, this single entry (key 42) has no received/sent pair.
        mRowItems.put(i++, new LiveApplyRow(i -1));

        mRowItems.put(i++, new DescriptionUrlTxRow(i -1));
        mRowItems.put(i++, new DescriptionUrlRxRow(i -1));
    }

    /**
     * Clears the list and appends each message through initRowType, which skips null elements; a
     * null argument leaves the adapter empty, and one notifyDataSetChanged covers the whole batch.
     */
    public void setData(List<RXMessage> details) {
        if (this.details == null) {
            this.details = new ArrayList<>();
        }
        this.details.clear();
        if (details != null) {
            for (RXMessage rxMessage : details) {
                initRowType(rxMessage);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the backing list itself, so changes made through it appear on the next redraw; it is
     * null after onDestroy.
     */
    public List<RXMessage> getData() {
        return details;
    }

    public int getCount() {
        if(details == null) {
            return 0;
        }
        return details.size();
    }

    /**
     * Returns null only when the list is empty; on a non-empty list, a position out of range still
     * throws from List.get.
     */
    public RXMessage getItem(int position) {
        if (getCount() == 0) {
            return null;
        }
        return details.get(position);
    }

    /**
     * Uses the stored message's id, or 0 when the list is empty.
     */
    public long getItemId(int position) {
        if (getCount() == 0) {
            return 0L;
        }
        return details.get(position).getId();
    }

    /**
     * Builds one row in four steps: decide whether the time label shows, resolve the row type and
     * direction, fetch the renderer so it can build or reuse the view, then style the label and
     * bind the message. A null item yields a null view.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        boolean showDate = false;
        RXMessage chattingDetail = getItem(position);
        if (chattingDetail == null) {
            return null;
        }
        if(position == 0) {
            showDate = true;
        }
        if (position != 0) {
            RXMessage previousDetail = getItem(position - 1);
            // Any later row shows its time either when its id was recorded as the head of an
            // earlier page or when it comes at least three minutes (180000 ms) after the previous
            // row: a gap of 3:00 shows the label and a gap of 2:59 does not.
            if (mShowTimePosition.contains(chattingDetail.getMsgId())) {
                showDate = true;
            } else {
                if (chattingDetail.getMsgTime() - previousDetail.getMsgTime() >= 3 * 60 * 1000) {
                    showDate = true;
                }
            }
        }
        // Any direction other than SEND is drawn as received.
        boolean isSend = (chattingDetail.getDirection() == ECMessage.Direction.SEND ? true : false);

        // Starts from the type derived from the message type alone; the branches below may replace
        // it.
        int row_type = ChattingsRowUtils.getChattingMessageType(chattingDetail.getType(), chattingDetail);

        UserData.messagType messageType = chattingDetail.getMessageType();

        // Without an extended message type, only text messages are resolved again, this time with
        // their user data; other types keep the first result.
        if (messageType == null || messageType == UserData.messagType.None) {
            if (chattingDetail.getType() == ECMessage.Type.TXT) {
                row_type = ChattingsRowUtils.getChattingMessageType(chattingDetail.getType(), chattingDetail.getUserData(), chattingDetail);
                // A text message that resolves to type 14 is always drawn with the received
                // layout, whatever its stored direction.
                if (row_type == 14) {
                    isSend = false;
                }
            }
        } else {
            // With an extended message type, the base type is mapped through getMessageExType
            // instead.
            row_type = ChattingsRowUtils.getMessageExType(row_type, chattingDetail.getType(), messageType);
        }

        BaseChattingRow row = getBaseChattingRow(row_type, isSend);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The renderer may reuse convertView, and the holder is read from the tag of the view it
        // returns.
        View resourceRow = row.buildChatView(inflater, convertView);
        BaseHolder holder = (BaseHolder) resourceRow.getTag();

        // Both branches set colour and padding because a recycled view may still carry the other
        // state; the hidden branch also clears the shadow and background.
        if (showDate) {
            holder.getChattingTime().setVisibility(View.VISIBLE);
            holder.getChattingTime().setBackgroundResource(R.drawable.chat_tips_bg);
            String time = RongXinTimeUtils.getChattingItemTime(mContext, chattingDetail.getMsgTime(), false);
            holder.getChattingTime().setText(time);
            holder.getChattingTime().setTextColor(mChatNameColor[0]);
            holder.getChattingTime().setPadding(mHorizontalPadding, mVerticalPadding, mHorizontalPadding, mVerticalPadding);
        } else {
            holder.getChattingTime().setVisibility(View.GONE);
            holder.getChattingTime().setShadowLayer(0, 0, 0, 0);
            holder.getChattingTime().setBackgroundResource(0);
            holder.getChattingTime().setTextColor(mChatNameColor[0]);
            holder.getChattingTime().setPadding(mHorizontalPadding, mVerticalPadding, mHorizontalPadding, mVerticalPadding);
        }

        // The Context is cast to MessagePageAble here, so constructing the adapter with a Context
        // that does not implement it makes this line throw ClassCastException.
        row.buildChattingBaseData((MessagePageAble) mContext, holder, chattingDetail, position, true);

        // Recolours the sender name and removes its shadow only after binding, and only if binding
        // left the name visible.
        if (holder.getChattingUser() != null && holder.getChattingUser().getVisibility() == View.VISIBLE) {
            holder.getChattingUser().setTextColor(mChatNameColor[1]);
            holder.getChattingUser().setShadowLayer(0f, 0f, 0f, 0);
        }

        // Received voice rows always hide the upload state view.
        if (!isSend && chattingDetail.getType() == ECMessage.Type.VOICE) {
            holder.getUploadState().setVisibility(View.GONE);
        }
        return resourceRow;
    }

    /**
     * Builds a key of C, the type number, and T for sent or R for received; type 5 sent gives C5T.
     * Returns null when no ChattingRowType matches, and null from the map when the matched id has
     * no renderer.
     */
    public BaseChattingRow getBaseChattingRow(int msgType, boolean isSend) {
        StringBuilder sb = new StringBuilder();
        sb.append("C");
        sb.append(msgType);
        if (isSend) {
            sb.append("T");
        } else {
            sb.append("R");
        }
        LogUtil.d(TAG, "builder.toString() = " + sb.toString());
        ChattingRowType type = ChattingRowType.fromValue(sb.toString());
        LogUtil.d(TAG, "from Value = " + type);
        if (type == null) {
            return null;
        }
        return (BaseChattingRow) mRowItems.get(type.getId());
    }

    @Override
    public int getViewTypeCount() {
        // One view type per ChattingRowType value; for view recycling, getItemViewType must return
        // a value below this count.
        return ChattingRowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // Resolves only the base row type and direction, without the text user-data or
        // extended-type steps that getView applies, and returns that renderer's view type.
        RXMessage detail = getItem(position);
        try {
            int type = ChattingsRowUtils.getChattingMessageType(detail.getType(), detail);
            boolean isSend = (detail.getDirection() == ECMessage.Direction.SEND ? true : false);
            BaseChattingRow chattingRow = getBaseChattingRow(type, isSend);
            return chattingRow.getChatViewType();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception while resolving, such as one from a null item or from a missing renderer,
        // is printed and view type 8 is returned.
        return 8;
    }

    /**
     * Prepends an older batch in its given order. Null does nothing, but an empty batch still
     * records the current head.
     */
    public void insertDataArrays(List<RXMessage> details) {
        if (details == null) {
            return;
        }
        // The current head becomes an inner row after the insert, so its id is recorded to keep
        // its time label.
        if (getCount() > 0) {
            RXMessage tempMessage = getItem(0);
            if (tempMessage != null) {
                mShowTimePosition.add(tempMessage.getMsgId());
            }
        }
        // Walking backwards and inserting each message at 0 keeps the batch order: with [C] shown
        // and [A, B] given, B goes in first to make [B, C], then A makes [A, B, C].
        for (int i = details.size() - 1; i >= 0; i--) {
            RXMessage msg = details.get(i);
            LogUtil.d(TAG, "[insertDataArrays] " + msg.toString());
            insertData(msg, 0);
        }
    }

    /**
     * Negative positions become 0, and each call notifies the list, so a batch of n messages
     * triggers n redraws.
     */
    private void insertData(RXMessage detail, int position) {
        if (detail != null) {
            initRowType(detail, position >= 0 ? position : 0);
            notifyDataSetChanged();
        }
    }

    /**
     * 刷新消息数据
     *
     * @param chattingDetail
     */
    public void refreshData(RXMessage chattingDetail) {
        if (details == null) {
            return;
        }

        // Matching uses equals, so an equal but different instance replaces the first match; a
        // message not in the list is ignored and nothing is redrawn.
        if (details.contains(chattingDetail)) {
            int index = details.indexOf(chattingDetail);
            details.set(index, chattingDetail);
            notifyDataSetChanged();
        }
    }

    private void initRowType(RXMessage detail) {
        initRowType(detail, details.size());
    }

    /**
     * Adds one message at the head or the end, skipping null messages and recreating any lists
     * that onDestroy set to null.
     */
    private void initRowType(RXMessage detail, int position) {
        if (detail == null) {
            return;
        }
        if (details == null) {
            details = new ArrayList<>();
        }
        if (mShowTimePosition == null) {
            mShowTimePosition = new ArrayList<String>();
        }
        // any position other than the head appends to the end
        if (position == 0) {
            position = 0;
        } else {
            position = details.size();
        }
        details.add(position, detail);
    }

    public void setVoicePosition(int mVoicePosition) {
        this.mVoicePosition = mVoicePosition;
    }

    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public View.OnLongClickListener getOnLongClickListener() {
        return mOnLongClickListener;
    }

    public List<RXMessage> getMessageList() {
      return  details;
    }

    /**
     * Clears the playing position and stops the shared media player so playback does not continue
     * while the page is paused.
     */
    public void onPause() {
        mVoicePosition = -1;
        MediaPlayTools.getInstance().stop();
    }

    public void onResume() {
        notifyDataSetChanged();
    }

    /**
     * Releases the lists and listeners; getCount then returns 0 until setData or an insert
     * recreates the message list.
     */
    public void onDestroy() {
        if (this.details != null) {
            this.details.clear();
            this.details = null;
        }
        if (this.mShowTimePosition != null) {
            this.mShowTimePosition.clear();
            this.mShowTimePosition = null;
        }
        if (this.mRowItem != null) {
            this.mRowItem.clear();
            this.mRowItem = null;
        }
        this.mOnClickListener = null;
        this.mOnLongClickListener = null;
    }
}
