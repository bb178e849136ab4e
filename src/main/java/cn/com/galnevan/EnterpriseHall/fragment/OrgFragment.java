/*
 * Shows an organization tree one level at a time, with a breadcrumb trail of the levels already
 * opened. Two list views sit in a flipper, and the shared field parentId names the level being
 * shown. Opening a unit adds an arrow and a crumb, fills the hidden list with children from the
 * local OrgDao cache, slides to that list, then starts a pull-to-refresh. The refresh asks the
 * server for the children of whatever parentId holds when it runs, caches them, and shows them.
 * Clicking a crumb cuts the trail back to that crumb and slides back to its cached children.
 * Clicking a user opens that user's detail screen.
 */
package cn.com.galnevan.EnterpriseHall.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import cn.com.galnevan.EnterpriseHall.action.OrgUserAct;
import cn.com.galnevan.EnterpriseHall.constant.AvatarImage;
import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.core.BaseListAdapter;
import cn.com.galnevan.EnterpriseHall.core.ViewHolder;
import cn.com.galnevan.EnterpriseHall.db.OrgDao;
import cn.com.galnevan.EnterpriseHall.db.UserDao;
import cn.com.galnevan.EnterpriseHall.model.ApiResponse;
import cn.com.galnevan.EnterpriseHall.model.Contact;
import cn.com.galnevan.EnterpriseHall.model.UserInfo;
import cn.com.galnevan.EnterpriseHall.service.ApiClient;
import cn.com.galnevan.EnterpriseHall.util.DensityUtils;
import cn.com.galnevan.EnterpriseHall.util.IntentHelper;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.view.PullRefreshHelper;
import cn.com.galnevan.EnterpriseHall.view.dialog.UserPickerDialog;
import cn.com.galnevan.EnterpriseHall.view.widget.CommonTopBar;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 组织架构
 */
public class OrgFragment extends BaseFragment implements UserPickerDialog.OnUserSelectListener,CommonTopBar.OnLeftClickListener,CommonTopBar.OnRightClickListener,PtrHandler{

	private HorizontalScrollView scrollView;// 橫向滑动面包屑
	private LinearLayout naviContainer;// 面包屑视图容器
	private ViewFlipper viewFlipper;// 左右切换
	private ListView previousList;// 上一级列表
	private ListView nextList;// 下一级列表
	private CommonTopBar topBar;// 标题栏

	// 空数据提示
	private View previousEmptyView;
	private View nextEmptyView;
	private ImageView previousEmptyIcon;
	private ImageView nextEmptyIcon;
	private TextView previousEmptyText;
	private TextView nextEmptyText;

	private PtrFrameLayout ptrLayout;// 下拉刷新

	private OrgDao orgDao;
	private UserDao userDao;
	private String userId;
	private List<Contact> previousNodes;// 上级列表
	private List<Contact> nextNodes;// 下级列表
	private BaseListAdapter<Contact> previousAdapter;// 上级适配器
	private BaseListAdapter<Contact> nextAdapter;// 下级适配器

	private int textColor;// 文字颜色
	/**
	 * Set on every row click, whether the row is a unit or a user, but no code here reads it
	 * afterwards.
	 */
	private Contact currentNode;// 点击列表项时存下来后使用
	private int arrowIcon;//箭头图标
	/**
	 * Parent whose children are listed and refreshed. It is replaced by the current user's area id
	 * when one is stored, and by the id of each unit or crumb that gets clicked.
	 */
	private String parentId = "00000000-0000-0000-0000-000000000000";// 需要加载的父节点ID
	private String rootName = "示例集团";
	/**
	 * Tracks which flipper child is visible. slideToList fills the other list and flips this flag,
	 * and checkCanDoRefresh reads it to pick the list to test.
	 */
	private boolean isPreviousShown = true;// 是否显示上一级列表
	/**
	 * Cleared when a unit row is clicked and set again only when the server request ends, so a
	 * second unit cannot be opened while a load is in progress. Crumb clicks do not check it.
	 */
	private boolean clickEnabled = true;// 列表项点击禁用,在加载数据时防重复点击

	private ApiClient userService;// 网络服务

	private UserPickerDialog<UserInfo> searchDialog;//搜索弹出框

	/**
	 * The search dialog is built with Type.USERS, so the selected item is cast straight to
	 * UserInfo.
	 */
	@Override
	public void onUserSelected(Object item) {
		openUserDetail((UserInfo)item);
	}

	@Override
	public int getLayoutId() {
		return R.layout.org_fragment;
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// Must run before initContentView looks anything up, since loadRootList and the adapters
		// use these DAOs and lists.
		userDao = new UserDao(getHostActivity());
		orgDao = new OrgDao(getHostActivity());
		previousNodes = new ArrayList<>();
		nextNodes = new ArrayList<>();
		userService = ApiClient.getInstance();
	}

	/**
	 * 初始化界面
	 * @param view 根视图
	 */
	@Override
	public void initContentView(View view) {
		initData();
		scrollView = (HorizontalScrollView) view.findViewById(R.id.hScrollView);
		// In contacts-page mode the bar gets dark text and open_normal arrows, and only this mode
		// leaves out the back and search images. Otherwise it gets white text, arrow_next arrows
		// and a search button.
		topBar = (CommonTopBar) view.findViewById(R.id.backTopBar);
		//判断是在联系人界面还是组织架构显示界面
		if (getBaseActivity().application.isContactsPage) {
			scrollView.setBackgroundColor(getResources().getColor(R.color.base_back_bg));
			textColor = getResources().getColor(R.color.black);
			arrowIcon = R.mipmap.open_normal;
		} else {
			scrollView.setBackgroundColor(getResources().getColor(R.color.blue_alpha_4));
			topBar.setLeftImage(R.mipmap.back);
			topBar.setRightImage(R.mipmap.search_white);
			topBar.setOnLeftClickListener(this);
			textColor = getResources().getColor(R.color.white);
			arrowIcon = R.mipmap.arrow_next;
			topBar.setOnRightClickListener(this);
		}
		topBar.setTitle(R.string.organization);
		topBar.setOnLeftClickListener(this);
		naviContainer = (LinearLayout) view.findViewById(R.id.line_container);
		ptrLayout = (PtrFrameLayout) view.findViewById(R.id.fragment_ptr_home_ptr_frame);
		viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
		previousList = (ListView) view.findViewById(R.id.lv_previous);
		nextList = (ListView) view.findViewById(R.id.lv_next);
		previousEmptyView = view.findViewById(R.id.rl_org_empty_previous);
		nextEmptyView = view.findViewById(R.id.rl_org_empty_next);
		// The casts rely on each empty view being a RelativeLayout whose first child is a
		// LinearLayout holding the icon at index 0 and the text at index 1.
		LinearLayout llPrevious = (LinearLayout) ((RelativeLayout) previousEmptyView).getChildAt(0);
		previousEmptyIcon = (ImageView) llPrevious.getChildAt(0);
		previousEmptyText = (TextView) llPrevious.getChildAt(1);
		LinearLayout llNext = (LinearLayout) ((RelativeLayout) nextEmptyView).getChildAt(0);
		nextEmptyIcon = (ImageView) llNext.getChildAt(0);
		nextEmptyText = (TextView) llNext.getChildAt(1);

		// Must come after the four empty-view fields are assigned above, because showEmptyState
		// writes to all of them.
		showEmptyState(R.mipmap.ou_empty_bg, R.string.org_empty_title);

		// With these set, a list whose adapter is empty shows its empty view. An empty server
		// result therefore shows the message picked by showEmptyState.
		previousList.setEmptyView(previousEmptyView);
		nextList.setEmptyView(nextEmptyView);

		new PullRefreshHelper(getHostActivity(), ptrLayout, 2).setup();
		ptrLayout.setPtrHandler(this);
		ptrLayout.disableWhenHorizontalMove(true);

		// Builds the first crumb and starts the first refresh, so it must run after ptrLayout and
		// naviContainer are found.
		loadRootList();
	}

	/**
	 * 加载第一层数据(也可以认为是通过面包屑新增某一层数据)
	 */
	public void loadRootList() {
		// If no stored user is found, the default parentId and rootName stay in place and no crumb
		// is added, but the delayed auto-refresh below still runs.
		userId = PreferenceUtils.getString(getHostActivity(), "UserId");
		UserInfo currentUser = userDao.findUser(userId);
		if (currentUser != null) {
			String currentParentId = currentUser.getAreaOuid();
			if (!TextUtils.isEmpty(currentParentId)) {
				parentId = currentParentId;
			}
			String currentRootName = currentUser.getVoipAccount();
			if (!TextUtils.isEmpty(currentRootName)) {
				rootName = currentRootName;
			}
			// The root crumb is tagged with parentId, so clicking it later brings the view back to
			// this top level. Removing all views first means calling this again restarts the
			// trail.
			TextView tvCrumb = (TextView) getHostActivity().getLayoutInflater().inflate(R.layout.navi_text, null);
			tvCrumb.setText(rootName);
			tvCrumb.setTextColor(textColor);
			tvCrumb.setTag(parentId);
			tvCrumb.setOnClickListener(new CrumbClickListener(tvCrumb));
			naviContainer.removeAllViews();
			naviContainer.addView(tvCrumb);

			// Cached children are shown at once, and the refresh below then replaces them with
			// server data.
			ArrayList<Contact> childList = orgDao.queryByParentId(parentId);
			if (childList.size() > 0) {
				showOrgList(childList);
			}
		}
		// The delay lets the layout settle before the refresh header is triggered. onRefreshBegin
		// then adds another 300 ms before the request is sent.
		ptrLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptrLayout.autoRefresh();
			}
		}, 500);
		// Posted so the scroll happens after the new crumb has been laid out.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				// 滚动到右侧
				scrollView.arrowScroll(View.FOCUS_RIGHT);
			}
		});
	}

	/**
	 * 显示异常界面
	 *
	 * @param iconId 图标资源
	 * @param textId 文案资源
	 */
	private void showEmptyState(int iconId, int textId) {
		// Both lists share one message, because either of them can be the visible one.
		previousEmptyIcon.setBackgroundResource(iconId);
		previousEmptyText.setText(textId);
		nextEmptyIcon.setBackgroundResource(iconId);
		nextEmptyText.setText(textId);
	}

	/**
	 * 创建面包屑
	 *
	 * @param node 条目
	 */
	private View createCrumbView(final Contact node) {
		// The tag holds the node id. CrumbClickListener reads it back as the new parentId and uses
		// it to find the crumb's position in the trail.
		TextView tvCrumb = (TextView) getHostActivity().getLayoutInflater().inflate(R.layout.navi_text, null);
		tvCrumb.setText(node.getName());
		tvCrumb.setTextColor(textColor);
		tvCrumb.setTag(node.getId());
		tvCrumb.setOnClickListener(new CrumbClickListener(tvCrumb));
		return tvCrumb;
	}

	/**
	 * 创建箭头视图
	 */
	private ImageView createArrowView(int arrowIcon) {
		ImageView ivArrow = (ImageView) getHostActivity().getLayoutInflater().inflate(R.layout.navi_image, null);
		// Fixed at 12 by 20 dp, converted to pixels for the current screen density.
		ivArrow.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dp2px(getHostActivity(), 12),
				DensityUtils.dp2px(getHostActivity(), 20)));
		ivArrow.setImageResource(arrowIcon);
		return ivArrow;
	}

	/**
	 * 显示组织架构列表
	 * @param nodes 获取的节点列表
	 */
	private void showOrgList(List<Contact> nodes) {
		// Fills both lists with the same nodes, so the result shows whichever flipper child is
		// visible. Each adapter is created once over its list and is only told to refresh after
		// that.
		previousNodes.clear();
		previousNodes.addAll(nodes);
		if (previousAdapter == null) {
			previousAdapter = new OrgNodeAdapter(previousNodes);
			previousList.setAdapter(previousAdapter);
		} else {
			previousAdapter.notifyDataSetChanged();
		}

		nextNodes.clear();
		nextNodes.addAll(nodes);
		if (nextAdapter == null) {
			nextAdapter = new OrgNodeAdapter(nextNodes);
			nextList.setAdapter(nextAdapter);
		} else {
			nextAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 列表滑动(子节点向左,父节点向右)
	 * @param nodes 下一列表数据
	 * @param isTopEnter true:上一列表进入,false:下一列表进入
	 */
	private void slideToList(List<Contact> nodes, boolean isTopEnter) {
		// Writes only into the list that is off screen, because that list is about to slide in. A
		// null or empty nodes leaves it empty, and its empty view is then shown.
		if (!isPreviousShown) {
			previousNodes.clear();
			if (nodes != null && nodes.size() > 0) {
				previousNodes.addAll(nodes);
			}
			if (previousAdapter != null) {
				previousAdapter.notifyDataSetChanged();
			}
		} else {
			nextNodes.clear();
			if (nodes != null && nodes.size() > 0) {
				nextNodes.addAll(nodes);
			}
			if (nextAdapter != null) {
				nextAdapter.notifyDataSetChanged();
			}
		}
		// Flipped before the animation starts, so checkCanDoRefresh already tests the incoming
		// list.
		isPreviousShown = !isPreviousShown;
		// true is used for going back through a crumb, with the incoming list coming from the
		// left. false is used for opening a child unit, with it coming from the right.
		if (isTopEnter) {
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
	 * 点击事件接口
	 */
	@Override
	public void onLeftClick() {
		//如果是在联系人页面则返回按钮无效
		if (!getBaseActivity().application.isContactsPage) {
			getBaseActivity().handleBackPress();
		}
	}

	@Override
	public void onRightClick() {
		// Builds a new dialog only when none is on screen, so repeated taps do not stack dialogs.
		if (searchDialog == null || !searchDialog.isShowing()) {
			searchDialog = new UserPickerDialog<>(getHostActivity(), R.style.LoadingDialog);
			searchDialog.setSearchEnabled(true);
			searchDialog.setOnUserSelectListener(this);
			searchDialog.setType(UserPickerDialog.Type.USERS);
			searchDialog.setFilterEnabled(true);
			searchDialog.setSearchHint(R.string.input_userName);
			searchDialog.getWindow().setWindowAnimations(R.style.dialog_anim_style);
			searchDialog.show();
		}
	}

	public void openUserDetail(UserInfo user) {
		// 如果是联系人页面则替换显示组织架构用户详情
		if (getBaseActivity().application.isContactsPage) {
			// In contacts-page mode, the dialog is closed before ContactsFragment swaps its
			// content to OrgUserFragment.
			if (searchDialog != null && searchDialog.isShowing()) {
				searchDialog.dismiss();
				searchDialog = null;
			}
			Intent intent = new Intent();
			intent.putExtra("tagFromFragment", 4);
			intent.putExtra("UserId", user.getUserId());//当前被点击用户
			((ContactsFragment) getParentFragment()).replaceFragment(R.id.fl_contacts_content, OrgUserFragment.class, intent);
		} else { //其他页面显示组织架构用户详情
			// Outside contacts-page mode, OrgUserAct is started with the user id and a
			// right-to-left transition.
			Bundle bundle = new Bundle();
			bundle.putString("UserId", user.getUserId());
			IntentHelper.startActivity(getHostActivity(), OrgUserAct.class, bundle);
			getBaseActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	}
	/**
	 * 判断当前显示的列表是否可以下拉刷新
	 */
	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// Tests the list that is actually visible instead of the content view given by the frame,
		// so pulling down works on either flipper child.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, isPreviousShown ? previousList : nextList, header);
	}

	/**
	 * 下拉刷新时
	 * @param frame 框架
	 */
	@Override
	public void onRefreshBegin(final PtrFrameLayout frame) {
		// parentId is read when the runnable runs, not when the refresh began. A unit clicked in
		// between changes what gets loaded.
		ptrLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadOrgFromServer();
			}
		}, 300);
	}

	/**
	 * 从服务器加载组织架构
	 */
	private void loadOrgFromServer() {
		// Every outcome ends with refreshComplete and clickEnabled set back to true, so the pull
		// header closes and unit rows can be clicked again.
		userService.getOrgList(parentId, new RequestHandler() {

			public JsonData processResult(JsonData baseResult) {
				return null;
			}
			@Override
			public void onRequestFail(FailData error){
				showEmptyState(R.mipmap.no_network, R.string.no_network_to_refresh);
				ptrLayout.refreshComplete();
				clickEnabled = true;
			}
			public void handleResult(JsonData baseResult) {
				ApiResponse rs = ApiResponse.parse(baseResult.toString());
				// On success the JSON array in the data field is parsed into nodes under parentId.
				if (rs != null && rs.getStatus() == ApiResponse.ApiResponseStatus.SUCCESS) {
					try {
						List<Contact> nodes = Contact.parseOUWithUser(new JSONArray(rs.getData()), parentId);
						// Only a non-empty result is saved to the cache. An empty result clears
						// both lists, which makes their empty views appear.
						if (nodes != null && nodes.size() > 0) {
							in.srain.cube.util.CLog.d("BaseFragment", "获取到的组织结构条目数量：" + nodes.size());
							orgDao.saveAll(nodes);
						} else {
							nodes = new ArrayList<>();
						}
						showOrgList(nodes);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Runs after a successful status even if parsing threw. In that case the lists
					// keep what they had, and only the empty message is reset to the no-data text.
					showEmptyState(R.mipmap.ou_empty_bg, R.string.org_empty_title);
					//数据异常
				} else {
					// A failed status clears the lists and switches the empty message to the
					// no-network prompt.
					showOrgList(new ArrayList<Contact>());
					showEmptyState(R.mipmap.no_network, R.string.no_network_to_refresh);
				}
				ptrLayout.refreshComplete();
				clickEnabled = true;
			}

			@Override
			public Object processOriginData(JsonData httpResult) {
				return processResult(httpResult);
			}
			@Override
			public void onRequestFinish(Object data) {
				handleResult((JsonData) data);
			}
		});
	}

	/**
	 * 条目
	 */
	private class OrgNodeAdapter extends BaseListAdapter<Contact> {

		private List<Contact> nodes;
		/**
		 * Keeps its own reference to the list given to it, which is previousNodes or nextNodes.
		 * showOrgList and slideToList change those lists in place.
		 */
		public OrgNodeAdapter(List<Contact> nodes) {
			super(getHostActivity(), R.layout.org_list_item, nodes);
			this.nodes = nodes;
		}

		@Override
		protected void convert(ViewHolder viewHolder, int position, Contact node) {
			viewHolder.setText(R.id.tv_organization_name, node.getName());
			Button ivHeader = viewHolder.getButton(R.id.iv_user_icon);
			// Unit rows show the open-next arrow and the organization icon. User rows hide the
			// arrow and show an avatar.
			if (node.getNodeType().equals(Contact.NodeType.PARENT_NODE.getType())) {
				viewHolder.setVisibility(R.id.iv_open_next, View.VISIBLE);
				ivHeader.setBackgroundResource(R.mipmap.organization);
				ivHeader.setText("");
			} else {
				viewHolder.setVisibility(R.id.iv_open_next, View.GONE);
				ivHeader.setText("");
				// The signed-in user's own row shows a "me" badge only when it has no icon id.
				// With an icon id, it gets the normal avatar like any other user.
				if (node.getId().equals(userId)) {
					if (TextUtils.isEmpty(node.getIconId())) {
						ivHeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.name_icon_me));
						ivHeader.setText(R.string.me);
					} else {
						setAvatar(ivHeader, node.getIconId());
					}
				} else {
					setAvatar(ivHeader, node.getIconId());
				}
			}
			// Each row gets a new listener bound to its node, so clicks act on that row's data
			// after the row view is reused.
			viewHolder.setOnClickListener(R.id.rl_organization_item, new NodeClickListener(node));
		}
	}

	/**
	 * 设置用户头像
	 */
	public void setAvatar(Button header, String iconId) {
		//头像ID与图片名称映射赋值
		int imageRes = R.mipmap.default_image;
		// Linear search for the enum entry whose value matches iconId. It stops at the first match
		// and keeps default_image when nothing matches.
		for (AvatarImage avatarImage : AvatarImage.values()) {
			if (avatarImage.getValue().equals(iconId)) {
				imageRes = avatarImage.getKey();
				break;
			}
		}
		// Decodes the resource again on every call and wraps it in a drawable with rounded corners
		// of 5 dp.
		Bitmap icon = BitmapFactory.decodeResource(getResources(),imageRes);
		header.setBackgroundDrawable(new RoundedBitmapDisplayer.RoundedDrawable(icon, DensityUtils.dp2px(getHostActivity(), 5), 0));
	}

	/**
	 * 列表点击事件:OU和用户的跳转是不同的
	 */
	private class NodeClickListener implements View.OnClickListener {
		private Contact node;

		public NodeClickListener(Contact node) {
			this.node = node;
		}

		@Override
		public void onClick(View view) {
			// OU点击
			if (node.getNodeType().equals(Contact.NodeType.PARENT_NODE.getType())) {
				// Set to false here and back to true only when the request callback runs, so a
				// fast double tap opens a unit once.
				if (clickEnabled) {
					clickEnabled = false;
					currentNode = node;
					parentId = node.getId();
					// The trail alternates crumb and arrow: root, arrow, crumb, arrow, crumb. This
					// keeps every crumb at an even index, which CrumbClickListener relies on.
					naviContainer.addView(createArrowView(arrowIcon));
					naviContainer.addView(createCrumbView(currentNode));
					// 滚动到右侧
					scrollView.post(new Runnable() {
						@Override
						public void run() {
							scrollView.arrowScroll(View.FOCUS_RIGHT);
						}
					});

					// Shows the cached children at once. The auto-refresh below then loads them
					// from the server under the new parentId.
					ArrayList<Contact> nodes = orgDao.queryByParentId(parentId);
					slideToList(nodes, false);

					// Delayed so the refresh does not start during the slide animation.
					ptrLayout.postDelayed(new Runnable() {
						@Override
						public void run() {
							ptrLayout.autoRefresh();
						}
					}, 300);
				}
				// 用户点击
			} else {
				// Same two paths as openUserDetail, but keyed by node id and with no dialog to
				// close.
				currentNode = node;
				if (getBaseActivity().application.isContactsPage) {//如果是联系人页面则替换显示组织架构用户详情
					Intent intent = new Intent();
					intent.putExtra("tagFromFragment", 4);
					intent.putExtra("UserId", node.getId());//当前被点击用户
					((ContactsFragment) getParentFragment()).replaceFragment(R.id.fl_contacts_content, OrgUserFragment.class, intent);
				} else { //其他页面显示组织架构用户详情
					Bundle bundle = new Bundle();
					bundle.putString("UserId", node.getId());
					IntentHelper.startActivity(getHostActivity(), OrgUserAct.class, bundle);
					getHostActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			}
		}
	}

	/**
	 * 面包屑点击
	 */
	private class CrumbClickListener implements View.OnClickListener {
		private TextView crumbView;

		public CrumbClickListener(TextView crumbView) {
			this.crumbView = crumbView;
		}

		@Override
		public void onClick(View view) {
			// 点击本面包屑才触发加载
			if (view == crumbView) {
				// The clicked crumb's id becomes the new parentId, and the loop looks for it at
				// even indices only. For example, with trail [root, arrow, A, arrow, B], clicking
				// A finds index 2.
				parentId = (String) crumbView.getTag();
				int index = 0;
				for (int i = 0; i < naviContainer.getChildCount(); i += 2) {
					if (((TextView) naviContainer.getChildAt(i)).getTag().equals(parentId)) {
						index = i;
						break;
					}
				}
				// Removes everything after the found crumb. With 5 children and index 2, this
				// removes 2 views starting at 3, leaving [root, arrow, A]. Clicking the last crumb
				// removes nothing.
				if (index < naviContainer.getChildCount() - 1) {
					naviContainer.removeViews(index + 1, naviContainer.getChildCount() - index - 1);
				}
				// Always slides back from the left, even when the last crumb is clicked. It shows
				// only cached children and does not start a refresh.
				slideToList(orgDao.queryByParentId(parentId), true);
			}
		}
	}
}
