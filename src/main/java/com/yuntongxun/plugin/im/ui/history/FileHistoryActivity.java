/*
 * Shows a conversation's file history as two tabs, one for files and one for images and videos,
 * each backed by a fragment built by an inner FragmentStatePagerAdapter. Intent extras give the
 * talker id, which is passed to both fragments as an argument, plus a name and a group flag. A
 * static field holds the live instance: onCreate finishes any earlier instance and takes its
 * place, and onDestroy clears the field only if it still points to this one. The file also holds
 * an ArrayAdapter for ECReadMessageMember rows and a ListFragment that passes a clicked member's
 * account to IMPluginHelper.
 */
package com.yuntongxun.plugin.im.ui.history;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yuntongxun.ecsdk.ECReadMessageMember;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.view.CCPCustomViewPager;
import com.yuntongxun.plugin.common.ui.BaseFragment;
import com.yuntongxun.plugin.common.ui.ECSuperActivity;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileHistoryActivity extends ECSuperActivity {
    /**
     * The one instance currently open; it is replaced on each onCreate and cleared in onDestroy.
     */
    public static FileHistoryActivity memberListActivity;
    private static String[] TITLES = {"文件", "图片/视频"};
    private CCPCustomViewPager mCustomViewPager;
    private ReadListPagerAdapter mReadListPagerAdapter;
    private TabLayout mTabLayout;
    private String sessionName;
    private String talker;
    List<ECReadMessageMember> readList = new ArrayList<ECReadMessageMember>();
    List<ECReadMessageMember> unReadList = new ArrayList<ECReadMessageMember>();
    private boolean isGroup = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The earlier instance is finished before this one is stored, so at most one copy stays
        // open through this field.
        if(memberListActivity != null) {
            // 如果之前的界面没有finish 则把它finish 掉
            LogUtil.i(LogUtil.getLogUtilsTag(FileHistoryActivity.class), "finish last ReadMemberListActivity");
            memberListActivity.finish();
        }

        memberListActivity = this;

        initView();

        initActivityState(savedInstanceState);

        setActionBarTitle(R.string.app_panel_file);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_file_history;
    }

    private void initView() {
        talker = getIntent().getStringExtra(EXTRA_TALKER);
        sessionName = getIntent().getStringExtra(EXTRA_NAME);
        isGroup = getIntent().getBooleanExtra(EXTRA_IS_GROUP, false);

        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mCustomViewPager = (CCPCustomViewPager) findViewById(R.id.contact_detail_pager);
        // With only two pages, an offscreen limit of 1 keeps both fragments alive while either tab
        // is shown.
        mCustomViewPager.setOffscreenPageLimit(1);
        mCustomViewPager.setSlideEnabled(false);
        // The adapter's constructor already attaches itself to the pager.
        mReadListPagerAdapter = new ReadListPagerAdapter(this, mCustomViewPager, TITLES);
        mCustomViewPager.setAdapter(mReadListPagerAdapter);
        mTabLayout.setupWithViewPager(mCustomViewPager);
        mTabLayout.setTabsFromPagerAdapter(mReadListPagerAdapter);
        // Selecting a tab moves the pager to the matching page.
        mTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mCustomViewPager));
    }

    private void initActivityState(Bundle savedInstanceState) {
    }

    @Override
    protected boolean isEnableSwipe() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced this one in the static field, and clearing it
        // then would drop the reference to the live activity.
        if (memberListActivity == this) {
            memberListActivity = null;
        }
    }

    /**
     * EXTRA_TALKER is also used as the argument key for the talker in both tab fragments.
     */
    public static final String EXTRA_TALKER = "extra_talker";
    public static final String EXTRA_NAME = "extra_name";
    public static final String EXTRA_IS_GROUP = "extra_is_group";


    /**
     * 已经读成员，未读成员列表 Adapter
     */
    public class EnterpriseContactApapter extends ArrayAdapter<ECReadMessageMember>  {

        private static final String TAG = "EnterpriseContactAdapter";
        private Context mContext;
        private final LayoutInflater mInflater;

        public EnterpriseContactApapter(Context context) {
            super(context, 0);
            mContext = context;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * The list is cleared without a change notification, then notification is turned back on
         * so each add refreshes the list. A null list leaves the adapter empty.
         */
        public void setData(List<ECReadMessageMember> list) {
            setNotifyOnChange(false);
            clear();
            setNotifyOnChange(true);
            if (list != null) {
                for (ECReadMessageMember contact : list) {
                    add(contact);
                }
            }
        }


        /**
         * Holds the views found in one row, stored as the row's tag so a recycled row skips the
         * findViewById lookups.
         */
        class ViewHolder {
            ImageView mAvatar;
            TextView name_tv;
            TextView pemission;
            TextView account;
            CheckBox checkBox;
            TextView tvCatalog;
        }


        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view is reused only if it carries a holder tag; an untagged one is
            // replaced by a freshly inflated row.
            if (convertView != null) {
                if (convertView.getTag() != null) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    convertView = mInflater.inflate(R.layout.mobile_contact_list_item, parent, false);
                    holder = new ViewHolder();
                    holder.mAvatar = (ImageView) convertView.findViewById(R.id.avatar_iv);
                    holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
                    holder.pemission = (TextView) convertView.findViewById(R.id.pemission);
                    holder.account = (TextView) convertView.findViewById(R.id.account);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.contactitem_select_cb);
                    holder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
                    convertView.setTag(holder);
                }
            } else {
                convertView = mInflater.inflate(R.layout.mobile_contact_list_item, parent, false);
                holder = new ViewHolder();
                holder.mAvatar = (ImageView) convertView.findViewById(R.id.avatar_iv);
                holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
                holder.pemission = (TextView) convertView.findViewById(R.id.pemission);
                holder.account = (TextView) convertView.findViewById(R.id.account);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.contactitem_select_cb);
                holder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
                convertView.setTag(holder);
            }

            // The avatar and nickname are looked up by account through IMPluginHelper, and the
            // permission label and checkbox are hidden.
            ECReadMessageMember rest = getItem(position);
            if (rest != null) {
                // 设置头像和名字
                IMPluginHelper.initAvatarBindCallBack(mContext, holder.mAvatar, rest.getAccount());
                holder.name_tv.setText(IMPluginHelper.initNickName(mContext, rest.getAccount()));
                holder.pemission.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.GONE);
            }

            return convertView;
        }


        public void release() {

        }

    }




    /**
     * Expects an arguments bundle holding "emptyIcon"; the int is read without a null check.
     */
    public static class ReadListFragment extends ListFragment {
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            int emptyIcon =  getArguments().getInt("emptyIcon");

            ListView listView = getListView();
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // An icon id of 0 or less leaves the image blank, but the view is still used as the
            // empty view.
            if(emptyIcon > 0) {
                imageView.setImageResource(emptyIcon);
            }
            ((ViewGroup)listView.getParent()).addView(imageView);
            // The image was added to the list's parent so it sits in the layout and shows whenever
            // the adapter has no items.
            listView.setEmptyView(imageView);
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // A failed cast or lookup of the clicked item is caught and printed, so a bad row does
            // not crash the screen.
            try {
                ECReadMessageMember member = (ECReadMessageMember) l.getAdapter().getItem(position);
                IMPluginHelper.initAvatarClickListener(getActivity(), member.getAccount());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    private class ReadListPagerAdapter extends FragmentStatePagerAdapter {

        private String[] titles = {};

        /**
         * Maps each position to the fragment first made for it, so getItem returns the same
         * instance for that position again.
         */
        private final HashMap<Integer, Fragment> mTabViewCache = new HashMap<Integer, Fragment>();

        private FragmentActivity context;
        private final ViewPager mViewPager;

        public ReadListPagerAdapter(FragmentActivity context, ViewPager viewPager, String[] titles) {
            super(context.getSupportFragmentManager());
            this.context = context;
            mViewPager = viewPager;
            // The pager's adapter is set here, inside the constructor.
            mViewPager.setAdapter(this);
            this.titles = titles;
        }


        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {

            return getTabView(position);
        }

        /**
         * Position 0 builds FileHistoryListFragment and any other position builds
         * VideoHistoryGridFragment; both receive the talker under EXTRA_TALKER and are cast to
         * BaseFragment.
         */
        private Fragment getTabView(int position) {
            if (mTabViewCache.containsKey(position)) {
                return mTabViewCache.get(position);
            }

            Bundle args = new Bundle();
            args.putString(FileHistoryActivity.EXTRA_TALKER , talker);
            BaseFragment baseFragment;
            if (position == 0) {
                baseFragment = (BaseFragment) Fragment.instantiate(FileHistoryActivity.this, FileHistoryListFragment.class.getName(), args);
            } else {
                baseFragment = (BaseFragment) Fragment.instantiate(FileHistoryActivity.this, VideoHistoryGridFragment.class.getName(), args);
            }
            mTabViewCache.put(position, baseFragment);
            return baseFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The titles array gives the tab label for each position, and getCount uses its length
            // as the page count.
            return titles[position];
        }
    }
}
