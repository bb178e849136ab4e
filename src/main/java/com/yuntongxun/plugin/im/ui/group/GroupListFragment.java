/*
 * Shows the user's IM groups in a list and supports searching them by group name or by member,
 * highlighting the matched text. GroupAdapter normally pages rows from the database group cursor;
 * when a search has hits it switches to an in-memory result list built by searchGroup and
 * searchGroupMember. Group sync broadcasts, GroupService callbacks, database observers and
 * pull-down refresh all end in GroupAdapter.notifyChange, which reloads the cursor. The
 * GroupService listener is held from onStart to onStop and the database observers from onResume to
 * onPause. Tapping a row either returns the group to the calling activity, hands it to the host's
 * callback, or opens the group conversation.
 */
package com.yuntongxun.plugin.im.ui.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.base.RXPullDownView;
import com.yuntongxun.plugin.common.presentercore.presenter.BasePresenter;
import com.yuntongxun.plugin.common.ui.CCPFragment;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.ECGroupDao;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroup;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXGroupMemberTools;
import com.yuntongxun.plugin.greendao3.helper.RXEmployeeDao;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.common.base.RongXinPortraitureUtils;
import com.yuntongxun.plugin.im.ui.CCPListAdapter;
import com.yuntongxun.plugin.im.ui.chatting.helper.IMChattingHelper;
import com.yuntongxun.plugin.im.ui.group.model.DemoGroup;
import com.yuntongxun.plugin.im.ui.group.model.GroupService;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组列表
 */

public class GroupListFragment extends CCPFragment implements GroupService.Callback {
    private ListView mListView;
    private GroupAdapter mGroupAdapter;
    /**
     * Read from the host activity's intent; when true, a row tap sets the group as the activity
     * result and finishes instead of opening a chat.
     */
    private boolean mNeedResult = false;
    /**
     * Created in onActivityCreated, so doSearchTextChange and showSearchResult depend on that
     * having run first.
     */
    private isShowGroupListFragment isShowGroupListFragment;

    private RXPullDownView mPullDownView;

    private View emptyView;

    public interface isShowGroupListFragment {
        /**
         * 切换列表与空视图的显示
         */
        void onListViewIsShow(boolean isShow);
    }

    @Override
    public int getLayoutId() {
        return R.layout.groups_activity;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            mNeedResult = intent.getBooleanExtra("com.yuntongxun.rongxin_needResult", false);
        }

        // A list surviving from an earlier onActivityCreated is detached from its old adapter
        // before the view is looked up again.
        if (mListView != null) {
            mListView.setAdapter(null);
        }
        mListView = (ListView) findViewById(R.id.group_list);
        emptyView =findViewById(R.id.empty_tip_tv);
        mListView.setEmptyView(emptyView);
        mListView.setOnItemClickListener(onItemClickListener);
        mGroupAdapter = new GroupAdapter(getActivity());
        mListView.setAdapter(mGroupAdapter);
        findViewById(R.id.loading_tips_area).setVisibility(View.GONE);
        // Both actions arrive in handleReceiver, which reloads the list through onSyncGroup.
        registerReceiver(new String[]{"com.yuntongxun.rongxin.ACTION_SYNC_GROUP"
                , "com.yuntonxun.ecdemo.ACTION_GROUP_DEL"});
        isShowGroupListFragment = new isShowGroupListFragment() {
            @Override
            public void onListViewIsShow(boolean isShow) {
                // The final visibility depends only on isShow: true shows the list and hides the
                // empty tip, false does the reverse.
                mListView.setVisibility(View.GONE);
                mListView.setVisibility(isShow?View.VISIBLE:View.GONE);
                emptyView.setVisibility(isShow?View.GONE:View.VISIBLE);
            }
        };
        mPullDownView = (RXPullDownView) findViewById(R.id.pull_down_view);
        // The pull-down view asks the two scroll listeners below whether the list is at its top or
        // bottom, and calls mOnRefreshAdapterDataListener when a top pull starts.
        mPullDownView.setTopViewVisibility(true);
        mPullDownView.setIsTopShowAll(false);
        mPullDownView.setIsBottomShowAll(true);
        mPullDownView.setOnStartTopRefreshListener(mOnRefreshAdapterDataListener);
        mPullDownView.setOnViewScrollTopListener(mOnListViewTopListener);
        mPullDownView.setOnViewScrollBottomListener(mOnListViewBottomListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is registered before the sync starts, so sync results reach this fragment;
        // onStop removes it again.
        GroupService.addListener(this);
        GroupService.syncGroup();
    }

    @Override
    public void onStop() {
        super.onStop();
        GroupService.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Observers are registered only while resumed, so the adapter is reloaded here to pick up
        // changes made while paused.
        DBECMessageTools.getInstance().registerObserver(mGroupAdapter);
        DBECGroupTools.getInstance().registerObserver(mGroupAdapter);

        mGroupAdapter.notifyChange();
    }

    @Override
    public void onPause() {
        super.onPause();
        DBECMessageTools.getInstance().unregisterObserver(mGroupAdapter);
        DBECGroupTools.getInstance().unregisterObserver(mGroupAdapter);
    }

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        if ("com.yuntongxun.rongxin.ACTION_SYNC_GROUP".equals(intent.getAction()) || "com.yuntonxun.ecdemo.ACTION_GROUP_DEL".equals(intent.getAction())) {
            onSyncGroup();
        }
    }

    /**
     * An empty query leaves search mode by clearing the results, which makes the adapter fall back
     * to the cursor; any other text runs a full, unlimited search. The argument must not be null
     * because toString is called on it.
     */
    public void doSearchTextChange(CharSequence s) {
        if (BackwardSupportUtil.isNullOrNil(s.toString())) {
            isShowGroupListFragment.onListViewIsShow(true);
            mGroupAdapter.clean();
            mGroupAdapter.notifyChange();
        } else {
            mGroupAdapter.showSearchResult(s.toString());
        }

    }


    /**
     * Works in two modes chosen per call: when resultEntries is null or empty, rows come from the
     * cursor held by CCPListAdapter; otherwise they come from resultEntries. A search with no hits
     * leaves resultEntries empty, so getCount reverts to the cursor count while the list itself is
     * hidden by onListViewIsShow(false).
     */
    private class GroupAdapter extends CCPListAdapter<DemoGroup> {

        /**
         * Set by showSearchResult and used by setHighLight to colour the match.
         */
        private String keyword;
        List<DemoGroup> groupEntryList;
        private List<DemoGroup> resultEntries;

        public GroupAdapter(Context context) {
            super(context, new DemoGroup());
            padding = context.getResources().getDimensionPixelSize(R.dimen.OneDPPadding);
        }

        int padding;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled view without a holder tag is treated like a missing one and inflated
            // again.
            if (convertView == null || convertView.getTag() == null) {
                convertView = View.inflate(mContext, R.layout.ytx_group_item, null);
                holder = new ViewHolder();
                holder.mAvatarView = (ImageView) convertView.findViewById(R.id.groupitem_avatar_iv);
                holder.group_name = (TextView) convertView.findViewById(R.id.group_name);
                holder.join_state = (TextView) convertView.findViewById(R.id.join_state);
                holder.groupCountTv = (TextView) convertView.findViewById(R.id.groupCountTv);
                holder.description_tv = (TextView) convertView.findViewById(R.id.description_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Same test as getItem and getCount, so position always indexes the same source the
            // count came from.
            if (resultEntries == null || resultEntries.size() == 0) {
                DemoGroup user = getItem(position);
                if (null != user) {
                    RongXinPortraitureUtils.initRongxinPortraiture(getActivity(), holder.mAvatarView, user.getGroupId());
                    holder.mAvatarView.setPadding(0, 0, 0, 0);
                    // Groups with an empty name show their group id instead.
                    holder.group_name.setText(setHighLight(TextUtils.isEmpty(user.getName()) ? user.getGroupId() : user.getName()));
                    holder.groupCountTv.setText("(" + user.getCount() + ")");
                    holder.join_state.setVisibility(user.isJoin() ? View.VISIBLE : View.GONE);
                    holder.description_tv.setVisibility(View.GONE);
                }

            } else {
                DemoGroup user = resultEntries.get(position);
                if (null != user) {
                    RongXinPortraitureUtils.initRongxinPortraiture(getActivity(), holder.mAvatarView, user.getGroupId());
                    holder.mAvatarView.setPadding(0, 0, 0, 0);
                    holder.group_name.setText(setHighLight(TextUtils.isEmpty(user.getName()) ? user.getGroupId() : user.getName()));
                    holder.groupCountTv.setText("(" + user.getCount() + ")");
                    holder.join_state.setVisibility(user.isJoin() ? View.VISIBLE : View.GONE);
                    // Only member-matched results carry a description, so rows found by name alone
                    // hide the line.
                    if (TextUtils.isEmpty(user.getDescription())) {
                        holder.description_tv.setVisibility(View.GONE);
                    } else {
                        // The label string is prepended before highlighting, so a keyword matching
                        // the label itself would be coloured there.
                        holder.description_tv.setText(setHighLight(getActivity().getString(R.string.ytx_contain_member) + user.getDescription()));
                        holder.description_tv.setVisibility(View.VISIBLE);
                    }
                }
            }

            return convertView;
        }

        class ViewHolder {
            TextView join_state;
            ImageView mAvatarView;
            TextView group_name, groupCountTv, description_tv;
        }

        /**
         * Colours only the first occurrence of keyword. For example, name "Dev Team Team" with
         * keyword "Team" gives start 4 and end 8, leaving the second "Team" plain; a null keyword
         * or no match returns the text unstyled.
         */
        private SpannableStringBuilder setHighLight(String name) {
            SpannableStringBuilder style = new SpannableStringBuilder();
            style.append(name);
            if (null == keyword) {
                return style;
            }
            if (!name.contains(keyword)) {
                return style;
            }
            int start = name.indexOf(keyword);
            int end = start + keyword.length();
            style.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.ytx_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return style;
        }

        @Override
        public DemoGroup getItem(int position) {
            if (resultEntries == null || resultEntries.size() == 0) {
                return super.getItem(position);
            }
            return resultEntries.get(position);
        }

        @Override
        public int getCount() {
            if (resultEntries == null || resultEntries.size() == 0) {
                return super.getCount();
            }
            return resultEntries.size();
        }

        /**
         * 清除搜索结果
         */
        public void clean() {
            if (resultEntries != null) {
                resultEntries.clear();
            }
        }


        /**
         * Both arguments of the overload are ignored, so every call simply re-reads the full group
         * cursor.
         */
        public void notifyChange() {
            notifyChange("", false);
        }

        @Override
        public void notifyChange(String search, boolean reload) {
            setCursor(DBECGroupTools.getInstance().getGroupCursor());
            // callback is the fragment's host-activity listener, which is null unless the activity
            // implements OnClickInGroupListFragment; it receives the count of whichever source is
            // active.
            if (callback != null) {
                callback.onGroupCount(getCount());
            }
            super.notifyDataSetChanged();
        }

        @Override
        public void initCursor() {
            notifyChange();
        }

        /**
         * Builds a fresh DemoGroup from the current cursor row; the passed-in DemoGroup is not
         * used.
         */
        @Override
        public DemoGroup getItem(DemoGroup demoGroup, Cursor cursor) {
            DemoGroup item = new DemoGroup();
            item.setCursor(cursor);
            return item;
        }

        /**
         * Replaces previous results rather than adding to them, then shows the list only when at
         * least one group matched.
         */
        public void showSearchResult(String key) {
            this.keyword = key;
            if (resultEntries == null) {
                resultEntries = new ArrayList<DemoGroup>();
            }
            resultEntries.clear();
            groupEntryList = searchGroup(key, true);
            if (groupEntryList != null && groupEntryList.size() > 0) {
                resultEntries.addAll(groupEntryList);
                isShowGroupListFragment.onListViewIsShow(true);
            } else {
                isShowGroupListFragment.onListViewIsShow(false);
            }
            super.notifyDataSetChanged();
        }


    }

    /**
     * 按群组名及群成员搜索群组
     *
     * @param search 模糊搜索关键字
     * @param list   为 true 时不限制结果数量
     */
    private static List<DemoGroup> searchGroup(String search, boolean list) {
        List<DemoGroup> entryList = new ArrayList<DemoGroup>();
        // Limit -1 asks for all name matches; 4 caps them for the limited mode.
        Cursor cursor = DBECGroupTools.getInstance().getSearchResult(search, list ? -1 : 4);
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                DemoGroup group = new DemoGroup();
                group.setGroupId(cursor.getString(cursor.getColumnIndex(ECGroupDao.Properties.GroupId.columnName)));
                group.setName(cursor.getString(cursor.getColumnIndex(ECGroupDao.Properties.Name.columnName)));
                group.setCount(cursor.getInt(cursor.getColumnIndex(ECGroupDao.Properties.Count.columnName)));
                group.setJoin(cursor.getInt(cursor.getColumnIndex(ECGroupDao.Properties.Joined.columnName)) == 1);
                entryList.add(group);
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        // In limited mode member matches only fill the remaining slots. For example, 2 name hits
        // give max 4 - 2 = 2; 4 name hits skip the member search entirely, so max never reaches 0
        // here.
        if (list || entryList.size() <= 3) {
            entryList.addAll(searchGroupMember(entryList, search, list ? -1 : 4 - entryList.size()));
        }

        return entryList;

    }

    /**
     * Scans every stored group not already in exist and keeps those with a member, other than the
     * current user, matching search. The first matching member's name becomes the description,
     * with the mobile appended when only the mobile matches: name "Li", mobile "13800", search
     * "138" gives "Li(13800)". max of 0 or less means no limit.
     */
    private static List<DemoGroup> searchGroupMember(List<DemoGroup> exist, String search, int max) {
        List<DemoGroup> entryList = new ArrayList<DemoGroup>();
        List<RXGroup> list = DBECGroupTools.getInstance().getAllECGroup();
        for (RXGroup group : list) {
            // Once max results are collected the loop keeps iterating but does no further work.
            if (max <= 0 || (entryList.size() < max)) {
                // Relies on DemoGroup equality against an instance built from only the group id.
                if (exist.contains(new DemoGroup(group.getGroupId()))) {
                    continue;
                }
                Cursor cursor = DBRXGroupMemberTools.getInstance().getGroupMembersByCursorExceptSelf(group.getGroupId(), search);
                String description = "";
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        description = cursor.getString(cursor.getColumnIndex(RXEmployeeDao.Properties.Unm.columnName));
                        String mobile = cursor.getString(cursor.getColumnIndex(RXEmployeeDao.Properties.Mtel.columnName));
                        if (TextUtils.isEmpty(description) || !description.contains(search)) {
                            if (!TextUtils.isEmpty(mobile) && mobile.contains(search)) {
                                description = description + "(" + mobile + ")";
                            }
                        }
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                // Groups with no matching member, or whose matching member has neither a usable
                // name nor a matching mobile, are left out.
                if (TextUtils.isEmpty(description)) {
                    continue;
                }
                DemoGroup demoGroup = new DemoGroup();
                demoGroup.setGroupId(group.getGroupId());
                demoGroup.setName(group.getName());
                demoGroup.setCount(group.getCount());
                demoGroup.setDescription(description);
                // Member search only lists groups from the local group table and marks each as
                // joined, so tapping it opens the conversation.
                demoGroup.setJoin(true);
                entryList.add(demoGroup);
            }
        }
        return entryList;
    }

    @Override
    public void onSyncGroup() {
        // Reloads only the cursor; existing search results stay in resultEntries and keep taking
        // precedence.
        mGroupAdapter.notifyChange();
    }

    @Override
    public void onSyncGroupInfo(String groupId) {

    }

    @Override
    public void onGroupDel(String groupId) {
        onSyncGroup();
    }

    @Override
    public void onError(ECError error) {

    }

    OnClickInGroupListFragment callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hosts that do not implement the interface leave callback null, which both the adapter
        // and the click handler check.
        if (activity instanceof OnClickInGroupListFragment) {
            callback = (OnClickInGroupListFragment) activity;
        }
    }

    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mGroupAdapter == null) {
                return;
            }
            // getItem follows the active mode, so a tap during a search returns the search result
            // at that row.
            DemoGroup item = mGroupAdapter.getItem(position);
            if (mNeedResult) {
                Intent intent = new Intent();
                intent.putExtra("com.yuntongxun.rongxin_groups", item);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                String tempActivity = "com.yuntongxun.rongxin.ui.contact.TransferMsgSelectContacts";
                // Only when the host is that specific activity class and implements the callback
                // is the item handed over instead of opening a chat.
                if (getActivity().getClass().getName().equals(tempActivity) && callback != null) {
                    callback.onListItemClick(item);
                } else {
                    // Groups the user has not joined do nothing on tap.
                    if (item.isJoin()) {
                        IMChattingHelper.getInstance().startConversationActivity(getActivity(), item.getGroupId(), item.getName());
                    }
            }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPullDownView = null;
    }

    private RXPullDownView.OnStartTopRefreshListener mOnRefreshAdapterDataListener = new RXPullDownView.OnStartTopRefreshListener() {
        @Override
        public boolean startTopRefresh() {
            // Returning true with no reload when the activity is gone or finishing.
            if (getActivity() == null || getActivity().isFinishing()) {
                return true;
            }
            onSyncGroup();
            mPullDownView.forceTopLoadData(false);
            return true;
        }
    };
    private RXPullDownView.OnViewScrollBottomListener mOnListViewBottomListener = new RXPullDownView.OnViewScrollBottomListener() {

        @Override
        public boolean isViewBottom() {
                android.view.View lastChild = mListView.getChildAt(mListView.getChildCount() - 1);
                //关键是判断最后一个子View是不是ListView加载的 item
                if (null != lastChild) {
                    // A zero or negative distance means the last child's bottom edge is inside the
                    // list. Combined with the last visible position equalling the last adapter
                    // index, e.g. 10 rows with position 9 visible, this reports the bottom.
                    int distanceBottom = lastChild.getBottom() - mListView.getHeight();
                    return distanceBottom <= 0 && mListView.getLastVisiblePosition() == mListView.getAdapter().getCount() - 1;
                }
            return false;
        }
    };
    private RXPullDownView.OnViewScrollTopListener mOnListViewTopListener = new RXPullDownView.OnViewScrollTopListener() {

        @Override
        public boolean isViewTop() {
            // The adapter position is used as a child index; at position 0 this is the top child,
            // and a top of 0 means the list is scrolled fully up, while a null child reports not
            // at top.
            View firstChild = mListView.getChildAt(mListView.getFirstVisiblePosition());
            return null != firstChild && firstChild.getTop() == 0;
        }
    };
}
