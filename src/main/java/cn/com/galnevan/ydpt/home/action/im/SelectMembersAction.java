/*
 * Android screen for picking people from an organisation tree, by drilling down levels or
 * searching by name, and then handing the picks to an IM or email flow. beforeInitView reads the
 * intent extras, including the members that were picked before. afterInitView uses the collections
 * made there and the views bound in initView: it builds the breadcrumb tabs from the device's
 * organisation path, adds the existing members and the user, and loads the deepest level. Two list
 * pages in a ViewFlipper take turns as the visible level. Every adapter reads and changes the one
 * selectedOrgList. confirmResult then sends that list on, depending on SelectFromType.
 */
package cn.com.galnevan.ydpt.home.action.im;

import adapter.CommonAdapter;
import galnevan.ydpt.base.frame.view.recyclerview.adapter.CommonRecyclerAdapter;
import galnevan.ydpt.base.frame.view.recyclerview.adapter.CommonRecyclerHolder;
import adapter.CommonViewHolder;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.com.galnevan.utils.CLog;
import cn.com.galnevan.ydpt.home.BackProxyActivity;
import cn.com.galnevan.ydpt.home.R;
import cn.com.galnevan.ydpt.home.action.HomeReactAction;
import cn.com.galnevan.ydpt.home.common.ou.OUType;
import cn.com.galnevan.ydpt.home.im.impl.ChattingImpl;
import cn.com.galnevan.ydpt.home.network.ApiManager;
import cn.com.galnevan.ydpt.home.network.ExecuteTaskManager;
import cn.com.galnevan.ydpt.home.network.response.OUUserByLevelCodeResponse;
import cn.com.galnevan.ydpt.home.view.ImageViewUnClickable;

import com.alibaba.fastjson.JSON;
import com.melletix.k9.orguser.OrgUser;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.greendao3.dao.contactdao.DBRXEmployeeTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXGroupMemberTools;
import com.yuntongxun.plugin.greendao3.helper.RXEmployee;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;
import com.yuntongxun.plugin.im.manager.IMPluginManager;
import com.yuntongxun.plugin.im.manager.OnCreateGroupStateListener;

import dialog.SearchDialog;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import galnevan.ydpt.base.frame.model.OUItem;
import galnevan.ydpt.base.frame.model.SelectFromType;
import galnevan.ydpt.base.frame.network.HttpObserver;
import galnevan.ydpt.base.frame.network.bean.TDataBean;

import view.CleanableEditText;

public class SelectMembersAction extends BackProxyActivity {

    /**
     * Bare id of the logged-in user, with no prefix. Rows with this id are locked in the lists for
     * the IM flows.
     */
    private String selfUserId;

    // 顶部搜索栏
    private LinearLayout mSearchView;
    /**
     * Holds mTabLineLayout. It is scrolled to the right edge after a tab is added, so the deepest
     * tab stays visible.
     */
    HorizontalScrollView mHorizontalScrollView;

    // 已选择的人员
    ListView mSelectedUsersListView;
    /**
     * Shows selectedOrgList directly. Tapping a row that is still enabled removes that person from
     * the selection.
     */
    private CommonAdapter<OUUserByLevelCodeResponse> selectedUserAdapter;
    View mEmptySelectedUsersView;

    // 组织层级导航条
    LinearLayout mTabLineLayout;
    /**
     * Maps an organisation level code to its name for the device's own path. Insertion order runs
     * from the root to the deepest level, and this order fixes the order of the tabs and which
     * level loads first.
     */
    private Map<String, String> mOUData;

    // 此属性用于缓存每个OU节点下的人员信息
    private Map<String, List<OUUserByLevelCodeResponse>> mOrgCacheMap;
    // 刷新控件
    PtrClassicFrameLayout ptrClassicFrameLayout;
    ViewFlipper mViewFlipper;
    LinearLayout mPreviousView;
    ListView mPreviousListView;
    /**
     * Backing list of one ViewFlipper page. setData fills it together with nextOrgList, while
     * scrollUpdateView fills only the list of the hidden page.
     */
    private List<OUUserByLevelCodeResponse> previousOrgList;
    private CommonAdapter<OUUserByLevelCodeResponse> previousAdapter;
    LinearLayout mNextView;
    ListView mNextListView;
    private List<OUUserByLevelCodeResponse> nextOrgList;
    private CommonAdapter<OUUserByLevelCodeResponse> nextAdapter;

    /**
     * When true, the previous page is the visible one and the next page is the hidden page to
     * fill. scrollUpdateView flips this flag on every change of page.
     */
    private boolean isShowNext = true;

    // 当前需要刷新的OU层级
    private String ouName = "";
    /**
     * Level code that refreshOrgData requests and caches under. It is read when the response
     * arrives, not when the request is sent.
     */
    private String ouLevelCode = "";

    // 加载组织数据期间禁止重复点击组织
    private boolean isOrgClickable = true;
    /**
     * Upper bound on selectedOrgList.size(), checked only when a person is added. A value of 0,
     * which is the default when the extra is absent, means there is no limit.
     */
    private int selectMaxCount;
    /**
     * The one selection shared by all adapters, the search dialog and confirmResult. Entries
     * flagged unUsed are shown checked and grey, cannot be toggled, and still count toward
     * selectMaxCount.
     */
    protected ArrayList<OUUserByLevelCodeResponse> selectedOrgList;

    View mEmptyPreviousView;
    private ImageView mPreviousEmptyImage;
    private TextView mPreviousEmptyText;
    View mEmptyNextView;
    private ImageView mNextEmptyImage;
    private TextView mNextEmptyText;

    /**
     * Decides which rows are locked, whether the email subtitle shows, and which branch
     * confirmResult takes. Comparisons by ordinal depend on the order in which the enum constants
     * are declared.
     */
    private SelectFromType selectFromType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_group_members);
    }

    @Override
    protected void beforeInitView() {
        super.beforeInitView();
        selectedOrgList = new ArrayList<>();

        if (null != getIntent() && getIntent().hasExtra("SelectFromType")) {
            selectFromType = (SelectFromType) getIntent().getSerializableExtra("SelectFromType");
        }
        // Needs the SelectFromType extra. Its name() is read here, and the value is read again in
        // several methods later.
        CLog.d(TAG, "selectFromType = " + selectFromType.name());
        if (null != getIntent() && getIntent().hasExtra("SelectMaxCount")) {
            // The default of 0 only applies if the key is present with a value that is not an int.
            selectMaxCount = getIntent().getIntExtra("SelectMaxCount", 0);
        }
        if (null != getIntent() && getIntent().hasExtra("SelectMemberList")) {
            selectedOrgList = new ArrayList<>();
            ArrayList<OUItem> ouItems = getIntent().getParcelableArrayListExtra("SelectMemberList");
            if (null != ouItems) {
                CLog.d(TAG, "ouItems = " + JSON.toJSONString(ouItems));
                OUUserByLevelCodeResponse orgResponse;
                for (OUItem ouItem : ouItems) {
                    orgResponse = new OUUserByLevelCodeResponse();
                    orgResponse.setId(ouItem.getId());
                    orgResponse.setName(ouItem.getName());
                    // Members passed in from before become USER nodes flagged unUsed. They appear
                    // checked and disabled, and addGroupMembers leaves them out of its result.
                    orgResponse.setNodeType(OUType.USER.getData());
                    orgResponse.setUnUsed(true);

                    selectedOrgList.add(orgResponse);
                }
            }
        }

        mOrgCacheMap = new HashMap<>();
        previousOrgList = new ArrayList<>();
        nextOrgList = new ArrayList<>();
        // LinkedHashMap keeps the path order that afterInitView uses to lay out the tabs and to
        // take the last key as the starting level.
        mOUData = new LinkedHashMap<>();
    }

    /**
     * Shows the selected count in the right-hand title text. With zero selected, the button is
     * disabled and drawn at half opacity, so confirmResult cannot run on an empty list.
     */
    private void updateTitleBarStatus() {
        int count = selectedOrgList.size();
        getTitleBar().setRightText(getString(R.string.completed_value, count));
        boolean enabled = count > 0;
        getTitleBar().getRightView().setEnabled(enabled);
        getTitleBar().getRightTextView().setEnabled(enabled);
        getTitleBar().getRightTextView().setAlpha(enabled ? 1f : 0.5f);
    }

    @Override
    protected void initView() {
        getTitleBar().setTitle(R.string.choose_members);
        getTitleBar().setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmResult();
            }
        });

        initRootView();

        mSearchView.setOnClickListener(v -> showSearchDialog());


        // Expects each empty view to be a RelativeLayout whose first child is a LinearLayout
        // holding an image at index 0 and a text at index 1. Any other layout breaks these casts.
        LinearLayout mPreviousEmptyRootView = (LinearLayout) ((RelativeLayout) mEmptyPreviousView).getChildAt(0);
        mPreviousEmptyImage = (ImageView) mPreviousEmptyRootView.getChildAt(0);
        mPreviousEmptyText = (TextView) mPreviousEmptyRootView.getChildAt(1);

        LinearLayout mNextEmptyRootView = (LinearLayout) ((RelativeLayout) mEmptyNextView).getChildAt(0);
        mNextEmptyImage = (ImageView) mNextEmptyRootView.getChildAt(0);
        mNextEmptyText = (TextView) mNextEmptyRootView.getChildAt(1);
        // Sets the default empty-level message. onError later replaces it with the no-network one.
        showEmptyView(R.drawable.tips_org_empty, R.string.select_org_empty);

        // Each list shows its own empty view when its adapter has no rows.
        mPreviousListView.setEmptyView(mEmptyPreviousView);
        mNextListView.setEmptyView(mEmptyNextView);
        mSelectedUsersListView.setEmptyView(mEmptySelectedUsersView);

        // 下拉刷新设置
        ptrClassicFrameLayout.setLoadingMinTime(1000);// 最小时间
        ptrClassicFrameLayout.setDurationToCloseHeader(1500);
        // 下拉参数设定
        ptrClassicFrameLayout.setResistance(2.6f); // 阻尼系数
        ptrClassicFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f); // 触发刷新时移动的位置比例
        ptrClassicFrameLayout.setDurationToClose(200); // 回弹延时
        ptrClassicFrameLayout.setDurationToCloseHeader(1000); // 头部回弹时间
        // 释放时才触发刷新
        ptrClassicFrameLayout.setPullToRefresh(false);
        // 刷新是否保持头部
        ptrClassicFrameLayout.setKeepHeaderWhenRefresh(true);

        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            // 刷新载入数据回调
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull reloads the current ouLevelCode without the full loading view, because
                // the header already shows progress.
                refreshOrgData(false);
            }

            // 判断是否可以下拉刷新
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Only the list on the visible page decides whether a pull can begin, so a pull
                // starts only when that list is scrolled to its top.
                ListView listView = isShowNext ? mPreviousListView : mNextListView;
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });
        // 设置刷新Key
        ptrClassicFrameLayout.setLastUpdateTimeKey(SelectMembersAction.class.getSimpleName());
    }

    private void initRootView() {
        mSearchView = findViewById(R.id.line_search_view);
        mHorizontalScrollView = findViewById(R.id.hScrollView);
        mTabLineLayout = findViewById(R.id.line_tab_container);

        ptrClassicFrameLayout = findViewById(R.id.ptr_home_ptr_frame);
        mViewFlipper = findViewById(R.id.viewFlipper);
        mPreviousView = findViewById(R.id.line_previous);
        mPreviousListView = findViewById(R.id.lv_previous);
        mEmptyPreviousView = findViewById(R.id.rl_org_empty_previous);

        mNextView = findViewById(R.id.line_next);
        mNextListView = findViewById(R.id.lv_next);
        mEmptyNextView = findViewById(R.id.rl_org_empty_next);

        mSelectedUsersListView = findViewById(R.id.lv_selected_users);
        mEmptySelectedUsersView = findViewById(R.id.line_empty_selected_users);
    }

    /**
     * Adds a person as a locked entry (a USER node flagged unUsed). It does not check for
     * duplicates.
     */
    private void addSelectedUser(String userId, String userName) {
        OUUserByLevelCodeResponse orgResponse = new OUUserByLevelCodeResponse();
        orgResponse.setId(userId);
        orgResponse.setName(userName);
        orgResponse.setNodeType(OUType.USER.getData());
        orgResponse.setUnUsed(true);

        selectedOrgList.add(orgResponse);
    }

    @Override
    protected void afterInitView() {
        super.afterInitView();
        // Needs the inherited logged-in user to be set before this runs.
        selfUserId = deviceLoginUser.getUserId();
        HomeReactAction homeReactAction = mApplication.getHomeReactAction();
        if (null != homeReactAction.deviceRegisterResponse) {
            String ouFullName = homeReactAction.deviceRegisterResponse.getOuFullName();
            String ouLevelCode = homeReactAction.deviceRegisterResponse.getOuLevelCode();
            if (!TextUtils.isEmpty(ouFullName) && !TextUtils.isEmpty(ouLevelCode)) {
                // Splits the full name on slashes and gives each level a prefix of the level code
                // that is six characters longer each time. For example, "A/B/C" with an
                // 18-character code gives keys of length 6, 12 and 18. The code must be at least
                // six times the number of names long, or substring throws.
                String[] ouNames = ouFullName.split("/");
                String[] ouLevelCodes = new String[ouNames.length];
                for (int i = 0; i < ouNames.length; i++) {
                    CLog.d(TAG, "ouNames[" + i + "] = " + ouNames[i]);
                    ouLevelCodes[i] = ouLevelCode.substring(0, 6 * (i + 1));
                    CLog.d(TAG, "ouLevelCodes[" + i + "] = " + ouLevelCodes[i]);
                    mOUData.put(ouLevelCodes[i], ouNames[i]);
                }
            }
        }

        // Only the group flows start with the existing members and the user already selected and
        // locked.
        if (selectFromType == SelectFromType.MY_GROUPS
                || selectFromType == SelectFromType.CHAT_PRIVATE_TO_GROUP
                || selectFromType == SelectFromType.GROUP_ADD_MEMBERS) {
            boolean hasSelf = false;
            if (getIntent().hasExtra("SelectedMemberIds")) {
                String[] selectedMemberIds = getIntent().getStringArrayExtra("SelectedMemberIds");
                // Ids compared against AppMgr.getUserId() may carry the "zsy" prefix. The user's
                // own name comes from the logged-in user, and the other names come from the IM
                // plugin.
                for (String memberId : selectedMemberIds) {
                    String memberName;
                    if (memberId.equals(AppMgr.getUserId())) {
                        hasSelf = true;
                        memberName = deviceLoginUser.getUserName();
                    } else {
                        memberName = IMPluginHelper.initNickName(this, memberId);
                    }
                    // The selection keeps bare ids. The prefix is added back whenever ids are
                    // built for the contact table, the group APIs or the result extras.
                    if (memberId.startsWith("zsy")) {
                        memberId = memberId.substring("zsy".length());
                    }

                    addSelectedUser(memberId, memberName);
                }
            }

            // Makes sure the user is always in the group selection, even when the caller's list of
            // members leaves them out.
            if (!hasSelf) {
                addSelectedUser(selfUserId, deviceLoginUser.getUserName());
            }
        }

        updateTitleBarStatus();

        // Adds a tab and an arrow for each level, then drops the trailing arrow. Three levels give
        // six children; after the removal five remain: tab, arrow, tab, arrow, tab. Tabs therefore
        // sit at even indexes, which the tab click handler relies on.
        mTabLineLayout.removeAllViews();
        for (String ouLevelCode : mOUData.keySet()) {
            mTabLineLayout.addView(getTextView(ouLevelCode, mOUData.get(ouLevelCode)));
            mTabLineLayout.addView(getImageView());
        }
        if (!mOUData.isEmpty()) {
            // 删除TextView后面的ImageView
            mTabLineLayout.removeViewAt(mTabLineLayout.getChildCount() - 1);
            String[] ouLevelCodes = mOUData.keySet().toArray(new String[0]);
            // Starts at the deepest level of the user's own path. When there is no path,
            // ouLevelCode stays empty and that empty code is what gets requested.
            ouLevelCode = ouLevelCodes[ouLevelCodes.length - 1];
            ouName = mOUData.get(ouLevelCode);
        }


        selectedUserAdapter = new CommonAdapter<OUUserByLevelCodeResponse>(this, R.layout.mp_member_list_item, selectedOrgList) {
            @Override
            protected void fillItemData(CommonViewHolder holder, int position, OUUserByLevelCodeResponse info) {
                holder.setTextForTextView(R.id.tv_org_name, info.getName());
                holder.setImageForView(R.id.iv_user_icon, R.drawable.select_icon_user);
                holder.setVisibility(R.id.iv_open_next, View.GONE);
                View itemView = holder.getView(R.id.rl_org_item);
                ImageViewUnClickable checkBoxView = holder.getView(R.id.rce_checkbox);
                checkBoxView.setVisibility(View.VISIBLE);
                // Locked entries get the grey checkbox and a disabled row. A disabled view does
                // not call its click listener, so only entries added in this session can be
                // removed here.
                checkBoxView.setImageResource(info.isUnUsed() ? R.drawable.rce_ic_checkbox_full_gray : R.drawable.rce_ic_checkbox_full);
                itemView.setEnabled(!info.isUnUsed());

                handleEmailMember(info, holder);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by the position this row was bound to. All three adapters are
                        // then refreshed so the checkboxes in the level lists clear as well.
                        selectedOrgList.remove(position);
                        updateTitleBarStatus();
                        selectedUserAdapter.notifyDataSetChanged();
                        previousAdapter.notifyDataSetChanged();
                        nextAdapter.notifyDataSetChanged();
                    }
                });
            }
        };

        mSelectedUsersListView.setAdapter(selectedUserAdapter);

        // 加载当前组织数据
        refreshOrgData(true);

    }

    // 处理邮箱联系人
    private void handleEmailMember(OUUserByLevelCodeResponse info, CommonViewHolder holder) {
        // Only in the email flow does the subtitle show the address, or a not-set placeholder when
        // the email is empty.
        if (selectFromType == SelectFromType.EMAIL_ADD_CONTACTS) {
            String email = info.getEmail();
            String emailStr = TextUtil.isEmpty(email) ? "邮箱：未设置" : "邮箱：" + email;
            holder.setVisibility(R.id.tv_subtitle, View.VISIBLE);
            holder.setTextForTextView(R.id.tv_subtitle, emailStr);
        }
    }

    /**
     * 刷新数据
     *
     * @param isShowToast 是否显示加载等待
     */
    private void refreshOrgData(boolean isShowToast) {
        if (isShowToast) {
            showLoadingView();
        }
        // Requests the people and child levels under ouLevelCode. Both callbacks set
        // isOrgClickable back to true, which is what allows clicks on levels again after a
        // drill-down.
        ApiManager.getOUUserByLevelCode(ouLevelCode, new HttpObserver<TDataBean<List<OUUserByLevelCodeResponse>>>(this, true) {
            @Override
            public void onSucceed(TDataBean<List<OUUserByLevelCodeResponse>> bean) {
                List<OUUserByLevelCodeResponse> orgUsers = bean.getData();
                // Non-empty results are cached under the level code current at the moment the
                // response arrives. Empty results are replaced with a fresh empty list and never
                // cached.
                if (orgUsers.size() > 0) {
                    mOrgCacheMap.put(ouLevelCode, orgUsers);
                } else {
                    orgUsers = new ArrayList<>();
                }
                setData(orgUsers);
                isOrgClickable = true;
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
                // On failure both pages are cleared, and the empty views switch to the no-network
                // message so the user can pull to retry.
                setData(new ArrayList<>());
                showEmptyView(R.drawable.tips_no_network, R.string.select_no_network_to_refresh);
                isOrgClickable = true;
            }
        });
    }

    @Override
    public void hideRefreshView() {
        // Ends the pull-to-refresh header only when it is actually refreshing, so a load started
        // by a tap or at startup leaves it alone.
        if (null != ptrClassicFrameLayout && ptrClassicFrameLayout.isRefreshing()) {
            ptrClassicFrameLayout.refreshComplete();
        }
    }

    /**
     * Copies one level's rows into both pages and reconciles them with the selection.
     */
    private void setData(List<OUUserByLevelCodeResponse> orgUsers) {

        // 显示已选则的用户
        for (OUUserByLevelCodeResponse info : orgUsers) {
            // Each loaded USER node that equals a selected entry, by the response type's equals,
            // takes that entry's unUsed flag and replaces it in selectedOrgList at the same index.
            // After this, the selection and the list rows are the same objects, so toggling a row
            // removes exactly the instance being shown.
            if (info.getNodeType().equals(OUType.USER.getData())) {
                int index = selectedOrgList.indexOf(info);
                if (index != -1) {
                    info.setUnUsed(selectedOrgList.get(index).isUnUsed());
                    selectedOrgList.remove(index);
                    selectedOrgList.add(index, info);
                }
            }
        }
        selectedUserAdapter.notifyDataSetChanged();

        previousOrgList.clear();
        previousOrgList.addAll(orgUsers);
        // The page adapters are created lazily on the first data load. Until then previousAdapter
        // and nextAdapter are null.
        if (previousAdapter == null) {
            previousAdapter = new OrgCommonAdapter(previousOrgList);
            mPreviousListView.setAdapter(previousAdapter);
        } else {
            previousAdapter.notifyDataSetChanged();
        }

        nextOrgList.clear();
        nextOrgList.addAll(orgUsers);
        if (nextAdapter == null) {
            nextAdapter = new OrgCommonAdapter(nextOrgList);
            mNextListView.setAdapter(nextAdapter);
        } else {
            nextAdapter.notifyDataSetChanged();
        }

        // 初始化ListView的起始位置
        mNextListView.setSelection(0);
    }

    // 设置空视图
    private void showEmptyView(int resourceId, int stringId) {
        // Both pages get the same image and message, so the empty state looks the same whichever
        // page is visible.
        mPreviousEmptyImage.setBackgroundResource(resourceId);
        mPreviousEmptyText.setText(stringId);

        mNextEmptyImage.setBackgroundResource(resourceId);
        mNextEmptyText.setText(stringId);
    }


    /**
     * 通过Ou的layerCode生成TextView并且为TextView添加按钮监听
     *
     * @param levelCode OU层级码
     * @param ouName    OU名称
     * @return View
     */
    private View getTextView(String levelCode, String ouName) {
        final TextView tv_title = (TextView) getLayoutInflater().inflate(
                R.layout.layout_select_navi_tv, null);
        tv_title.setText(ouName);

        // The tag holds the level code. The click handler matches on it to find this tab's index.
        tv_title.setTag(levelCode);
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == tv_title) {
                    SelectMembersAction.this.ouName = tv_title.getText().toString();
                    ouLevelCode = (String) tv_title.getTag();
                    // Scans only the even child indexes, where tabs sit. For example, with five
                    // children (tab, arrow, tab, arrow, tab) and a click on the tab at index 2,
                    // removeViews(3, 2) leaves three children. When the last tab is clicked
                    // nothing is removed. If no tab matches, the index stays 0 and everything
                    // after the first tab goes.
                    int childIndex = 0;
                    for (int i = 0; i < mTabLineLayout.getChildCount(); i = i + 2) {
                        if (((TextView) mTabLineLayout.getChildAt(i)).getTag().equals(ouLevelCode)) {
                            childIndex = i;
                            break;
                        }
                    }
                    if (childIndex < mTabLineLayout.getChildCount() - 1) {
                        mTabLineLayout.removeViews(childIndex + 1, mTabLineLayout.getChildCount() - childIndex - 1);
                    }

                    // A cached level flips back to the page right away with no network request. A
                    // level with no cache is reloaded with the loading view in place, without
                    // flipping.
                    if (mOrgCacheMap.containsKey(ouLevelCode)) {
                        scrollUpdateView(mOrgCacheMap.get(ouLevelCode), true);
                        return;
                    }
                    refreshOrgData(true);
                }
            }
        });
        return tv_title;
    }

    private ImageView getImageView() {
        return (ImageView) getLayoutInflater().inflate(
                R.layout.layout_select_navi_arrow_right, null);
    }

    /**
     * 滚动切换并刷新组织数据
     *
     * @param isBackward 是否为向后滚动
     */
    private void scrollUpdateView(List<OUUserByLevelCodeResponse> orgUsers, boolean isBackward) {

        if (!isShowNext) {
            previousOrgList.clear();
            previousOrgList.addAll(orgUsers);
            previousAdapter.notifyDataSetChanged();
        } else {
            nextOrgList.clear();
            nextOrgList.addAll(orgUsers);
            nextAdapter.notifyDataSetChanged();
        }

        // 切换 ViewFlipper显示的视图
        isShowNext = !isShowNext;

        if (isBackward) {// 向后滚动
            mViewFlipper.setInAnimation(this, R.anim.slide_in_left);
            mViewFlipper.setOutAnimation(this, R.anim.slide_out_right);
            mViewFlipper.showPrevious();
        } else {// 向前滚动
            mViewFlipper.setInAnimation(this, R.anim.slide_in_right);
            mViewFlipper.setOutAnimation(this, R.anim.slide_out_left);
            mViewFlipper.showNext();
        }
    }

    private void showSearchDialog() {

        // A new dialog and a new result list are created each time, so search results never carry
        // over between openings.
        SearchDialog dialog = new SearchDialog(this, R.style.LoadingDialog);
        dialog.show();

        List<OUUserByLevelCodeResponse> infos = new ArrayList<>();
        CommonRecyclerAdapter<OUUserByLevelCodeResponse> adapter = new CommonRecyclerAdapter<OUUserByLevelCodeResponse>(this, infos,
                R.layout.mp_member_list_item) {
            @Override
            public void convert(CommonRecyclerHolder holder, OUUserByLevelCodeResponse info, int position) {
                holder.setTextForTextView(R.id.tv_org_name, info.getName());
                View itemView = holder.getView(R.id.rl_org_item);
                itemView.setEnabled(true);
                ImageViewUnClickable checkBoxView = holder.getView(R.id.rce_checkbox);

                // A search result that matches a selected entry takes that entry's checked state,
                // and locked entries disable their row.
                int index = selectedOrgList.indexOf(info);
                if (index != -1) {
                    OUUserByLevelCodeResponse user = selectedOrgList.get(index);
                    checkBoxView.setImageResource(user.isUnUsed() ? R.drawable.rce_ic_checkbox_full_gray : R.drawable.rce_ic_checkbox_full);
                    itemView.setEnabled(!user.isUnUsed());
                } else {
                    checkBoxView.setImageResource(R.drawable.rce_ic_checkbox_none);
                }

                // For the flows whose enum constants come before EMAIL_ADD_CONTACTS, the user's
                // own row is always shown checked and disabled.
                if (selectFromType.ordinal() < SelectFromType.EMAIL_ADD_CONTACTS.ordinal()) {
                    if (selfUserId.equals(info.getId())) {
                        checkBoxView.setImageResource(R.drawable.rce_ic_checkbox_full_gray);
                        itemView.setEnabled(false);
                    }
                }
                holder.setVisibility(R.id.tv_subtitle, View.VISIBLE);
                if (selectFromType == SelectFromType.EMAIL_ADD_CONTACTS) {
                    String email = info.getEmail();
                    String emailStr = TextUtil.isEmpty(email) ? "邮箱：未设置" : "邮箱：" + email;
                    holder.setTextForTextView(R.id.tv_subtitle, emailStr);
                } else {
                    holder.setTextForTextView(R.id.tv_subtitle, "" + info.getOuname());
                }

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the result in the shared selection. Clearing the last entry
                        // switches the dialog button back to cancel, and adding one switches it to
                        // confirm.
                        if (selectedOrgList.contains(info)) {
                            selectedOrgList.remove(info);
                            if (selectedOrgList.size() == 0) {
                                dialog.setRightText(R.string.cancel);
                            }
                        } else {// 选择联系人/群成员数达到上限
                            // The limit counts every selected entry, locked ones included. For
                            // example, with a maximum of 9 and 9 already selected, a tenth tap
                            // shows the hint and changes nothing.
                            if (selectMaxCount > 0 && selectedOrgList.size() >= selectMaxCount) {
                                showHint(String.format(getString(R.string.group_member_maximum), selectMaxCount));
                                return;
                            }
                            selectedOrgList.add(info);
                            dialog.setRightText(R.string.confirm);
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        };

        dialog.setAdapter(adapter);
        dialog.setOnSearchKeyListener(new CleanableEditText.OnSearchKeyListener() {
            @Override
            public void updateSearchKey(String text) {
                // The loading state is set before the branch. An empty query then goes straight to
                // the empty state with a cancel button and sends no request.
                dialog.showLoading(true);
                if (TextUtils.isEmpty(text)) {
                    dialog.setRightText(R.string.cancel);
                    dialog.showEmpty(true);
                } else {
                    ApiManager.searchUser(text, new HttpObserver<TDataBean<List<OUUserByLevelCodeResponse>>>(SelectMembersAction.this) {
                        @Override
                        public void onSucceed(TDataBean<List<OUUserByLevelCodeResponse>> bean) {
                            dialog.showData();
                            List<OUUserByLevelCodeResponse> orgUsers = bean.getData();

                            // 显示已选则的用户
                            for (OUUserByLevelCodeResponse info : selectedOrgList) {
                                int index = orgUsers.indexOf(info);
                                if (index != -1) {
                                    OUUserByLevelCodeResponse user = orgUsers.get(index);
                                    info.setOuname(user.getOuname());
                                    info.setEmail(user.getEmail());
                                    orgUsers.remove(index);
                                    orgUsers.add(index, info);
                                }
                            }

                            if (orgUsers.size() == 0) {
                                dialog.showEmpty(true);
                                dialog.setRightText(R.string.cancel);
                            }
                            // Results are copied into the list the adapter already holds, rather
                            // than replacing that list, so the existing adapter sees them.
                            infos.clear();
                            infos.addAll(orgUsers);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Throwable error) {
                            super.onError(error);
                            dialog.showEmpty(true);
                        }
                    });
                }
            }
        });

        // Changes made in the dialog touch only selectedOrgList, so on dismiss the main lists and
        // the title count are redrawn to match.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                selectedUserAdapter.notifyDataSetChanged();
                previousAdapter.notifyDataSetChanged();
                nextAdapter.notifyDataSetChanged();
                updateTitleBarStatus();
            }
        });
    }

    /**
     * Row adapter used by both flipper pages. A row is either an organisation level, shown with an
     * arrow and tapped to drill down, or a person, shown with a checkbox and tapped to toggle
     * selection.
     */
    private class OrgCommonAdapter extends CommonAdapter<OUUserByLevelCodeResponse> {

        private List<OUUserByLevelCodeResponse> dataSource;

        public OrgCommonAdapter(List<OUUserByLevelCodeResponse> dataSource) {
            super(SelectMembersAction.this, R.layout.mp_member_list_item, dataSource);
            this.dataSource = dataSource;
        }

        public List<OUUserByLevelCodeResponse> getData() {
            return dataSource;
        }

        @Override
        protected void fillItemData(CommonViewHolder holder, int position, OUUserByLevelCodeResponse info) {
            holder.setTextForTextView(R.id.tv_org_name, info.getName());
            View itemView = holder.getView(R.id.rl_org_item);
            // Recycled rows may have been disabled by an earlier binding, so the row is enabled
            // first and then disabled again only where a rule applies.
            itemView.setEnabled(true);
            ImageViewUnClickable checkBoxView = holder.getView(R.id.rce_checkbox);
            if (OUType.OU.getData().equals(info.getNodeType())) {// 组织
                checkBoxView.setVisibility(View.GONE);
                holder.setVisibility(R.id.tv_subtitle, View.GONE);
                holder.setVisibility(R.id.iv_open_next, View.VISIBLE);
                holder.setImageForView(R.id.iv_user_icon, R.drawable.select_icon_org);
            } else {// 人员
                checkBoxView.setVisibility(View.VISIBLE);
                holder.setVisibility(R.id.iv_open_next, View.GONE);
                holder.setImageForView(R.id.iv_user_icon, R.drawable.select_icon_user);

                int index = selectedOrgList.indexOf(info);
                if (index != -1) {
                    OUUserByLevelCodeResponse user = selectedOrgList.get(index);
                    checkBoxView.setImageResource(user.isUnUsed() ? R.drawable.rce_ic_checkbox_full_gray : R.drawable.rce_ic_checkbox_full);
                    itemView.setEnabled(!user.isUnUsed());
                } else {
                    checkBoxView.setImageResource(R.drawable.rce_ic_checkbox_none);
                }

                // The same self-lock as in the search dialog. It comes after the selected check so
                // that it overrides it for the user's own row.
                if (selectFromType.ordinal() < SelectFromType.EMAIL_ADD_CONTACTS.ordinal()) {
                    if (selfUserId.equals(info.getId())) {
                        checkBoxView.setImageResource(R.drawable.rce_ic_checkbox_full_gray);
                        itemView.setEnabled(false);
                    }
                }

                handleEmailMember(info, holder);
            }


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OUType.OU.getData().equals(info.getNodeType())) {// 组织

                        // Drops taps on levels until the load started below finishes.
                        // refreshOrgData sets the flag back in both its success and error
                        // callbacks.
                        if (isOrgClickable) {
                            isOrgClickable = false;
                            ouLevelCode = info.getLevelCode();
                            ouName = info.getName();

                            // The arrow comes before the text here, the reverse of the initial
                            // build, so children keep alternating tab, arrow, tab, and tabs stay
                            // at even indexes. With no own-path tabs the first tab gets no arrow.
                            if (mTabLineLayout.getChildCount() > 0) {
                                mTabLineLayout.addView(getImageView());
                            }
                            mTabLineLayout.addView(getTextView(ouLevelCode, ouName));

                            // 保证滚动条在最右侧
                            mHorizontalScrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 控制水平滚动条滚动到最右侧
                                    mHorizontalScrollView.arrowScroll(HorizontalScrollView.FOCUS_RIGHT);
                                }
                            });

                            // With no cache, the page flips to an empty list and waits for the
                            // refresh. With a cache, the cached rows show at once and are then
                            // replaced when the refresh returns.
                            List<OUUserByLevelCodeResponse> orgUsers = new ArrayList<>();
                            // 获取新的组织架构人员

                            if (mOrgCacheMap.containsKey(ouLevelCode)) {
                                orgUsers = mOrgCacheMap.get(ouLevelCode);
                            }
                            scrollUpdateView(orgUsers, false);// 滚动视图
                            // setData writes both pages, so the page just shown gets the fresh
                            // rows whether or not the cache had data.
                            refreshOrgData(true);

                        }
                    } else {// 人员
                        // Toggles by equals. The row is the selected instance after setData's
                        // swap, so removal takes out that same entry.
                        if (selectedOrgList.contains(info)) {
                            selectedOrgList.remove(info);
                        } else {// 选择联系人/群成员数达到上限
                            if (selectMaxCount > 0 && selectedOrgList.size() >= selectMaxCount) {
                                showHint(String.format(getString(R.string.group_member_maximum), selectMaxCount));
                                return;
                            }
                            selectedOrgList.add(info);
                        }
                        // The title count and all three adapters are refreshed together, so the
                        // selected list and both pages stay in step.
                        updateTitleBarStatus();

                        selectedUserAdapter.notifyDataSetChanged();
                        previousAdapter.notifyDataSetChanged();
                        nextAdapter.notifyDataSetChanged();
                    }
                }
            });

        }
    }

    /**
     * Runs on a worker thread from confirmResult. It upserts one contact row for each selected
     * person, keyed by the prefixed account. An existing row is reused so its other fields stay,
     * and the email flow skips this step.
     */
    private void updateSelectedContacts() {
        if (selectFromType.ordinal() < SelectFromType.EMAIL_ADD_CONTACTS.ordinal()) {
            List<RXEmployee> employees = new ArrayList<>();
            for (OUUserByLevelCodeResponse response : selectedOrgList) {
                String userId = "zsy" + response.getId();
                RXEmployee employee = DBRXEmployeeTools.getInstance().queryEmployeeByAccount(userId);
                if (employee == null) {
                    employee = new RXEmployee();
                }
                employee.setUid(userId);
                employee.setUnm(response.getName());
                employee.setAccount(userId);
                employee.setUrl(response.getIconId());
                employees.add(employee);
            }
            DBRXEmployeeTools.getInstance().insert(employees, true);
        }
    }

    /**
     * Writes the selection into the member table for the new group, keyed by prefixed id. A person
     * selected twice collapses to one entry.
     */
    private void updateGroupMembers(String groupId) {
        if (selectFromType.ordinal() < SelectFromType.EMAIL_ADD_CONTACTS.ordinal()) {
            Map<String, String> memberNames = new HashMap<>();
            for (OUUserByLevelCodeResponse response : selectedOrgList) {
                String userId = "zsy" + response.getId();
                memberNames.put(userId, response.getName());
            }
            DBRXGroupMemberTools.getInstance().updateGroupMembers(groupId, memberNames);
        }
    }

    private void createGroup() {
        // The LinkedHashMap keeps selection order and drops duplicate ids before the plugin
        // creates the group.
        Map<String, String> selectMembers = new LinkedHashMap<>();
        for (OUUserByLevelCodeResponse response : selectedOrgList) {
            String userId = "zsy" + response.getId();
            selectMembers.put(userId, response.getName());
        }
        CLog.d(TAG, "[confirmResult] " + selectFromType.name() + " selectMembers = " + JSON.toJSONString(selectMembers));
        IMPluginManager.getManager().startGroupChat(this, selectMembers, new OnCreateGroupStateListener() {
            @Override
            public void onStart() {
                showLoadingView();
            }

            @Override
            public void onCompleted(String groupId) {
                CLog.d(TAG, "startGroupChat...  群组创建成功：groupId=" + groupId);
                // On success the member table is updated before the chat opens, and the screen
                // then closes.
                updateGroupMembers(groupId);
                hideLoadingView();
                IMPluginManager.getManager().startSingChat(SelectMembersAction.this, groupId);

                finish();
            }

            @Override
            public void onFailed(int errorCode) {
                CLog.d(TAG, "startGroupChat...  群组创建失败：errorCode=" + errorCode);
                hideLoadingView();

                Intent intent = new Intent();
                // On failure the caller still gets RESULT_OK, but with an empty targetId.
                intent.putExtra("targetId", "");
                setResult(RESULT_OK, intent);

                finish();
            }
        });

    }

    private void addGroupMembers() {
        ArrayList<String> staffIds = new ArrayList<>();
        for (OUUserByLevelCodeResponse response : selectedOrgList) {
            // Entries flagged unUsed are left out, and these include every member that was already
            // in the group and the user. So only people picked on this screen are handed to
            // ChattingImpl.
            if (!response.isUnUsed()) {
                String userId = "zsy" + response.getId();
                staffIds.add(userId);
            }
        }
        CLog.d(TAG, "[confirmResult] " + selectFromType.name() + " staffIds = " + JSON.toJSONString(staffIds));
        ChattingImpl.setResult(staffIds.toArray(new String[0]));

        finish();
    }

    protected void confirmResult() {
        ArrayList<OrgUser> selectedOrgUsers;
        switch (selectFromType) {
            case MY_GROUPS:
                // In this flow the user is always in the list, so a size of 1 means nobody else
                // was picked. For example, if only the user is selected, the size is 1 and a
                // message is shown instead of creating a group.
                if (selectedOrgList.size() <= 1) {
                    customDialogManager.showMessageDialog(this, "您还没有选择添加的人", null);
                    return;
                }
                // Each IM branch first writes the contacts on a worker thread, then acts on the
                // main thread, so the contacts are stored before the group or the result needs
                // them.
                mApplication.executeTaskManager.startTask(new ExecuteTaskManager.OnSubThreadTaskListener<Boolean>() {
                    @Override
                    public Boolean executeTask() {
                        updateSelectedContacts();
                        return true;
                    }
                }, new ExecuteTaskManager.OnMainThreadTaskListener<Boolean>() {
                    @Override
                    public void updateResult(Boolean result) {
                        createGroup();
                    }
                });
                break;
            case FORWARD_NEW_CONTACT: {
                mApplication.executeTaskManager.startTask(new ExecuteTaskManager.OnSubThreadTaskListener<Boolean>() {
                    @Override
                    public Boolean executeTask() {
                        updateSelectedContacts();
                        return true;
                    }
                }, new ExecuteTaskManager.OnMainThreadTaskListener<Boolean>() {
                    @Override
                    public void updateResult(Boolean result) {
                        // The forward flow returns the prefixed ids of people picked on this
                        // screen in the SelectedMemberIds extra, and skips unUsed entries.
                        ArrayList<String> staffIds = new ArrayList<>();
                        for (OUUserByLevelCodeResponse response : selectedOrgList) {
                            if (!response.isUnUsed()) {
                                String userId = "zsy" + response.getId();
                                staffIds.add(userId);
                            }
                        }
                        CLog.d(TAG, "[confirmResult] " + selectFromType.name() + " staffIds = " + JSON.toJSONString(staffIds));

                        Intent intent = new Intent();
                        intent.putExtra("SelectedMemberIds", staffIds.toArray(new String[0]));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
            break;
            case GROUP_ADD_MEMBERS:
            case CHAT_PRIVATE_TO_GROUP: {
                mApplication.executeTaskManager.startTask(new ExecuteTaskManager.OnSubThreadTaskListener<Boolean>() {
                    @Override
                    public Boolean executeTask() {
                        updateSelectedContacts();
                        return true;
                    }
                }, new ExecuteTaskManager.OnMainThreadTaskListener<Boolean>() {
                    @Override
                    public void updateResult(Boolean result) {
                        addGroupMembers();
                    }
                });
            }
            break;
            case EMAIL_ADD_CONTACTS:
                // People with an empty email are skipped, so the returned list may be shorter than
                // the selection or even empty. Any SelectFromType with no case here does nothing
                // on confirm.
                selectedOrgUsers = new ArrayList<>();
                for (OUUserByLevelCodeResponse response : selectedOrgList) {
                    String email = response.getEmail();
                    if (TextUtils.isEmpty(email)) {
                        continue;
                    }
                    OrgUser orgUser = new OrgUser();
                    orgUser.setUserId(response.getId());
                    orgUser.setUserName(response.getName());
                    orgUser.setEmail(email);
                    selectedOrgUsers.add(orgUser);
                }
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("selectedOrgUsers", selectedOrgUsers);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

}
