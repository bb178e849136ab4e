/*
 * Searches the text messages of one conversation for a typed keyword and lets the user open a hit
 * in the chat screen. onCreate reads the "recipients" extra, resolves a display name and wires a
 * cursor-backed adapter to the list. The search bar callbacks in initActionBar push each new
 * keyword into ChattingInfoAdapter.query, which reloads the cursor and reports the hit count
 * through OnSearchResultListener to dealWithSearch. dealWithSearch then switches between the
 * result list, a no-result message and a blank screen. The adapter's cursor is closed in
 * onDestroy, and collapsing the search view finishes the activity.
 */
package com.yuntongxun.plugin.im.ui.chatting;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.common.ui.ECSuperActivity;
import com.yuntongxun.plugin.common.ui.tools.SearchViewHelper;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXConversation;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXConversationTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.common.base.RongXinPortraitureUtils;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;
import com.yuntongxun.plugin.im.ui.CCPListAdapter;

/**
 * 描述：搜索聊天记录
 */
public class SelectChatInfoActivity extends ECSuperActivity {

    /**
     * Conversation id taken from the "recipients" extra; the activity finishes at once when it is
     * null or empty.
     */
    String mRecipients;
    /**
     * Title shown on each row and passed to the chat screen; stays null when the group lookup
     * finds no record.
     */
    String mUsername;
    ListView mListView;
    private TextView mEmptyView;
    private ChattingInfoAdapter mChattingInfoAdapter;
    private SearchViewHelper mSearchViewHelper;
    /**
     * Latest text from the search bar, read by dealWithSearch to build the no-result message.
     */
    private String mKeywords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();

        findViewById(R.id.ytx_search_ll).setBackgroundResource(R.drawable.login_background);
        mListView = (ListView) findViewById(R.id.ytx_search_chat_content_lv);
        mListView.setVisibility(View.VISIBLE);
        mEmptyView = (TextView) findViewById(R.id.ytx_empty_search_result_tv);

        mRecipients = getIntent().getStringExtra("recipients");

        // Without a conversation id there is nothing to search, so the activity closes before any
        // adapter is created.
        if (BackwardSupportUtil.isNullOrNil(mRecipients)) {
            ToastUtil.showMessage("联系人不存在");
            finish();
            return;
        }

        // When BackwardSupportUtil.isPeerChat accepts the id, the name comes from the stored group
        // record; otherwise it is resolved as a contact nickname.
        if (BackwardSupportUtil.isPeerChat(mRecipients)) {
            ECGroup ecGroup = DBECGroupTools.getInstance().getECGroup(mRecipients);
            if (ecGroup != null) {
                mUsername = ecGroup.getName();
            }
        } else {
            mUsername = IMPluginHelper.initNickName(this, mRecipients);
        }


        // The adapter looks up the conversation row once, in its constructor, so mRecipients must
        // be set before this line.
        mListView.setAdapter(mChattingInfoAdapter = new ChattingInfoAdapter(this, mRecipients, mUsername));
        // Hit counts from each non-empty query arrive here and drive the switch between the list
        // and the empty view.
        mChattingInfoAdapter.setOnSearchResultListener(new ChattingInfoAdapter.OnSearchResultListener() {
            @Override
            public void onResult(int count) {
                dealWithSearch(count);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mChattingInfoAdapter != null) {
                    RXMessage msg = mChattingInfoAdapter.getItem(position);
                    // Guards against a null row from the adapter before the intent is built.
                    if (msg == null || BackwardSupportUtil.isNullOrNil(mRecipients)) {
                        return;
                    }
                    // Opens the chat screen positioned on the chosen message, passing its local
                    // row id plus a flag marking that it came from a search result.
                    Intent intent = new Intent(SelectChatInfoActivity.this, ChattingActivity.class);
                    intent.putExtra("msg_local_id", msg.getId());
                    intent.putExtra("show_search_chat_content_result", true);
                    intent.putExtra("recipients", mRecipients);
                    intent.putExtra("contact_user", mUsername);
                    startActivity(intent);


                }
            }
        });

    }

    /**
     * Builds the search bar already expanded. Collapsing it counts as leaving the screen, so it
     * hides the keyboard and finishes.
     */
    private void initActionBar() {
        mSearchViewHelper = new SearchViewHelper(false);
        mSearchViewHelper.doExpandActionView(true);
        mSearchViewHelper.mOnSearchViewListener = new SearchViewHelper.OnSearchViewListener() {
            @Override
            public void startExpandSearchView() {
            }
            @Override
            public void startCollapseView() {
                hideSoftKeyboard();
                finish();
            }
            // Empty or null text calls query("") and then dealWithSearch(-1), which hides both the
            // list and the empty view. query("") leaves the old cursor in place, so hiding the
            // list is what removes stale hits. Any other text reloads the cursor, and the count
            // comes back through the listener.
            @Override
            public void onSearchTextChange(String newText) {
                mKeywords = newText;
                if(BackwardSupportUtil.isNullOrNil(newText)) {
                    mChattingInfoAdapter.query("");
                    dealWithSearch(-1);
                } else {
                    mChattingInfoAdapter.query(newText);
                }
            }

            // Clearing the field is handled exactly like typing an empty string.
            @Override
            public void onSearchClear() {
                onSearchTextChange("");
            }

            // Returns false, so submitting does nothing beyond the live search on each text
            // change.
            @Override
            public boolean startSearch(String query) {
                return false;
            }
        };
    }

    @Override
    public int getLayoutId() {
        return R.layout.ytx_chatting_search_vs;
    }

    public boolean isPeerChat(String recipients) {

        return recipients != null && recipients.toLowerCase().startsWith("g");
    }

    /**
     * Drops focus from the search field when the screen pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mSearchViewHelper != null) {
            mSearchViewHelper.clearFocus();
        }
    }

    /**
     * Closes the adapter's cursor before teardown; the null check covers the early finish in
     * onCreate, where no adapter is built.
     */
    @Override
    protected void onDestroy() {
        if (mChattingInfoAdapter != null) {
            mChattingInfoAdapter.closeCursor();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (mSearchViewHelper != null) {
            mSearchViewHelper.onCreateOptionsMenu(this, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (mSearchViewHelper != null) {
            mSearchViewHelper.onPrepareOptionsMenu(this, menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Maps a hit count to what is visible. Above zero shows the list. Zero shows the empty view
     * with a message. A negative value, used for a cleared search, hides both.
     */
    public void dealWithSearch(int countCount) {
        if (countCount > 0) {
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        } else if (countCount == 0) {

            // The message is rebuilt only while a keyword is set; with no keyword the empty view
            // keeps its earlier text.
            if (!BackwardSupportUtil.isNullOrNil(mKeywords)) {
                String startStr = getString(R.string.ytx_no_result_start);
                String endStr = getString(R.string.ytx_no_result_end);
                SpannableString spannableString = new SpannableString(startStr + mKeywords + endStr);
                // Colours only the keyword. For example, if the start string has 6 characters and
                // the keyword is "abc", the span covers indexes 6 to 9 and does not grow when text
                // is inserted at either edge.
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ytx_color)), startStr.length(), (startStr + mKeywords).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mEmptyView.setText(spannableString);
                mEmptyView.setVisibility(View.VISIBLE);
            }

            mListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Cursor-backed list of text messages from one conversation that match the current keyword,
     * with a listener that reports each result count.
     */
    private static class ChattingInfoAdapter extends CCPListAdapter<RXMessage> {
        String recipient;
        String mKeywords;
        String username;
        /**
         * Row id of the conversation for this recipient, or -1 when no conversation row exists;
         * passed to every message query.
         */
        long mSid;
        OnSearchResultListener mOnSearchResultListener;

        /**
         * Resolves mSid once, so a conversation created later is not picked up by this adapter.
         */
        ChattingInfoAdapter(Context context, String recipient, String username) {
            super(context, new RXMessage());
            this.recipient = recipient;
            this.username = username;
            RXConversation rxConversation = DBRXConversationTools.getInstance().queryConversionBySessionId(recipient);
            mSid = rxConversation == null ? -1 : rxConversation.getId();
        }

        /***
         * 查询条件更换，同时值改变
         */
        public void query(String key) {
            // An empty key only stores the value and keeps the current cursor; a non-empty key
            // replaces the cursor through initCursor.
            mKeywords = key;
            if (!BackwardSupportUtil.isNullOrNil(mKeywords)) {
                closeCursor();
                initCursor();
            }
        }


        /**
         * Ignores both parameters and always queries with the stored mKeywords and mSid. The count
         * callback fires after the new cursor is set, so getCount reflects the fresh results; it
         * is skipped for an empty keyword.
         */
        @Override
        protected void notifyChange(String key, boolean guess) {
            setCursor(DBECMessageTools.getInstance().queryTextMessage(mKeywords, mSid));
            if (mOnSearchResultListener != null && !BackwardSupportUtil.isNullOrNil(mKeywords)) { // 关键字不为空时回调结果数量
                mOnSearchResultListener.onResult(getCount());
            }
            super.notifyDataSetChanged();
        }


        /**
         * Closes any open cursor before reloading, so each reload leaves only one cursor held.
         */
        @Override
        protected void initCursor() {
            closeCursor();
            notifyChange("", false);
        }

        /**
         * Builds a fresh RXMessage for each row rather than reusing the passed item, and fills it
         * from the cursor's current position.
         */
        @Override
        protected RXMessage getItem(RXMessage item, Cursor cursor) {
            item = new RXMessage();
            item.setCursor(cursor);
            return item;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates a new row when there is no recycled view or the recycled view carries no
            // holder tag.
            if (convertView == null || convertView.getTag() == null) {
                convertView = View.inflate(mContext, R.layout.activity_select_chat_listview, null);
                holder = new ViewHolder();
                holder.mAvatar = (ImageView) convertView.findViewById(R.id.avatar_iv);
                holder.mNickName = (TextView) convertView.findViewById(R.id.name_tv);
                holder.mContent = (TextView) convertView.findViewById(R.id.chat_msg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RXMessage rxMessage = getItem(position);
            // Treats each row's body as an ECTextMessageBody, so the cursor must yield only text
            // messages.
            holder.mContent.setText(((ECTextMessageBody) rxMessage.getBody()).getMessage());
            // Uses the same id test as onCreate. A matching id gets one avatar for the whole
            // conversation; otherwise each row shows its message sender's avatar.
            if (BackwardSupportUtil.isPeerChat(recipient)) {
                RongXinPortraitureUtils.initRongxinPortraiture(mContext, holder.mAvatar, recipient);
            } else {
                IMPluginHelper.initAvatarBindCallBack(mContext, holder.mAvatar, rxMessage.getForm());
            }
            holder.mNickName.setText(username);
            return convertView;
        }

        public void setOnSearchResultListener(OnSearchResultListener mOnSearchResultListener) {
            this.mOnSearchResultListener = mOnSearchResultListener;
        }


        public interface OnSearchResultListener {
            void onResult(int result);
        }

        static class ViewHolder {
            ImageView mAvatar;
            TextView mNickName;
            TextView mContent;
        }
    }
}
