/*
 * Shared base for chat list rows: subclasses inflate their own views and fill message content, and
 * this class adds what rows have in common. buildChattingBaseData first runs the subclass's
 * buildChattingData, then loads the avatar, decides whether to show the sender's name and
 * special-focus mark, and wires avatar click and long-click. getMsgStateResId is a helper that
 * rows for sent messages can call to show delivery state and, when enabled, a read-count label
 * refreshed from the server. The static READ_VIEW_BINDINGS map is shared by all rows, so late
 * server replies update only labels that still show the same message.
 */
package com.yuntongxun.plugin.im.ui.chatting.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.ContextMenu;
import android.view.View;
import android.widget.TextView;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECReadMessageMember;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.greendao3.helper.RXEmployee;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;
import com.yuntongxun.plugin.im.manager.IMPluginManager;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.ReadMemberListActivity;
import com.yuntongxun.plugin.im.ui.chatting.fragment.ChattingFragment;
import com.yuntongxun.plugin.im.ui.chatting.helper.IMChattingHelper;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class BaseChattingRow implements IChattingRow {

    public static final String TAG = "RongXin.BaseChattingRow";

    /**
     * The message each read label is currently bound to, so a late read-status reply is applied
     * only to the row that still shows that message.
     */
    private static final Map<TextView, RXMessage> READ_VIEW_BINDINGS = new WeakHashMap<TextView, RXMessage>();


    /**
     * row view type
     */
    public int mRowType;

    public abstract boolean onCreateRowContextMenu(ContextMenu menu, View row, RXMessage detail);

    /**
     * Shows the delivery state of a sent message on the holder; null and received messages are
     * ignored. Every branch sets the progress bar, and the known states also set the upload icon
     * and optional file-state text.
     */
    protected static void getMsgStateResId(MessagePageAble context
            , int position, BaseHolder holder, RXMessage detail, View.OnClickListener listener) {
        if (detail == null) {
            return;
        }
        ECMessage.Direction direction = detail.getDirection();
        if (direction == ECMessage.Direction.SEND) {
            ECMessage.MessageStatus state = detail.getMsgStatus();
            // A failed send shows the resend icon. Taps on it reach the listener attached at the
            // end of this method.
            if (state == ECMessage.MessageStatus.FAILED) {
                holder.getUploadState().setImageResource(R.drawable.ytx_msg_state_failed_resend);
                holder.getUploadState().setVisibility(View.VISIBLE);
                holder.setProgressBarVisibility(View.GONE);
                if (holder.getFileState() != null) {
                    holder.getFileState().setText(holder.getFileState().getContext().getString(R.string.ytx_send_fail));
                }
            } else if (state == ECMessage.MessageStatus.SUCCESS ||
                    state == ECMessage.MessageStatus.RECEIVE ||
                    state == ECMessage.MessageStatus.READ) {
                // Delivered states clear the icon. For rows with their own upload progress view,
                // they also remove the sending tint from the content image.
                holder.getUploadState().setImageResource(0);
                holder.getUploadState().setVisibility(View.GONE);
                holder.setProgressBarVisibility(View.GONE);

                if (holder.getChattingContentIv() != null && holder.getUploadCp() != null) {
                    holder.getChattingContentIv().clearColorFilter();
                    holder.getUploadCp().setVisibility(View.GONE);
                }
                if (holder.getFileState() != null) {
                    holder.getFileState().setText(holder.getFileState().getContext().getString(R.string.ytx_send_complete));
                }
            } else if (state == ECMessage.MessageStatus.SENDING) {
                holder.getUploadState().setImageResource(0);
                holder.getUploadState().setVisibility(View.GONE);
                // Rows that have their own upload progress view show it instead of the general
                // progress bar, and their content image is tinted with colorFilter while sending.
                holder.setProgressBarVisibility(holder.getUploadCp() != null ? View.GONE : View.VISIBLE);
                if (holder.getChattingContentIv() != null && holder.getUploadCp() != null) {
                    holder.getChattingContentIv().setColorFilter(colorFilter());
                    holder.getUploadCp().setVisibility(View.VISIBLE);
                }
                if (holder.getFileState() != null) {
                    holder.getFileState().setText(holder.getFileState().getContext().getString(R.string.ytx_sending));
                }
            } else {
                // Any other state only hides the progress bar; the upload icon keeps its current
                // image and visibility.
                holder.setProgressBarVisibility(View.GONE);
                LogUtil.d(TAG, "getMsgStateResId: not found this state");
            }

            TextView readed = holder.getReadedView();

            if (readed != null) {
                readed.setTextSize(12);
                // Stores the page on the label and records the message it now shows. This replaces
                // the binding left by whatever message this recycled view showed before.
                readed.setTag(context);
                READ_VIEW_BINDINGS.put(readed, detail);
                // The read label is shown only when the read-status option is on, the message was
                // sent with status SUCCESS, and the page is a ChattingFragment. Neither the
                // session nor the sender may be ~ytxfa, the sender must differ from the session
                // id, and a group must not be stored with a count of one.
                if (RXConfig.MESSAGE_READ_STATUS && direction == ECMessage.Direction.SEND
                        && detail.getMsgStatus() == ECMessage.MessageStatus.SUCCESS
                        && context instanceof ChattingFragment
                        && !detail.getSessionId().equals("~ytxfa")
                        && !detail.getForm().equals("~ytxfa")
                        && !detail.getForm().equals(detail.getSessionId())
                        && isVisibilityGroupReadCount(detail.getSessionId())) {

                    initReadCount(detail, readed);
                    // Session ids starting with g, in either case, are treated as groups here.
                    // Only groups get a clickable read label that opens the member list.
                    if (detail.getSessionId().toLowerCase().startsWith("g")) {
                        initReadClick(readed, detail);
                    }
                } else {
                    readed.setVisibility(View.GONE);
                }
            }

            // Tagging the upload icon with the message and position lets the shared click listener
            // know which row was tapped.
            ViewHolderTag viewHolderTag = ViewHolderTag.createTag(detail, 4, position);
            holder.getUploadState().setTag(viewHolderTag);
            holder.getUploadState().setOnClickListener(listener);
        }
    }

    /**
     * Returns false only for a g-prefixed session whose locally stored group has a count of one.
     * Other sessions, and groups missing from the local database, return true.
     */
    private static boolean isVisibilityGroupReadCount(String sessionId) {
        if (sessionId.toLowerCase().startsWith("g")) {
            ECGroup group = DBECGroupTools.getInstance().getECGroup(sessionId);
            if (group != null && group.getCount() == 1) {
                return false;
            }
        }

        return true;
    }

    /**
     * Fills the read label. For groups, getIsRead holds zero when everyone has read and minus the
     * unread count otherwise: 3 unread members are stored as -3 and shown as an unread count of 3.
     * The cached value is shown at once, then a server query refreshes both the database and the
     * label.
     */
    private static void initReadCount(final RXMessage msg, final TextView readStatusTv) {


        final Context context = readStatusTv.getContext();
        if (msg.getSessionId().toLowerCase().startsWith("g")) {

            readStatusTv.setText(msg.getIsRead() == 0 ? context.getString(R.string.ytx_read) : context.getString(R.string.ytx_un_read_count, Math.abs(msg.getIsRead())));
            readStatusTv.setVisibility(View.VISIBLE);


            IMChattingHelper.getInstance().queryMessageReadStatus(msg.toMessage(), new ECChatManager.OnQueryMessageReadStatusListener() {
                @Override
                public void onQueryMessageReadStatusResult(ECError error, ArrayList<ECReadMessageMember> read, ArrayList<ECReadMessageMember> unRead) {
                    // Only error code 200 updates anything; any other result leaves the cached
                    // text on the label.
                    if (error.errorCode == 200) {
                        // Writes the new unread count on an io thread, and the empty subscriber
                        // only starts that work. A null list is stored as zero, meaning all read.
                        Single.just(unRead)
                                .subscribeOn(Schedulers.io())
                                .map(new Func1<ArrayList<ECReadMessageMember>, Object>() {
                                    @Override
                                    public Object call(ArrayList<ECReadMessageMember> ecReadMessageMembers) {

                                        msg.setIsRead(ecReadMessageMembers == null ? 0 : -ecReadMessageMembers.size());
                                        DBECMessageTools.getInstance().update(msg, false);
                                        return null;
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Object>() {
                                    @Override
                                    public void call(Object o) {

                                    }
                                });

                        // When the reply arrives, the label may have been recycled for another
                        // message. An identity check against the current binding skips the text
                        // update in that case, but the database write above still runs.
                        if (READ_VIEW_BINDINGS.get(readStatusTv) != msg) {
                            return;
                        }
                        // A null or empty unread list shows the read text. Otherwise the text
                        // shows the unread count: 2 remaining members give the unread-count string
                        // with 2.
                        readStatusTv.setText(unRead != null && unRead.size() != 0 ? context.getString(R.string.ytx_un_read_count, Math.abs(unRead.size())) : context.getString(R.string.ytx_read));
                        readStatusTv.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            // For non-group sessions, any value of zero or more counts as read, and no server
            // query is made.
            readStatusTv.setText(context.getString(msg.getIsRead() >= 0 ? R.string.ytx_read : R.string.ytx_un_read));
            readStatusTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens ReadMemberListActivity with the message as the msg extra. This replaces any earlier
     * click listener on the label.
     */
    private static void initReadClick(final View chatting_read, final RXMessage msg) {
        chatting_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(chatting_read.getContext(),
                        ReadMemberListActivity.class);
                intent.putExtra("msg", msg);
                chatting_read.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Entry point for filling a row: subclass content first, then avatar, name and listeners.
     * detail must be non-null here because getForm is called on it directly. debug decides whether
     * received messages show the sender name.
     */
    @Override
    public void buildChattingBaseData(final MessagePageAble context, final BaseHolder holder
            , final RXMessage detail, final int position, final boolean debug) {
        buildChattingData(context, holder, detail, position);
        setContactPhoto(context, holder, detail);

        // The special-focus query is keyed by the sender account from getForm. Without a
        // registered listener, the mark stays off.
        final String sessionId = detail.getForm();
        boolean showSpecialFocus = false;
        if (IMPluginManager.getManager().onQueryByDBRXSpecialListener != null) {
            showSpecialFocus = IMPluginManager.getManager().onQueryByDBRXSpecialListener.onSpecialFocusQuery(sessionId);
        }
        TextView display = holder.getChattingUser();
        if (display != null) {

            // Names and the special-focus mark are handled only when isPeerChat is true and the
            // message was received. When isPeerChat is false the name is hidden; for sent messages
            // these views are not touched.
            if (context.isPeerChat()) {
                if (detail.getDirection() == ECMessage.Direction.RECEIVE) {
                    if (debug) {
                        display.setVisibility(View.VISIBLE);

                        RXEmployee em = IMPluginManager.getManager().queryEmployeeByAccount(detail.getForm());

                        String displayName = detail.getNickName();

                        // Name fallback: the message nickname, unless it is empty or equals the
                        // account. Next comes the employee's name, or the account when that name
                        // is empty. If the result is still empty, a name is resolved from the
                        // session and sender.
                        if (BackwardSupportUtil.isNullOrNil(detail.getNickName()) || detail.getNickName().equals(detail.getForm())) {
                            if (em != null) {
                                displayName = BackwardSupportUtil.isNullOrNil(em.getUnm()) ? detail.getForm() : em.getUnm();
                            }
                        }

                        if (BackwardSupportUtil.isNullOrNil(displayName)) {
                            displayName = IMPluginHelper.initGroupDisplayName(context.getCurrentActivity(), detail.getSessionId(), detail.getForm());
                        }

                        // The relative size span starts at the end of the name, so the name itself
                        // keeps its normal size.
                        SpannableString ss = new SpannableString("" + displayName);
                        ss.setSpan(new RelativeSizeSpan(0.9f), displayName.length(), ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        display.setText(ss);
                    } else {
                        display.setVisibility(View.GONE);
                    }
                    setSpecialFocusDisplay(showSpecialFocus, holder);
                }
            } else {
                display.setVisibility(View.GONE);
            }
        }
        setContactPhotoClickListener(context, holder, detail);
    }

    private void setSpecialFocusDisplay(boolean showSpecialFocus, BaseHolder holder) {
        if (holder == null || holder.getSpecialFocusTv() == null) {
            return;
        }
        holder.getSpecialFocusTv().setVisibility(showSpecialFocus ? View.VISIBLE : View.GONE);
    }

    private void setContactPhotoClickListener(final MessagePageAble context, BaseHolder holder, final RXMessage detail) {

        if (holder.getChattingAvatar() != null && detail != null) {
            holder.getChattingAvatar().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String account = detail.getForm();

                    // Taps on avatars of the -999 account do nothing.
                    if("-999".equals(account)) {
                        return;
                    }

                    IMPluginHelper.initAvatarClickListener(context.getCurrentActivity(), account);
                }
            });

            holder.getChattingAvatar().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long-pressing another user's avatar in a ChattingFragment inserts an
                    // @mention into the input. The name plus a U+2005 space is appended to the
                    // footer text, the account is registered with the footer, and the footer mode
                    // is set to 1.
                    if (context instanceof ChattingFragment) {

                        if(!detail.getForm().equals(AppMgr.getUserId())) {
                            final ChattingFragment mFragment = (ChattingFragment) context;
                            /** @人 **/
                            if (mFragment.isPeerChat() && !mFragment.mAtSomeone && !mFragment.mIsDraging) {
                                // mAtSomeone blocks further mentions for 2000 ms after one is
                                // added, and mIsDraging blocks them while dragging.
                                mFragment.mAtSomeone = true;
                                String displayName = IMPluginHelper.initNickName(RongXinApplicationContext.getContext(), detail.getForm());
                                mFragment.getChattingFooter().setLastText(mFragment.getChattingFooter().getLastText() + "@" + displayName + "\u2005");
                                mFragment.getChattingFooter().putSomebody(detail.getForm());
                                mFragment.getChattingFooter().setMode(1);
                                v.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mFragment.mAtSomeone = false;
                                    }
                                }, 2000);
                            }
                        }

                    }
                    // Always consumes the long press, even when nothing was inserted, so no
                    // further long-click handling runs.
                    return true;
                }
            });
        }
    }

    /**
     * Adds -80 to each red, green and blue channel and leaves alpha as it is. A pixel with red 200
     * becomes 120, and channel values below 80 clamp to 0.
     */
    private static ColorMatrixColorFilter colorFilter() {
        ColorMatrix cm = new ColorMatrix();
        float saturation = -80;
        cm.set(new float[]{1f, 0, 0, 0, saturation,
                0, 1f, 0, 0, saturation,
                0, 0, 1f, 0, saturation,
                0, 0, 0, 1f, 0});
        return new ColorMatrixColorFilter(cm);
    }

    private void setContactPhoto(MessagePageAble context, BaseHolder holder, RXMessage detail) {
        // Skips avatar loading when there is no page, or when its activity is missing or
        // finishing.
        if (context == null || context.getCurrentActivity() == null || context.getCurrentActivity().isFinishing()) {
            return;
        }
        if (holder.getChattingAvatar() != null) {

            try {
                // A received message with no sender gets no avatar load.
                if (TextUtils.isEmpty(detail.getForm()) && detail.getDirection() == ECMessage.Direction.RECEIVE) {
                    return;
                }

                if (detail.getDirection() == ECMessage.Direction.SEND) {
                    // Sent messages whose sender is ~ytxfa use the current user's account for the
                    // avatar.
                    IMPluginHelper.initAvatarBindCallBack(context.getCurrentActivity(), holder.getChattingAvatar(), detail.getForm().equals("~ytxfa") ? AppMgr.getUserId() : detail.getForm());
                } else {

                    if(detail.getForm().equals("-999")) {
                        // Received messages from -999 use a fixed drawable instead of a looked-up
                        // avatar.
                        holder.getChattingAvatar().setImageResource(R.drawable.gouuse_sec);
                    } else {
                        IMPluginHelper.initAvatarBindCallBack(context.getCurrentActivity(), holder.getChattingAvatar(), detail.getForm());
                    }
                }
            } catch (Exception e) {
                // Any exception while choosing the avatar is only printed, so the rest of the row
                // is still filled.
                e.printStackTrace();
            }
        }
    }

    /**
     * 构建 聊天界面 消息数据
     * @param context
     * @param holder
     * @param detail
     * @param position
     */
    protected abstract void buildChattingData(MessagePageAble context, BaseHolder holder, RXMessage detail, int position);


    /**
     * The row type is kept as mRowType and compared with the holder type when views are reused.
     */
    public BaseChattingRow(int rowType) {
        mRowType = rowType;
    }
}
