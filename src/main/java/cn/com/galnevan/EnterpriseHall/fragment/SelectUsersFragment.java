/*
 * Lets the user pick organization members, usually to add to a group chat. It walks an org tree
 * shown as a breadcrumb row above two ListViews held in a ViewFlipper. Tapping a parent node adds
 * a crumb and flips forward to its children; tapping a crumb trims the trail and flips back.
 * Children are read from OrgDao first, then a pull-to-refresh fetches them through ApiClient and
 * saves them. One selected-id list is shared by both adapters and the search dialog, and fromTag
 * decides where the result goes. initContentView must run before anything else because it calls
 * initData, which creates the lists and DAOs used everywhere.
 */
package cn.com.galnevan.EnterpriseHall.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.adapter.OrgNodeAdapter;
import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.model.ApiResponse;
import cn.com.galnevan.EnterpriseHall.model.Contact;
import cn.com.galnevan.EnterpriseHall.model.UserInfo;
import cn.com.galnevan.EnterpriseHall.db.OrgDao;
import cn.com.galnevan.EnterpriseHall.db.UserDao;
import cn.com.galnevan.EnterpriseHall.util.DensityUtils;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.view.PullRefreshHelper;
import cn.com.galnevan.EnterpriseHall.view.dialog.SelectedUsersDialog;
import cn.com.galnevan.EnterpriseHall.view.dialog.UserPickerDialog;
import cn.com.galnevan.EnterpriseHall.view.widget.CommonTopBar;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.GroupDao;
import cn.com.galnevan.EnterpriseHall.xmpp.model.GroupInfo;
import cn.com.galnevan.EnterpriseHall.service.ApiClient;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestHandler;
import in.srain.cube.util.CLog;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Serves as the node-click listener for both adapters, the listener for the search picker and top
 * bar, and the PtrHandler that decides when a pull may refresh and what it loads.
 */
public class SelectUsersFragment extends BaseFragment implements View.OnClickListener,OrgNodeAdapter.OnNodeClickListener, UserPickerDialog.OnUserSelectListener, CommonTopBar.OnLeftClickListener, CommonTopBar.OnRightClickListener, PtrHandler {

    private CommonTopBar topBar;//顶部栏
    /**
     * A refresh on this frame leads to loadOrgTree after a 300 ms delay; refreshComplete is called
     * from both request callbacks.
     */
    private PtrFrameLayout ptrFrame;

    private HorizontalScrollView scrollView;
    /**
     * Its children alternate between text crumbs at even indices and arrow images at odd indices,
     * and BreadcrumbClickListener depends on that order.
     */
    private LinearLayout naviContainer;//面包屑容器

    private ViewFlipper viewFlipper;//翻页的容器
    /**
     * The two ListViews take turns as the visible page; previousSide records which one is shown.
     */
    private ListView previousList;
    private ListView nextList;
    private View emptyPreviousView;
    private View emptyNextView;
    private ImageView emptyPreviousImage;
    private TextView emptyPreviousText;
    private ImageView emptyNextImage;
    private TextView emptyNextText;

    /**
     * 确定按钮
     */
    private Button ensureButton;
    /**
     * Shows the selected count, built from the selected_users_count format string.
     */
    private TextView countText;

    /**
     * Both adapters get the same selectedUserIds and excludedIds lists, so a change made through
     * one shows in the other after notifyDataSetChanged.
     */
    private OrgNodeAdapter previousAdapter;
    private OrgNodeAdapter nextAdapter;

    /**
     * The same list instance is handed to both adapters and the picker dialog, so it is only
     * cleared or changed in place and never reassigned.
     */
    private List<String> selectedUserIds;//已经选择的用户id

    private String currentUserId;//当前用户的id

    /**
     * Id of the node whose children are shown. refreshNavigation replaces it with the user's area
     * ouid when that is set, node and crumb clicks change it, and loadOrgTree compares against it
     * to drop responses for a node the user has already left.
     */
    private String parentId = "00000000-0000-0000-0000-000000000000";
    /**
     * Label of the first crumb; refreshNavigation replaces it with the user's voip account when
     * that is not empty.
     */
    private String rootName = "示例集团";
    private ArrayList<String> excludedIds;//需要从列表中剔除的用户id
    private UserPickerDialog<UserInfo> userPickerDialog;

    /**
     * previousNodes and nextNodes are the adapters' backing lists and are refilled in place, never
     * replaced.
     */
    private List<Contact> previousNodes;//前一个页面的显示数据
    private List<Contact> nextNodes;//后一个页面的显示数据

    /**
     * True while previousList is the visible page. switchNodes flips it on each page change, and
     * checkCanDoRefresh uses it to pick the list to test.
     */
    private boolean previousSide = true;//前一个页面么
    /**
     * Cleared when a parent node is opened, so a second drill-down cannot start until loadOrgTree
     * reports success or failure.
     */
    private boolean canNavigate = true;//下拉刷新结束之后给这个属性设为true

    /**
     * textColor and arrowImageRes are set per device type in initContentView and used for every
     * crumb created later.
     */
    private int textColor;//面包屑文本颜色
    private int arrowImageRes;//箭头资源id

    /**
     * 从哪里来的
     * 0：发起群聊
     * 1：点击了群设置 出现GroupInfoFragment
     * 2：群设置界面点击成员出现的GroupMembersFragment
     */
    private int fromTag = -1;

    private Contact currentNode;//当前点击的节点

    /**
     * When set, this group's members are excluded from selection, and a delete or kick broadcast
     * for this group closes the page.
     */
    private String groupId;

    private ApiClient dataService;//网路请求
    private UserDao userDao;//用户数据库
    private GroupDao groupDao;//群组数据库
    private OrgDao orgDao;//组织机构数据库

    /**
     * Looked up by the stored "Account" preference on each refreshNavigation; when it is null
     * nothing is drawn.
     */
    private UserInfo currentUser;

    @Override
    public int getLayoutId() {
        return R.layout.select_users_fragment;
    }

    /**
     * The first delivery, while groupId is still empty, only stores the tag and group id. Later
     * deliveries reach a reused fragment: if the group or tag changed, the trail and selection are
     * rebuilt, and the receiver is registered again because onLeave unregisters it. For example,
     * with groupId "A" and an intent carrying "B", groupId becomes "B" and refreshNavigation runs.
     */
    @Override
    public void onArgsReceived(Object o) {
        super.onArgsReceived(o);
        if (o != null && o instanceof Intent) {
            Intent intent=(Intent) o;
            if (!TextUtils.isEmpty(groupId)) {
                int tag= intent.getIntExtra("tagFromFragment", -1);
                String id=intent.getStringExtra("groupId");
                // A missing groupId extra gives a null id. That counts as a change and sets
                // groupId to null.
                if (!groupId.equals(id)) {
                    groupId=id;
                    refreshNavigation();
                }else{
                    if(fromTag!= tag){
                        fromTag=tag;
                        refreshNavigation();
                    }
                }
                registerActionReceiver();
            }
            else {
                fromTag = intent.getIntExtra("tagFromFragment", -1);
                groupId = intent.getStringExtra("groupId");
            }
        }
    }

    /**
     * Callback from the picker dialog; the cast expects a UserInfo item.
     */
    @Override
    public void onItemSelected(Object o) {
        UserInfo userInfo=(UserInfo)o;
        onUserSelected(userInfo);
    }

    /**
     * The flag is cleared before unregistering so that a later registerActionReceiver registers
     * again.
     */
    @Override
    public void onLeave() {
        super.onLeave();
        if(receiverRegistered){
            receiverRegistered=false;
            getBaseActivity().unregisterReceiver(actionReceiver);
        }

    }

    /**
     * Keeps the receiver from being registered or unregistered twice on the host activity.
     */
    boolean receiverRegistered;
    /**
     * Called from initData and from onArgsReceived, so it is a no-op while a registration is still
     * active.
     */
    public void registerActionReceiver() {
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            String[] actions = {
                    "ACTION_GROUP_DELETE",
                    "ACTION_RECEIVE_KICK_OUT_GROUP",
            };
            for (String action : actions) {
                filter.addAction(action);
            }
            getBaseActivity().registerReceiver(actionReceiver, filter);
        }
    }
    /**
     * Closes this page when the group being edited is deleted or the user is kicked from it. On a
     * pad it shows EmptyFragment; on a phone onLeftClick finishes the page.
     */
    BroadcastReceiver actionReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CLog.d("BaseFragment","【SelectUsersFragment】 received action = " + intent.getAction());

            if("ACTION_GROUP_DELETE".equals(intent.getAction())){
                // Only the presence of the "isError" extra is checked, not its value; when it is
                // present the deletion is ignored.
                final boolean isError = intent.hasExtra("isError");
                if(!isError){
                    String GroupID = intent.getStringExtra("groupId");
                    if (groupId != null && groupId.equals(GroupID)){
                        if(getBaseActivity().deviceConfig.isPad){
                            popToEmpty();
                        }else {
                            onLeftClick();
                        }
                    }

                }

            }else if("ACTION_RECEIVE_KICK_OUT_GROUP".equals(intent.getAction())){
                String GroupID = intent.getStringExtra("groupId");
                if (groupId != null && groupId.equals(GroupID)){
                    if(getBaseActivity().deviceConfig.isPad){
                        popToEmpty();
                    }else {
                        onLeftClick();
                    }
                }
            }
        }
    };


    /**
     * Creates the DAOs and every list used later. It must run before refreshNavigation, which
     * clears selectedUserIds and queries userDao.
     */
    public void initData() {
        selectedUserIds = new ArrayList<String>();
        groupDao=new GroupDao(getHostActivity());
        userDao=new UserDao(getHostActivity());
        orgDao=new OrgDao(getHostActivity());

        previousNodes=new ArrayList<>();
        nextNodes=new ArrayList<>();
        excludedIds = new ArrayList<String>();
        dataService=ApiClient.getInstance();
        registerActionReceiver();
    }

    @Override
    public void initContentView(View contentView) {
        initData();
        topBar = (CommonTopBar) contentView.findViewById(R.id.backTopBar);
        scrollView=(HorizontalScrollView)contentView.findViewById(R.id.hScrollView);
        // Pads get black crumb text and pad icons, phones get white text and white icons on a
        // tinted strip.
        if (getBaseActivity().deviceConfig.isPad) {
            textColor=getResources().getColor(R.color.black);
            arrowImageRes=R.mipmap.open_normal;
            topBar.setLeftImage(R.drawable.back_pad);
            topBar.setRightImage(R.drawable.search_pad);

            scrollView.setBackgroundColor(getResources().getColor(R.color.base_back_bg));
        } else {
            textColor=getResources().getColor(R.color.white);
            arrowImageRes=R.mipmap.arrow_next;
            topBar.setLeftImage(R.mipmap.back);

            scrollView.setBackgroundColor(getResources().getColor(R.color.blue_alpha_4));
            topBar.setRightImage(R.mipmap.search_white);
        }
        topBar.setTitle(R.string.add_group_members);
        topBar.setOnLeftClickListener(this);
        topBar.setOnRightClickListener(this);

        naviContainer = (LinearLayout) contentView.findViewById(R.id.line_container);
        ptrFrame = (PtrFrameLayout) contentView.findViewById(R.id.fragment_ptr_home_ptr_frame);
        viewFlipper=(ViewFlipper)contentView.findViewById(R.id.viewFlipper);
        previousList = (ListView) contentView.findViewById(R.id.lv_previous);
        nextList = (ListView) contentView.findViewById(R.id.lv_next);
        emptyPreviousView=contentView.findViewById(R.id.rl_org_empty_previous);
        emptyNextView=contentView.findViewById(R.id.rl_org_empty_next);
        // Each empty view is a RelativeLayout whose first child LinearLayout holds the image at
        // index 0 and the text at index 1. A layout that breaks this order breaks these casts.
        LinearLayout emptyPreviousLayout=(LinearLayout)((RelativeLayout)emptyPreviousView).getChildAt(0);
        emptyPreviousImage=(ImageView)emptyPreviousLayout.getChildAt(0);
        emptyPreviousText=(TextView)emptyPreviousLayout.getChildAt(1);
        LinearLayout emptyNextLayout=(LinearLayout)((RelativeLayout)emptyNextView).getChildAt(0);
        emptyNextImage=(ImageView)emptyNextLayout.getChildAt(0);
        emptyNextText=(TextView)emptyNextLayout.getChildAt(1);
        setEmptyState(R.mipmap.ou_empty_bg,R.string.org_empty_title);
        previousList.setEmptyView(emptyPreviousView);
        nextList.setEmptyView(emptyNextView);

        ensureButton = (Button) contentView.findViewById(R.id.btn_ensure);
        ensureButton.setOnClickListener(this);
        countText = (TextView) contentView.findViewById(R.id.tv_count);

        PullRefreshHelper pullRefreshHelper = new PullRefreshHelper(getHostActivity(), ptrFrame, 2);
        pullRefreshHelper.init();

        ptrFrame.setPtrHandler(this);
        // Stops horizontal moves from starting a pull-to-refresh.
        ptrFrame.disableWhenHorizontalMove(true);

        // Shows the cached children right away; the auto refresh 500 ms later fetches fresh data
        // from the server.
        refreshNavigation();
        ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrame.autoRefresh();
            }
        },500);

        // Posted so the scroll runs after layout and the newest crumb is visible.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.arrowScroll(View.FOCUS_RIGHT);
            }
        });
    }

    /**
     * 初始化顶部的路径导航
     */
    public void refreshNavigation() {
        // Button and count show zero here, and selectedUserIds is cleared to match.
        selectedUserIds.clear();
        ensureButton.setEnabled(false);
        String count = String.format(getString(R.string.selected_users_count), 0);
        countText.setText(count);

        // When no user matches the stored account, the trail and pages are left as they were.
        String userCode=PreferenceUtils.getString(getHostActivity(),"Account");
        currentUser = userDao.queryByAccount(userCode);
        if (currentUser != null) {
            currentUserId = currentUser.getUserId();
            String ouId=currentUser.getAreaOuid();
            if (!TextUtils.isEmpty(ouId)) {
                parentId = ouId;
            }

            String voipAccount=currentUser.getVoipAccount();
            if (!TextUtils.isEmpty(voipAccount)) {
                rootName = voipAccount;
            }

            // The root crumb's tag is parentId, so BreadcrumbClickListener can find it and go back
            // to the root.
            TextView textView = (TextView) getHostActivity().getLayoutInflater().inflate(R.layout.navi_text, null);
            textView.setText(rootName);
            textView.setTextColor(textColor);
            textView.setTag(parentId);
            textView.setOnClickListener(new BreadcrumbClickListener(textView));
            // Clears the old trail so only the root crumb remains.
            naviContainer.removeAllViews();
            naviContainer.addView(textView);

            ArrayList<Contact> nodeList = orgDao.queryChildren(parentId);
            // An empty local result leaves the pages unchanged until loadOrgTree fills them.
            if (nodeList.size() > 0) {
                showNodes(nodeList);
            }
        }
    }

    /**
     * Both pages always share one empty image and text. A failed load switches them to the
     * no-network state, and a successful one switches them back.
     */
    private void setEmptyState(int empty,int text){
        emptyPreviousImage.setBackgroundResource(empty);
        emptyPreviousText.setText(text);
        emptyNextImage.setBackgroundResource(empty);
        emptyNextText.setText(text);
    }

    /**
     * 创建一个面包屑项
     */
    private View createNaviItem(Contact contact) {
        TextView  textView = (TextView) getHostActivity().getLayoutInflater().inflate(R.layout.navi_text, null);
        textView.setText(contact.getName());
        textView.setTextColor(textColor);
        textView.setTag(contact.getId());
        textView.setOnClickListener(new BreadcrumbClickListener(textView));
        return textView;
    }

    private ImageView createArrowView(int resId){
        ImageView  imageView = (ImageView) getHostActivity().getLayoutInflater().inflate(R.layout.navi_image, null);
        // Arrows are sized 12 by 20 dp, converted to pixels for the host activity.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dip2px(getHostActivity(),12f),DensityUtils.dip2px(getHostActivity(),20f)));
        imageView.setImageResource(resId);
        return imageView;
    }

    /**
     * Changes the caller's list. It stops right after the first removal, because going on with the
     * for-each iterator after remove would throw ConcurrentModificationException.
     */
    private void removeCurrentUser(List<Contact> nodeList){
        for(Contact contact:nodeList){
            if(contact.getId().equals(currentUserId)){
                nodeList.remove(contact);
                break;
            }
        }
    }

    /**
     * With a null groupId the list is not touched. Otherwise it is cleared and refilled from the
     * stored group, and stays empty when that group or its member ids are missing.
     */
    private void loadExcludedIds(){
        if(groupId!=null){
            excludedIds.clear();
            GroupInfo info=groupDao.queryGroup(groupId);
            if (info != null) {
                List<String> ids=info.getMemberIds();
                if(ids!=null&&ids.size()>0){
                    excludedIds.addAll(ids);
                }
            }
        }
    }

    /**
     * Puts the same nodes on both pages without flipping, creating each adapter on first use;
     * refreshNavigation and loadOrgTree use this path.
     */
    private void showNodes(List<Contact> nodeList){
        loadExcludedIds();
        removeCurrentUser(nodeList);

        previousNodes.clear();
        previousNodes.addAll(nodeList);
        if(previousAdapter==null){
            previousAdapter=new OrgNodeAdapter(getHostActivity(),previousNodes,selectedUserIds);
            previousAdapter.setOnNodeClickListener(this);
            previousAdapter.setExcludedIds(excludedIds);
            previousList.setAdapter(previousAdapter);
        }else {
            previousAdapter.setExcludedIds(excludedIds);
            previousAdapter.notifyDataSetChanged();
        }

        nextNodes.clear();
        nextNodes.addAll(nodeList);
        if(nextAdapter==null){
            nextAdapter=new OrgNodeAdapter(getHostActivity(),nextNodes,selectedUserIds);
            nextAdapter.setExcludedIds(excludedIds);
            nextAdapter.setOnNodeClickListener(this);
            nextList.setAdapter(nextAdapter);
        }else {
            nextAdapter.setExcludedIds(excludedIds);
            nextAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Refills only the hidden page and then flips to it. For example, with previousSide true,
     * previousList is visible, so nextNodes is refilled, previousSide becomes false and the
     * flipper shows the next page. isToPrevious picks the direction and the slide animations.
     */
    private void switchNodes(List<Contact> nodeList,boolean isToPrevious){
        // Before the adapters exist there is nothing to flip, so the nodes go to both pages.
        if(previousAdapter==null){
            showNodes(nodeList);
            return;
        }
        loadExcludedIds();
        removeCurrentUser(nodeList);

        if(!previousSide){
            previousNodes.clear();
            previousNodes.addAll(nodeList);
            previousAdapter.setExcludedIds(excludedIds);
            previousAdapter.notifyDataSetChanged();
        }else {
            nextNodes.clear();
            nextNodes.addAll(nodeList);
            nextAdapter.setExcludedIds(excludedIds);
            nextAdapter.notifyDataSetChanged();
        }

        previousSide=!previousSide;

        if(isToPrevious){
            viewFlipper.setInAnimation(getHostActivity(), R.anim.slide_left_in);
            viewFlipper.setOutAnimation(getHostActivity(), R.anim.slide_right_out);
            viewFlipper.showPrevious();
        }else {
            viewFlipper.setInAnimation(getHostActivity(), R.anim.slide_right_in);
            viewFlipper.setOutAnimation(getHostActivity(), R.anim.slide_left_out);
            viewFlipper.showNext();
        }
    }

    /**
     * 加载组织机构树
     */
    private void loadOrgTree(){
        // Holds the id at request time. When the response arrives the nodes are saved either way,
        // but they are shown only if parentId still matches. For example, if the user goes back
        // from A to B before A's answer arrives, A's nodes are cached but not displayed.
        final String requestId = parentId;
        dataService.requestOrgTree(requestId, new RequestHandler<JsonData>() {
            @Override
            public JsonData processOriginData(JsonData result) {
                return null;
            }

            @Override
            public void onRequestFail(FailData error) {
                // A network failure only changes the empty-state art; the lists keep their current
                // rows.
                setEmptyState(R.mipmap.no_network, R.string.no_network_to_refresh);

                ptrFrame.refreshComplete();
                canNavigate = true;
            }

            @Override
            public void onRequestFinish(JsonData result) {
                ApiResponse response = ApiResponse.parse(result.toString());
                if (response!=null&&response.getStatus()== ApiResponse.ApiResponseStatus.SUCCESS) {
                    try {
                        List<Contact> nodeList = Contact.parseOUWithUser(new JSONArray(response.getData()), requestId);
                        // An empty or null parse result becomes an empty list, so showNodes clears
                        // the pages.
                        if(nodeList!=null&&nodeList.size()>0){
                            CLog.d("BaseFragment","获取到的组织结构条目数量："+nodeList.size());
                            orgDao.saveAll(nodeList);
                        }else{
                            nodeList=new ArrayList<Contact>();
                        }
                        if(requestId.equals(parentId)){
                            showNodes(nodeList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    setEmptyState(R.mipmap.ou_empty_bg,R.string.org_empty_title);
                } else {
                    // A response that is not a success clears both pages and shows the no-network
                    // state.
                    showNodes(new ArrayList<Contact>());
                    setEmptyState(R.mipmap.no_network,R.string.no_network_to_refresh);
                }

                // Both the success and the non-success paths end the refresh and allow navigation
                // again.
                ptrFrame.refreshComplete();
                canNavigate = true;
            }
        });
    }

    /**
     * 选中某个用户
     */
    public void toggleUser(String userId,OrgNodeAdapter adapter){
        // A null adapter means the toggle came from the search dialog; one toggle of the shared list serves both pages.
        if(adapter==null){
            adapter=previousAdapter;
        }
        // When no adapter exists yet, the id is toggled on the shared list directly: remove
        // returns false when the id is absent, and then it is added.
        if(adapter!=null){
            adapter.toggleSelection(userId);
        }else if(!selectedUserIds.remove(userId)){
            selectedUserIds.add(userId);
        }

        if(previousAdapter!=null&&nextAdapter!=null){
            previousAdapter.notifyDataSetChanged();
            nextAdapter.notifyDataSetChanged();
        }
        // The ensure button is enabled exactly when at least one id is selected.
        if (selectedUserIds.size() > 0) {
            ensureButton.setEnabled(true);
        } else {
            ensureButton.setEnabled(false);
        }
        String count = String.format(getString(R.string.selected_users_count), selectedUserIds.size());
        countText.setText(count);
    }

    /**
     * 点击确定选择
     */
    public void confirmSelection() {
        // Copies the shared list into an array so the result does not change with later toggles.
        String[] ids = new String[selectedUserIds.size()];
        for (int i = 0; i < selectedUserIds.size(); i++) {
            ids[i] = selectedUserIds.get(i);
        }
        Intent intent = new Intent();
        intent.putExtra("Select_Conv_User", ids);

        // On a pad the intent goes to the fragment chosen by fromTag instead of an activity
        // result.
        if(getBaseActivity().deviceConfig.isPad){
            navigateToTarget(intent);
        }else {
            // The caller reads the ids from "Select_Conv_User".
            getBaseActivity().setResult(Activity.RESULT_OK, intent);
            getBaseActivity().finishPage();
        }
    }

    @Override
    public void onLeftClick() {
        if(getBaseActivity().deviceConfig.isPad){
            navigateToTarget(null);
        }else {
            getBaseActivity().finishPage();
        }
    }

    /**
     * 判读fromTag跳转到目的界面
     */
    private void navigateToTarget(Intent intent){
        Class<?> cls;
        switch (fromTag){
            case 0:
                cls= CreateGroupFragment.class;
                break;
            case 1:
                cls = GroupInfoFragment.class;
                break;
            case 2:
                cls = GroupMembersFragment.class;
                break;
            default:
                cls= EmptyFragment.class;
                break;
        }

        int id=0;
        if(getParentFragment() instanceof MessageFragment){
            id=R.id.fl_message_content;
        }else if(getParentFragment() instanceof ContactsFragment){
            id=R.id.fl_contacts_content;
        }
        ((BaseFragment) getParentFragment()).switchFragment(id, cls, intent);
    }

    @Override
    public void onRightClick() {
        // Only one picker is open at a time; a second tap while it shows does nothing.
        if (userPickerDialog != null && userPickerDialog.isShowing()) {
            return;
        }
        userPickerDialog = new UserPickerDialog<>(getBaseActivity(), R.style.LoadingDialog);
        userPickerDialog.setSearchable(true);
        userPickerDialog.setMode(UserPickerDialog.Mode.USERS);
        userPickerDialog.setOnUserSelectListener(this);
        userPickerDialog.setHint(R.string.input_userName);
        userPickerDialog.setMultiSelect(true);
        // The picker gets the shared selected list and the current user id, so its choices match
        // this page.
        userPickerDialog.setSelectedIds(selectedUserIds);
        userPickerDialog.setCurrentUserId(currentUserId);
        userPickerDialog.getWindow().setWindowAnimations(R.style.dialog_anim_style_2);
        userPickerDialog.show();
    }

    /**
     * Toggles through the shared path with no adapter. While the picker is open, its confirm text
     * reads complete when anything is selected and cancel otherwise.
     */
    public void onUserSelected(UserInfo info) {
        toggleUser(info.getUserId(),null);
        if (userPickerDialog != null && userPickerDialog.isShowing()) {
            if (selectedUserIds.size() > 0) {
                userPickerDialog.setConfirmText(R.string.complete);
            } else {
                userPickerDialog.setConfirmText(R.string.cancel);
            }
        }
    }

    @Override
    public void onNodeClick(Contact node, OrgNodeAdapter adapter) {
        // A parent node adds an arrow and a crumb, shows the cached children on the next page,
        // then auto-refreshes after 300 ms. canNavigate stays false until loadOrgTree finishes.
        if(node.getNodeType().equals(Contact.NodeType.PARENT_NODE.getType())){//父节点
            if(canNavigate) {
                canNavigate = false;
                currentNode=node;
                parentId=node.getId();
                naviContainer.addView(createArrowView(arrowImageRes));
                naviContainer.addView(createNaviItem(currentNode));
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.arrowScroll(View.FOCUS_RIGHT);
                    }
                });
                ArrayList<Contact> nodeList=orgDao.queryChildren(parentId);
                switchNodes(nodeList,false);
                ptrFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrFrame.autoRefresh();
                    }
                },300);
            }
        }else if(!TextUtils.isEmpty(node.getImAccount())&&!node.getImAccount().equalsIgnoreCase("null")
                &&(excludedIds==null||!excludedIds.contains(node.getId()+"@pxh"))){//子节点
            if(!node.getId().equals(currentUserId) && (excludedIds==null||!excludedIds.contains(node.getId()+"@pxh"))) {
                currentNode=node;
                toggleUser(node.getId(), adapter);
            }
        }else {
            getBaseActivity().dialogHelper.showMessage(getHostActivity(),getString(R.string.add_no_register_user),null);
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull may start only when the visible list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, previousSide ? previousList: nextList, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // The 300 ms delay lets the refresh header appear before the request starts.
        ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadOrgTree();
            }
        },300);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ensure:
                // Builds one Contact per selected id, taken from the org table when it is there.
                // Otherwise it is built from the user table as a USER_NODE whose im login id is
                // the user id.
                List<Contact> contacts=new ArrayList<>();
                for (String id:selectedUserIds){

                    //1.从组织机构的表中查询
                    Contact contact=orgDao.queryById(id);
                    if (contact==null){

                        //2.从用户表中查询
                        UserInfo userInfo= userDao.queryByUserId(id);
                        contact=new Contact();
                        contact.setId(id);
                        contact.setName(userInfo.getName());
                        contact.setNodeType(Contact.NodeType.USER_NODE.getType());
                        contact.setImLoginId(id);

                    }

                    contacts.add(contact);

                }

                // The dialog gets the built contacts and the shared selected list, and this
                // fragment is set as its confirm listener.
                SelectedUsersDialog selectedUsersDialog = new SelectedUsersDialog(getBaseActivity(),R.style.LoadingDialog,contacts,selectedUserIds);
                selectedUsersDialog.setOnConfirmListener(this);
                selectedUsersDialog.getWindow().setWindowAnimations(R.style.dialog_anim_style);
                selectedUsersDialog.show();
                break;
        }
    }

    /**
     * Moves back to a crumb. It scans only even indices, where the text crumbs are, for the first
     * tag equal to the clicked crumb's tag, removes every view after it, reloads that node's
     * children and flips back. For example, with [Root, >, A, >, B] and A clicked at index 2, five
     * minus three views, that is two, are removed starting at index 3, leaving [Root, >, A].
     */
    private class BreadcrumbClickListener implements View.OnClickListener{

        private TextView navView;

        public BreadcrumbClickListener(TextView navView) {
            this.navView = navView;
        }

        @Override
        public void onClick(View v) {
            if(v==navView){
                int index=0;

                parentId=(String)navView.getTag();
                for(int i=0; i<naviContainer.getChildCount(); i+=2){
                    TextView view=(TextView)naviContainer.getChildAt(i);
                    if(view.getTag().equals(parentId)){
                        index=i;
                        break;
                    }
                }

                // Clicking the last crumb removes nothing but still reloads its children and flips
                // the page.
                if(index<naviContainer.getChildCount()-1){
                    naviContainer.removeViews(index+1,naviContainer.getChildCount()-index-1);
                }

                ArrayList<Contact> nodeList=orgDao.queryChildren(parentId);
                switchNodes(nodeList,true);
            }
        }

    }

    /**
     * Replaces this page with EmptyFragment in the parent's content container; under any other
     * parent type nothing happens.
     */
    private void popToEmpty() {
        if(getParentFragment() instanceof MessageFragment){
            ((MessageFragment) getParentFragment()).switchFragment(R.id.fl_message_content, EmptyFragment.class, null);
        }else if(getParentFragment() instanceof ContactsFragment){
            ((ContactsFragment) getParentFragment()).switchFragment(R.id.fl_contacts_content, EmptyFragment.class, null);
        }
    }
}
