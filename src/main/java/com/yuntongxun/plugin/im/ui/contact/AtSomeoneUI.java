/*
 * Shows the members of one group, read from the local database through a cursor adapter, in one of
 * two modes chosen by an intent extra. In the at mode an "@all" header is added, and a tap returns
 * the chosen member's account as the activity result, or the group id for the header. In the
 * member mode a tap hands the account to IMPluginHelper's avatar handler. While started, the
 * activity is registered with GroupMemberService and asks it to sync the group; each sync callback
 * for this group reloads the list unless a search is active. Typing in the search box re-queries
 * with the text as a filter.
 */
package com.yuntongxun.plugin.im.ui.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.ui.ECSuperActivity;
import com.yuntongxun.plugin.common.ui.tools.SearchViewHelper;
import com.yuntongxun.plugin.emoji.CCPEditText;
import com.yuntongxun.plugin.emoji.EmojiconTextView;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroupMember;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXGroupMemberTools;
import com.yuntongxun.plugin.greendao3.helper.RXDepartmentDao;
import com.yuntongxun.plugin.greendao3.helper.RXEmployeeDao;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;
import com.yuntongxun.plugin.im.ui.CCPListAdapter;
import com.yuntongxun.plugin.im.ui.group.model.GroupMemberService;
import com.yuntongxun.plugin.im.view.AtAllView;

public class AtSomeoneUI extends ECSuperActivity implements
        GroupMemberService.OnSynsGroupMemberListener {

    public static final String EXTRA_GROUP_ID = "extra_group_id";
    public static final String EXTRA_GROUP_MEMBER_COUNT = "extra_group_member_count";

    public static final String EXTRA_PURPOSE_TYPE = "extra_purpose_type";

    public static final int TYPE_GROUP_AT = 0;
    public static final int TYPE_GROUP_MEMBER = 1;


    public static final String EXTRA_SELECT_CONV_USER = "select_conv_user";
    /**
     * Set by the search box's watcher; while it is true, sync callbacks leave the filtered results
     * alone instead of reloading the full list.
     */
    private boolean mSearching = false;

    private AtSomeAdapter mAdapter;
    private ListView mListView;
    private AtAllView atAllView;
    private CCPEditText ccpEditText;
    private int purpose;
    private String mGroupId;
    private int groupMemberCount;

    private SearchViewHelper mSearchViewHelper;

    @Override
    public int getLayoutId() {
        return R.layout.at_someone_ui;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing purpose extra defaults to 1, which is TYPE_GROUP_MEMBER.
        purpose = getIntent().getIntExtra(EXTRA_PURPOSE_TYPE, 1);
        mGroupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
        groupMemberCount = getIntent().getIntExtra(EXTRA_GROUP_MEMBER_COUNT, 0);
        // Without a group id nothing can be queried, so the activity closes before any view or
        // adapter is set up.
        if (TextUtil.isEmpty(mGroupId)) {
            finish();
            return;
        }

        initView();

    }

    @Override
    protected void onStop() {
        super.onStop();
        GroupMemberService.removeListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with removal in onStop, and a sync is requested on every start so
        // that the list refreshes when the callback arrives.
        GroupMemberService.addListener(this);
        GroupMemberService.synsGroupMember(mGroupId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSearchViewHelper!=null){
            mSearchViewHelper.doCollapseActionView();
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (purpose == TYPE_GROUP_AT) {
                // List positions count header views (the @all row in this mode), so they are
                // shifted to adapter positions: with one header, position 3 is adapter item 2, and
                // position 0 is the header itself.
                int headCount = mListView.getHeaderViewsCount();

                if (position < headCount) {
                    return;
                }
                int p = position - headCount;

                if (mAdapter == null || mAdapter.getItem(p) == null) {
                    return;
                }
                RXGroupMember member = (RXGroupMember) mAdapter.getItem(p);
                // An empty account sets no result, yet the activity still closes.
                if (!TextUtils.isEmpty(member.getVoipAccount())) {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_SELECT_CONV_USER, member.getVoipAccount());
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
            } else if (purpose == TYPE_GROUP_MEMBER) {
                // No header is added in this mode, so the list position is used directly as the
                // adapter position.
                RXGroupMember member = (RXGroupMember) mAdapter.getItem(position);
                IMPluginHelper.initAvatarClickListener(AtSomeoneUI.this, member.getVoipAccount());
            }

        }
    };

    private void initView() {
        setActionBarTitle(purpose == TYPE_GROUP_AT ? getString(R.string.room_at_someone) : getString(R.string.group_members_list, groupMemberCount));
        mListView = (ListView) findViewById(R.id.chatroom_member_lv);
        mListView.setOnItemClickListener(onItemClickListener);
        // Headers are added before setAdapter, which older Android versions require for ListView.
        initHeadView();
        mAdapter = new AtSomeAdapter(this, purpose, mGroupId);
        mListView.setAdapter(mAdapter);

        ccpEditText = (CCPEditText) findViewById(R.id.ytx_search_et);
        ccpEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mAdapter == null) {
                    return;
                }

                // Clearing the text reloads the unfiltered list; any other text is passed to the
                // query as the filter.
                mSearching = !TextUtils.isEmpty(s.toString()) ? true : false;
                if (!mSearching) {
                    mAdapter.notifyChange();
                } else {
                    mAdapter.notifyChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void initHeadView() {
        if (purpose == TYPE_GROUP_AT) {
            // Dropping the previous header keeps a repeated call from stacking two @all rows.
            if (atAllView != null) {
                mListView.removeHeaderView(atAllView);
            }
            atAllView = new AtAllView(this);
            atAllView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Picking @all returns the group id in the same extra that a member pick uses
                    // for its account.
                    intent.putExtra(EXTRA_SELECT_CONV_USER, mGroupId);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
            mListView.addHeaderView(atAllView);
        }
    }


    @Override
    public void onSynsGroupMember(String groupId) {
        if (mSearching) {
            return;
        }
        // Callbacks for other groups, or with no group id, are ignored.
        if (groupId == null || !mGroupId.equals(groupId)) {
            return;
        }
        if (mAdapter != null) {
            mAdapter.notifyChange();
        }
    }


    /**
     * Cursor adapter whose type field picks the query: the at mode uses
     * getGroupMembersByCursorExceptSelf and the member mode uses querySubAll, each taking an
     * optional filter.
     */
    public static class AtSomeAdapter extends CCPListAdapter<RXGroupMember> {
        private String mGroupId;
        private int type;

        public AtSomeAdapter(Context mContext, int type, String groupId) {
            super(mContext, new RXGroupMember());
            this.mGroupId = groupId;
            this.type = type;
        }

        protected void notifyChange() {
            notifyChange("", false);
        }

        @Override
        protected void notifyChange(String filter, boolean forceRequery) {

            Cursor cursor = type == TYPE_GROUP_AT ? DBRXGroupMemberTools.getInstance().getGroupMembersByCursorExceptSelf(mGroupId)
                    : DBRXGroupMemberTools.getInstance().querySubAll(mGroupId, null, 0);

            // The new cursor is swapped in before notifying, so the list redraws from the fresh
            // query.
            setCursor(cursor);

            super.notifyDataSetChanged();
        }

        public void notifyChange(String filter) {
            Cursor cursor = type == TYPE_GROUP_AT ? DBRXGroupMemberTools.getInstance().getGroupMembersByCursorExceptSelf(mGroupId, filter)
                    : DBRXGroupMemberTools.getInstance().querySubAll(mGroupId, filter, 0);
            setCursor(cursor);
            super.notifyDataSetChanged();
        }

        @Override
        protected void initCursor() {
            // The first load is unfiltered.
            notifyChange();
        }

        @Override
        protected RXGroupMember getItem(RXGroupMember object, Cursor cursor) {
            // Columns 0 to 4 are read by position (account, name, avatar url, avatar md5, sex) and
            // the rest by column name; a row with an empty name uses the account as the name.
            RXGroupMember member = new RXGroupMember();
            member.setBelong(mGroupId);
            member.setVoipAccount(cursor.getString(0));

            String name = cursor.getString(1);
            if (TextUtils.isEmpty(name)) {
                member.setEmployeeName(member.getVoipAccount());
            } else {
                member.setEmployeeName(name);
            }
            member.setAvaterUrl(cursor.getString(2));
            member.setAvaterMd5(cursor.getString(3));
            member.setSex(cursor.getInt(4));
            member.setMtel(cursor.getString(cursor.getColumnIndex(RXEmployeeDao.Properties.Mtel.columnName)));//mtel
            member.setDnm(cursor.getString(cursor.getColumnIndex(RXDepartmentDao.Properties.Dnm.columnName)));//dnm
            member.setUp(cursor.getString(cursor.getColumnIndex(RXEmployeeDao.Properties.Up.columnName)));//up

            return member;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // A recycled view without a holder tag is inflated anew rather than reused.
            if (view == null || view.getTag() == null) {
                view = View.inflate(mContext, R.layout.at_someone_item, null);
                ViewHolder holder = new ViewHolder();
                holder.mAvatar = (ImageView) view.findViewById(R.id.content);
                holder.name_tv = (EmojiconTextView) view.findViewById(R.id.at_someone_item_nick);
                holder.pemission = (TextView) view.findViewById(R.id.at_someone_item_pemission);
                holder.account = (TextView) view.findViewById(R.id.at_someone_item_account);
                view.setTag(holder);
            }

            RXGroupMember member = getItem(position);

            ViewHolder holder = (ViewHolder) view.getTag();
            if (member != null) {
                // The shown name and avatar are resolved from the account through IMPluginHelper,
                // not from the name stored by getItem.
                holder.name_tv.setText(IMPluginHelper.initNickName(mContext, member.getVoipAccount()));
                IMPluginHelper.initAvatarBindCallBack(mContext, holder.mAvatar, member.getVoipAccount());

                // The department is appended after a separator, so a department of Sales reads " |
                // Sales"; no department leaves the field blank.
                holder.pemission.setText(TextUtil.isEmpty(member.getDnm()) ? "" : " | " + member.getDnm());
                holder.account.setText(member.getMtel());
            }
            return view;
        }

        static class ViewHolder {
            ImageView mAvatar;
            EmojiconTextView name_tv;
            TextView pemission;
            TextView account;
        }
    }

}
