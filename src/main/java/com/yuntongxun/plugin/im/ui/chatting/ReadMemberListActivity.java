/*
 * Shows which members have read a given chat message and which have not, in two tabs over one
 * list. The message arrives as the "msg" Parcelable extra. queryMessageReadStatus asks the chat
 * helper for the read and unread members. Its callback stores them in readList or unReadList,
 * records both counts, relabels the tabs and calls showMessageRead, which loads the selected tab's
 * list into the adapter. A tab change either redisplays the cached lists or queries again, and the
 * pull-down view's bottom listeners drive paging through the page counters.
 */
package com.yuntongxun.plugin.im.ui.chatting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECReadMessageMember;
import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.common.base.RXPullDownView;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.RongXinTimeUtils;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.ui.ECSuperActivity;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;
import com.yuntongxun.plugin.im.manager.IMPluginManager;
import com.yuntongxun.plugin.im.proxy.member.OnSyncMemberInfoListener;
import com.yuntongxun.plugin.im.ui.chatting.helper.IMChattingHelper;

import java.util.ArrayList;
import java.util.List;

public class ReadMemberListActivity extends ECSuperActivity {
    /**
     * The type codes double as tab indexes. showMessageRead and the query callback compare the
     * selected tab position with READ_TYPE, so position 1 is the read tab and position 0 the
     * unread tab.
     */
    private static int READ_TYPE = 1;
    private static int UN_READ_TYPE = 2;
    /**
     * Tabs are added in this order, so index 0 must stay unread and index 1 read. The query result
     * sets tab titles that include the counts.
     */
    private static String[] TITLES = new String[]{"未读", "已读"};
    /**
     * Holds the single live instance. onCreate finishes any earlier one before replacing it.
     * onDestroy clears it only when it still points to the activity being destroyed, so an older
     * instance's teardown never unsets a newer one.
     */
    public static ReadMemberListActivity memberListActivity;
    private TabLayout mTabLayout;
    private ListView listView;
    private EnterpriseContactAdapter adapter;
    private RXPullDownView mPullDownView;
    /**
     * Cached members for each tab; a query result replaces the chosen list wholesale rather than
     * appending to it.
     */
    List<ECReadMessageMember> readList = new ArrayList<>();
    List<ECReadMessageMember> unReadList = new ArrayList<>();

    private RXMessage msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (memberListActivity != null) {
            LogUtil.i(LogUtil.getLogUtilsTag(ReadMemberListActivity.class), "finish last ReadMemberListActivity");
            memberListActivity.finish();
        }
        memberListActivity = this;
        // initView must run first, because the tab listener below and the initial query both use
        // the tab layout, adapter and pull-down view it creates.
        initView();
        initActivityState(savedInstanceState);

        setActionBarTitle(R.string.msg_read_members);
        msg = getIntent().getParcelableExtra("msg");

        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // When both lists pass this check, the cached data is shown again without a
                // network call. Otherwise the newly selected tab is queried: position 0 maps to
                // UN_READ_TYPE with un_read_page, and position 1 to READ_TYPE with read_page.
                if (readList.size() > 0 || readList.size() == read_count) {
                    if (unReadList.size() > 0 || unReadList.size() == un_read_count) {
                        showMessageRead();
                        return;
                    }
                }
                queryMessageReadStatus(msg, tab.getPosition() == 0 ? UN_READ_TYPE : READ_TYPE, tab.getPosition() == 0 ? un_read_page : read_page);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The initial load runs only when a message was supplied; with no extra, the lists stay
        // empty and the tabs keep their plain titles.
        if (msg != null) {
            queryMessageReadStatus(msg, UN_READ_TYPE, read_page);
        }
    }

    @Override
    protected String[] getReceiverAction() {
        return new String[]{"com.yuntongxun.rongxin.ACTION_SYNC_GROUP"};
    }

    @Override
    protected void onHandleReceiver(Context context, Intent intent) {
        super.onHandleReceiver(context, intent);
        // A group sync broadcast can change member names; refreshing makes getView look up each
        // display name again.
        if ("com.yuntongxun.rongxin.ACTION_SYNC_GROUP".equals(intent.getAction())) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding on return resolves names and avatars again, in case they changed while another
        // screen was in front.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void showMessageRead() {
        // Selected tab 1, which equals READ_TYPE, shows readList with timestamps; any other
        // position shows unReadList, which the adapter renders without times.
        if (mTabLayout.getSelectedTabPosition() == READ_TYPE) {
            adapter.setData(readList, READ_TYPE);
        } else {
            adapter.setData(unReadList, UN_READ_TYPE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 查询消息的已读未读状态
     *
     * @param msg
     */
    private void queryMessageReadStatus(RXMessage msg, int type, int page) {
        if (msg == null) return;
        LogUtil.d("ReadMemberListActivity", "queryMessageReadStatus... " +
                "     RXConfig.REST_HOST = " + RXConfig.REST_HOST);

        IMChattingHelper.getInstance().queryMessageReadStatus(msg.toMessage(), new ECChatManager.OnQueryMessageReadStatusListener() {
            @Override
            public void onQueryMessageReadStatusResult(ECError error, ArrayList<ECReadMessageMember> readMembers, ArrayList<ECReadMessageMember> unReadMembers) {
                // Any error object whose code is not 200 counts as failure: the loading footer is
                // stopped, and the lists, counts and titles keep their previous values. A null
                // error or a code of 200 is treated as success.
                if (error != null && error.errorCode != 200) {
                    mPullDownView.forceBottomLoadData(false);
                    return;
                }
                // Null lists from the SDK are replaced by empty ones, so the counts below become 0
                // instead of throwing.
                if (readMembers == null) {
                    readMembers = new ArrayList<>();
                }
                if (unReadMembers == null) {
                    unReadMembers = new ArrayList<>();
                }
                // The tab selected when the callback arrives decides which cached list is
                // replaced. If the user switches tabs while a query is pending, the result is
                // stored under the new tab.
                if (mTabLayout.getSelectedTabPosition() == READ_TYPE) {
                    readList.clear();
                    readList.addAll(readMembers);
                } else {
                    unReadList.clear();
                    unReadList.addAll(unReadMembers);
                }
                mPullDownView.forceBottomLoadData(false);
                // Both counts come from the sizes returned by this call, although only one cached
                // list was replaced.
                read_count = readMembers.size();
                un_read_count = unReadMembers.size();
                showMessageRead();
                // The titles embed the counts. For example, 3 unread and 5 read give tab 0 the
                // msg_unread_count text formatted with 3 and tab 1 msg_read_count with 5. getTabAt
                // relies on both tabs added in initView.
                String[] titles = new String[]{getResources().getString(R.string.msg_unread_count, String.valueOf(un_read_count)), getResources().getString(R.string.msg_read_count, String.valueOf(read_count))};
                mTabLayout.getTabAt(0).setText(titles[0]);
                mTabLayout.getTabAt(1).setText(titles[1]);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_read_members;
    }

    private void initActivityState(Bundle savedInstanceState) {
    }

    private void initView() {
        mTabLayout = (TabLayout) findViewById(R.id.tabs);

        listView = (ListView) findViewById(R.id.listview);
        adapter = new EnterpriseContactAdapter(this);
        mPullDownView = (RXPullDownView) findViewById(R.id.chatting_pull_down_view);
        // Only bottom loading is used. Both edge views start hidden, and the top is marked fully
        // shown so no top refresh starts. The bottom is not marked fully shown, so the footer can
        // trigger loading more.
        mPullDownView.setBottomViewVisibility(false);
        mPullDownView.setIsTopShowAll(true);
        mPullDownView.setTopViewVisibility(false);
        mPullDownView.setIsBottomShowAll(false);
        mPullDownView.setOnStartBottomRefreshListener(mOnRefreshAdapterDataListener);

        mPullDownView.setOnViewScrollBottomListener(mOnListViewBottomListener);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Rows hold ECReadMessageMember items; tapping one runs the plugin's avatar-click
                // handling for that member's account.
                ECReadMessageMember member = (ECReadMessageMember) parent.getAdapter().getItem(position);
                IMPluginHelper.initAvatarClickListener(getActivity(), member.getAccount());
            }
        });
        // Tab index i matches TITLES index i, so tab 0 is unread and tab 1 is read, which the
        // position checks elsewhere rely on.
        for (int i = 0; i < TITLES.length; i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(TITLES[i]), i);
        }
    }

    /**
     * Page numbers start at 1 and only grow, by one per bottom refresh on the matching tab.
     */
    private int read_page = 1;
    private int un_read_page = 1;
    /**
     * Totals from the latest successful query; both are zero until one succeeds.
     */
    private int read_count;
    private int un_read_count;

    private RXPullDownView.OnViewScrollBottomListener mOnListViewBottomListener = new RXPullDownView.OnViewScrollBottomListener() {
        @Override
        public boolean isViewBottom() {
            // No child view means the list is empty or not yet laid out, and that never counts as
            // reaching the bottom.
            View v = listView.getChildAt(listView.getChildCount() - 1);
            if (v == null) {
                return false;
            }
            // Paging stops once the selected tab's cached list holds at least its recorded count.
            // For example, 5 cached read members with read_count 5 returns false on tab 1.
            if ((mTabLayout.getSelectedTabPosition() == 1 && readList.size() >= read_count) || (mTabLayout.getSelectedTabPosition() == 0 && unReadList.size() >= un_read_count)) {
                return false;
            }
            int bottomY = v.getBottom();
            // The bottom counts as reached only when the last child fits within the list's height
            // and is the adapter's final item.
            if (bottomY <= listView.getHeight() && listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1) {
                return true;
            }
            return false;
        }
    };

    private RXPullDownView.OnStartBottomRefreshListener mOnRefreshAdapterDataListener = new RXPullDownView.OnStartBottomRefreshListener() {
        @Override
        public boolean startBottomRefresh() {
            // The selected tab's page is advanced before querying, so the first bottom refresh on
            // the unread tab asks for page 2.
            if (mTabLayout.getSelectedTabPosition() == 0) {
                un_read_page = un_read_page + 1;
            } else {
                read_page = read_page + 1;
            }
            queryMessageReadStatus(msg, UN_READ_TYPE, mTabLayout.getSelectedTabPosition() == 0 ? un_read_page : read_page);
            // The query callback ends loading with forceBottomLoadData(false) on both success and
            // failure.
            return false;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // getView registers a name-sync listener each time a row is bound, so they are all removed
        // here when the screen goes away.
        IMPluginManager.getManager().clearSyncMemberInfoListeners();
        if (memberListActivity == this) {
            memberListActivity = null;
        }
    }

    /**
     * Holds one tab's members at a time; type records which tab they came from and only decides
     * whether the read time is shown.
     */
    public class EnterpriseContactAdapter extends ArrayAdapter<ECReadMessageMember> {
        private Context mContext;
        private final LayoutInflater mInflater;
        private int type;

        public EnterpriseContactAdapter(Context context) {
            super(context, 0);
            mContext = context;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setData(List<ECReadMessageMember> readMembers, int type) {
            this.type = type;
            // Notifications are off during clear so that emptying the list does not redraw. Once
            // they are back on, each add notifies, and the caller's notifyDataSetChanged follows.
            setNotifyOnChange(false);
            clear();
            setNotifyOnChange(true);

            // A null list leaves the adapter empty.
            if (readMembers != null) {
                for (ECReadMessageMember group : readMembers) {
                    add(group);
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewholder;
            // Views without a ViewHolder tag are inflated fresh; recycled views reuse their cached
            // child lookups.
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.read_member_list_item, parent, false);
                viewholder = new ViewHolder();
                viewholder.mAvatar = (ImageView) convertView.findViewById(R.id.avatar_iv);
                viewholder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
                viewholder.pemission = (TextView) convertView.findViewById(R.id.pemission);
                viewholder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
                viewholder.checkBox = (CheckBox) convertView.findViewById(R.id.contactitem_select_cb);
                viewholder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
                convertView.setTag(viewholder);

            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }
            final ECReadMessageMember member = getItem(position);
            if (member != null) {
                final TextView mTextView = viewholder.name_tv;
                // Tagging the name view with the account lets the async callback below check that
                // this recycled view still shows the same member before overwriting its text.
                mTextView.setTag(member.getAccount());
                mTextView.setText(IMPluginHelper.initGroupDisplayName(mContext, msg.getSessionId(), member.getAccount()));

                // A new listener is added on every bind of this row, including rebinds of the same
                // member; the activity's onDestroy removes them all.
                IMPluginManager.getManager().addSyncMemberInfoListener(member.getAccount(), new OnSyncMemberInfoListener() {
                    @Override
                    public void updateMemberInfo(String voip, String displayName) {
                        // The text is updated only when the sync is for this member and the view
                        // has not since been rebound to a different account.
                        if (voip.equals(member.getAccount()) && member.getAccount().equals(mTextView.getTag())){
                            mTextView.setText(""+displayName);
                        }
                    }
                });
                IMPluginHelper.initAvatarBindCallBack(mContext, viewholder.mAvatar, member.getAccount());

                String timestamp = member.getTimestamp();

                // An empty timestamp is set as it is. Any other value must parse as a long, or
                // Long.parseLong throws NumberFormatException and the row fails to bind.
                if (TextUtil.isEmpty(timestamp)) {
                    viewholder.time_tv.setText(timestamp);
                } else {
                    viewholder.time_tv.setText(RongXinTimeUtils.getChattingItemTime(mContext, Long.parseLong(timestamp), true));
                }
                // The read time is shown only on the read tab; the permission label and checkbox
                // from the shared row layout are always hidden here.
                viewholder.time_tv.setVisibility(type == READ_TYPE ? View.VISIBLE : View.GONE);
                viewholder.pemission.setVisibility(View.GONE);
                viewholder.checkBox.setVisibility(View.GONE);

            }
            return convertView;
        }

        public void release() {
        }

        class ViewHolder {
            ImageView mAvatar;
            TextView name_tv;
            TextView pemission;
            TextView time_tv;
            CheckBox checkBox;
            TextView tvCatalog;
        }

    }
}
