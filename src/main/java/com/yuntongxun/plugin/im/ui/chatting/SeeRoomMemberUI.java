/*
 * Shows the members of one group or discussion, read from the local database, in a list that a
 * search box filters by keyword. onCreate reads the intent extras and loads the group row, then
 * init wires the action bar, search watcher, click handlers and adapter, and initGridView scrolls
 * to a starting row. Between onStart and onStop the activity listens to GroupService and
 * GroupMemberService, and their sync callbacks re-query the cursor and redraw. Owners remove
 * members by long-press, and admins of non-discussion groups add members through an externally
 * registered id picker.
 */
package com.yuntongxun.plugin.im.ui.chatting;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.common.dialog.RXAlertDialog;
import com.yuntongxun.plugin.common.common.utils.GlideHelper;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.ui.RongXinCompatActivity;
import com.yuntongxun.plugin.common.ui.base.RXDialogMgr;
import com.yuntongxun.plugin.emoji.EmojiconTextView;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroup;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroupMember;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXGroupMemberTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXUserSettingTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;
import com.yuntongxun.plugin.im.manager.IMPluginManager;
import com.yuntongxun.plugin.im.manager.OnReturnIdsCallback;
import com.yuntongxun.plugin.im.manager.RETURN_TYPE;
import com.yuntongxun.plugin.im.ui.CCPListAdapter;
import com.yuntongxun.plugin.im.ui.group.model.GroupMemberService;
import com.yuntongxun.plugin.im.ui.group.model.GroupService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Des: 查看群成员界面
 */
public class SeeRoomMemberUI extends RongXinCompatActivity implements GroupMemberService.OnSynsGroupMemberListener, GroupService.Callback {

    private static final String TAG = "RongXin.SeeRoomMemberUI";
    /**
     * Static, so it is shared by every instance; getWrapColNum overwrites it, and initGridView
     * multiplies a row index by it to get an item index.
     */
    private static int mColNum = 5;
    private RXGroup mGroup;
    private String mGroupId;
    private SeeRoomMemberAdapter mAdapter;
    // 群组成员列表控件
    private ListView mGridView;
    private EditText mSearchView;
    /**
     * Row to scroll to on entry; offset is the extra pixel scroll applied after that row is
     * selected.
     */
    private int mFirstPos;
    private int offset;
    private boolean isOwner;
    private boolean isDiscuss;
    private boolean mIsAdmin;
    /**
     * Read once per launch from the user's settings for this group; getView uses it to choose
     * between the display name and the employee name.
     */
    private boolean mIsShowNickName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mGroupId = getIntent().getStringExtra("extra_group_id");
        this.mFirstPos = getIntent().getIntExtra("first_pos", 0);
        this.offset = getIntent().getIntExtra("offset", 0);
        this.isOwner = getIntent().getBooleanExtra("isOwner", false);
        getIntent().getIntExtra("extra_group_member_count", 0);
        this.isDiscuss = getIntent().getBooleanExtra("isDiscuss", false);
        this.mIsAdmin = getIntent().getBooleanExtra("mIsAdmin", false);
        this.mGroup = DBECGroupTools.getInstance().getECGroup(this.mGroupId);
        this.mIsShowNickName = DBRXUserSettingTools.getInstance().checkIsShowNickName(mGroupId);

        // The adapter's query and onStart both dereference mGroup, so without a stored group row
        // the activity closes before any view is set up.
        if (mGroup == null) {
            finish();
            return;
        }
        init();
        initGridView();
    }

    private void init() {
        this.setActionBarTitle(this.getString(isDiscuss ? R.string.discuss_members : R.string.group_members));
        // The add button only appears for admins, and never for discussions.
        if (!this.isDiscuss && mIsAdmin) {
            setActionMenuItem(0, R.drawable.tabbar_icon_add, new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    SeeRoomMemberUI.this.startSelelctUI();
                    return true;
                }
            });
        }
        this.mGridView = ((ListView) this.findViewById(R.id.ytx_members_gv));
        this.mSearchView = ((EditText) this.findViewById(R.id.ytx_search_et));
        this.mSearchView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher is registered before the adapter is created at the step below, so
                // early text changes would otherwise hit a null adapter.
                if (SeeRoomMemberUI.this.mAdapter != null) {
                    SeeRoomMemberUI.this.mAdapter.notifyChange(s.toString());
                }

            }

            public void afterTextChanged(Editable s) {
            }
        });
        this.mAdapter = new SeeRoomMemberAdapter(this);
        this.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RXGroupMember user = (RXGroupMember) SeeRoomMemberUI.this.mAdapter.getItem(position);
                if (user == null) {
                    LogUtil.e(TAG, "RXGroupMember nil .");
                    return;
                }
                IMPluginHelper.initAvatarClickListener(SeeRoomMemberUI.this, user.getVoipAccount());
            }
        });
        this.mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RXGroupMember tmp = (RXGroupMember) SeeRoomMemberUI.this.mAdapter.getItem(position);
                // The long-press is consumed either way; non-owners and the owner's own row simply
                // get no dialog.
                if (!SeeRoomMemberUI.this.isOwner || tmp.getVoipAccount().equals(AppMgr.getUserId())) {
                    return true;
                }

                showRemoveMemberDialog(tmp);
                return true;
            }
        });
        mGridView.setAdapter(mAdapter);
    }

    /**
     * Picks the item for mFirstPos, falling back to the last item when it is out of range, e.g.
     * mFirstPos 3 with 5 columns targets item 15, but with only 12 items it selects item 11.
     */
    private void initGridView() {
        if (mAdapter != null) {
            int selectItem;
            if (mFirstPos * mColNum < mAdapter.getCount()) {
                selectItem = mFirstPos * mColNum;
            } else {
                selectItem = mAdapter.getCount() - 1;
            }
            mGridView.setSelection(selectItem);
            // The pixel offset is applied 100 ms after setSelection rather than in the same pass.
            mGridView.postDelayed(new Runnable() {
                public void run() {
                    // scrollListBy exists only from API 19. Older versions reach AbsListView's
                    // private trackMotionScroll by reflection instead, passing -offset as both
                    // deltas.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        SeeRoomMemberUI.this.mGridView.scrollListBy(SeeRoomMemberUI.this.offset);
                    } else {
                        SeeRoomMemberUI.invokeMethod(mGridView, "trackMotionScroll", new Object[]{-SeeRoomMemberUI.this.offset, -SeeRoomMemberUI.this.offset}, new Class[]{Integer.TYPE, Integer.TYPE});
                    }
                }
            }, 100L);
        }
    }

    /**
     * Returns the invoked method's result, or null when object is null, no class up to but
     * excluding Object declares a matching method, or invocation throws; void methods also yield
     * null. Each class that misses prints a stack trace before the search moves to its superclass.
     */
    public static Object invokeMethod(Object object, String methodName, Object[] param, Class[] paramType) {
        if (object == null) {
            return null;
        }
        // Search the class hierarchy for the declared method
        Method method = null;
        for (Class<?> clazz = object.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                method = clazz.getDeclaredMethod(methodName, paramType);
                break;
            } catch (NoSuchMethodException | SecurityException e) {
                e.printStackTrace();
            }
        }
        if (method != null) {
            // Needed because the found method may be private, as trackMotionScroll is.
            method.setAccessible(true);
            try {
                return method.invoke(object, param);
            } catch (IllegalAccessException | InvocationTargetException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Does nothing unless a host registered onReturnIdsClickListener; the current member accounts
     * are passed so the picker knows who is already in the group.
     */
    private void startSelelctUI() {

        if (IMPluginManager.getManager().onReturnIdsClickListener != null) {
            String topAccount[] = DBRXGroupMemberTools.getInstance().getGroupAllMemberAccount(mGroup);
            IMPluginManager.getManager().onReturnIdsClickListener.onReturnIdsClick(this, topAccount,
                    RETURN_TYPE.ADDMEMBER_USERID, true, new OnReturnIdsCallback() {
                @Override
                public void returnIds(String... ids) {
                    // A cancelled or empty pick sends no invitation and shows no dialog.
                    if (ids == null || ids.length <= 0)
                        return;
                    // This posting dialog is closed by dismissDialog in onSynsGroupMember or
                    // onSyncGroupInfo.
                    showPostingDialog(R.string.invite_join_group_posting);
                    // The reason text is built from the current user's name and the group name;
                    // FORCE_PULL is the invitation mode passed for every pick.
                    String inviteReason = getString(R.string.group_invite_reason, AppMgr.getPluginUser().getUserName(), mGroup.getName());
                    GroupMemberService.inviteMembers(mGroup.getGroupId(), inviteReason, ECGroupManager.InvitationMode.FORCE_PULL, ids, null);
                }
            });

        }
    }

    /**
     * Confirming removes the member by its owning group id and account; the cancel button has no
     * listener.
     */
    private void showRemoveMemberDialog(final RXGroupMember groupMember) {
        RXAlertDialog dialog = RXDialogMgr.showDialog(this, getString(R.string.app_tip),
                getString(R.string.str_group_member_remove_tips, groupMember.getDisplayName()),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GroupMemberService.removerMember(groupMember.getBelong(), groupMember.getVoipAccount());
                    }
                }, null);
        // RXDialogMgr.showDialog may return null, and then nothing is shown.
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Columns fit across the window: (window width minus dialog padding) divided by (avatar size
     * plus twice the horizontal padding), truncated. Example: width 1080, padding 40, item 120 + 2
     * × 20 = 160, so 1040 / 160 = 6.5 gives 6. The result is also stored in mColNum; a null
     * context returns 0 and leaves mColNum unchanged.
     */
    public static int getWrapColNum(Context context) {
        if (context == null) {
            return 0;
        }

        WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        int windowwidth = windowManager.getDefaultDisplay().getWidth();
        int itemWidth = (int) (context.getResources().getDimension(R.dimen.btn_topbar_paddingHorizontal) * 2.0F + context.getResources().getDimension(R.dimen.NormalAvatarSize));
        int nState = (int) (1.0F * (windowwidth - context.getResources().getDimension(R.dimen.DialogPadding)) / itemWidth);
        LogUtil.i(TAG, "[getWrapColNum] :" + nState);
        mColNum = nState;
        return nState;
    }

    /**
     * Registration here is paired with removal in onStop, so sync callbacks only reach the
     * activity while it is started.
     */
    protected void onStart() {
        super.onStart();
        GroupMemberService.addListener(this);
        GroupService.syncGroupInfo(mGroup.getGroupId());
        GroupService.addListener(this);
    }

    protected void onStop() {
        GroupService.removeListener(this);
        GroupMemberService.removeListener(this);
        super.onStop();
    }

    /**
     * Re-queries with the current search text, so members added or removed while the activity was
     * in the background appear on return.
     */
    protected void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.notifyChange(mSearchView.getText().toString());
        }
    }

    public void onError(ECError error) {
    }

    public int getLayoutId() {
        return R.layout.ytx_show_all_member_layout;
    }

    /**
     * The posting dialog is dismissed for any group's sync, but the list is only refreshed for
     * this group. notifyDataSetChanged alone keeps the old cursor; the fresh query follows from
     * the group-info sync requested next, which ends in onSyncGroupInfo.
     */
    public void onSynsGroupMember(String groupId) {
        dismissDialog();
        if (!this.mGroupId.equals(groupId)) {
            return;
        }
        getToolBar().findViewById(R.id.ytx_action_title).requestLayout();
        mAdapter.notifyDataSetChanged();
        GroupService.syncGroupInfo(this.mGroup.getGroupId());

    }

    public void onGroupDel(String groupId) {
    }

    public void onSyncGroup() {
    }

    /**
     * Reloads mGroup from the database so that its member count, which the adapter passes to its
     * query, matches the synced data before the cursor is rebuilt.
     */
    public void onSyncGroupInfo(String groupId) {
        dismissDialog();
        if (mGroup == null || !mGroup.getGroupId().equals(groupId))
            return;
        RXGroup group = DBECGroupTools.getInstance().getECGroup(groupId);
        if (group == null)
            return;
        mGroup = group;
        getToolBar().findViewById(R.id.ytx_action_title).requestLayout();
        mAdapter.notifyChange(mSearchView.getText().toString());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Cursor-backed list of members; keywords stays null until the first notifyChange.
     */
    public class SeeRoomMemberAdapter extends CCPListAdapter<RXGroupMember> {

        /**
         * 过滤关键字
         */
        private String keywords;

        public SeeRoomMemberAdapter(Context context) {
            super(context, new RXGroupMember());
        }

        /**
         * Each call replaces the whole cursor, so typing in the search box runs a new database
         * query on every keystroke.
         */
        public void notifyChange(String key) {
            this.keywords = key;
            initCursor();
            notifyDataSetChanged();
        }

        protected void initCursor() {
            // Filters by this group id and the keyword; the group's stored member count is passed
            // as the third argument.
            this.setCursor(DBRXGroupMemberTools.getInstance().querySubAll(SeeRoomMemberUI.this.mGroupId, this.keywords, mGroup.getCount()));
        }

        /**
         * Fills a member from the cursor row by position: 0 account, 1 employee name, 2 avatar
         * URL, 3 avatar MD5, 4 sex, 6 display name, 7 level, 8 mobile, 9 department name; column 5
         * is not read.
         */
        protected RXGroupMember getItem(RXGroupMember t, Cursor cursor) {
            if (t == null) {
                t = new RXGroupMember();
            }

            t.setBelong(SeeRoomMemberUI.this.mGroupId);
            t.setVoipAccount(cursor.getString(0));
            String displayName = cursor.getString(6);
            t.setEmployeeName(cursor.getString(1));
            // A display name equal to the account is treated as missing; the employee name is used
            // instead, and if that also equals the account the placeholder "无名称" is shown.
            // Example: account "1001", column 6 "1001", column 1 "1001" gives the placeholder,
            // while column 1 "Ann" gives "Ann".
            if (!TextUtils.isEmpty(displayName) && !displayName.equals(t.getVoipAccount())) {
                t.setDisplayName(displayName);

            } else {
                t.setDisplayName(!TextUtil.isEmpty(cursor.getString(1)) && cursor.getString(1).equals(t.getVoipAccount()) ? "无名称" : cursor.getString(1));
            }
            t.setAvaterUrl(cursor.getString(2));
            t.setAvaterMd5(cursor.getString(3));
            t.setSex(cursor.getInt(4));
            t.setLevel(cursor.getString(7));
            t.setMtel(cursor.getString(8));
            t.setDnm(cursor.getString(9));
            return t;
        }
        /**
         * Online-state changes are ignored; the list does not change with presence.
         */
        protected void notifyChange(String account, boolean online) {
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            SeeRoomMemberUI.SeeRoomMemberAdapter.ViewHolder holder = null;
            // Rows are reused through the holder in the view tag; a recycled view without a tag is
            // inflated again.
            if (convertView == null || convertView.getTag() == null) {
                convertView = View.inflate(this.mContext, R.layout.ytx_see_members_list_item, null);
                holder = new SeeRoomMemberUI.SeeRoomMemberAdapter.ViewHolder();
                holder.mAvatar = ((ImageView) convertView.findViewById(R.id.ytx_avatar));
                holder.name_tv = ((EmojiconTextView) convertView.findViewById(R.id.ytx_name));
                holder.department_tv = ((TextView) convertView.findViewById(R.id.department_tv));
                holder.phone_tv = ((TextView) convertView.findViewById(R.id.ytx_phone));
                convertView.setTag(holder);
            } else {
                holder = (SeeRoomMemberUI.SeeRoomMemberAdapter.ViewHolder) convertView.getTag();
            }

            RXGroupMember item = (RXGroupMember) this.getItem(position);
            if (item != null) {
                // When nicknames are off, the item's display name is overwritten with the employee
                // name before it is shown.
                item.setDisplayName(mIsShowNickName ? item.getDisplayName() : item.getEmployeeName());
                holder.name_tv.setText(item.getDisplayName());
                holder.phone_tv.setText(TextUtil.isEmpty(item.getMtel()) ? "" : item.getMtel());
                // The department is shown after a " | " separator only when present, so an empty
                // department leaves no dangling separator.
                holder.department_tv.setText(TextUtil.isEmpty(item.getDnm()) ? "" : " | " + item.getDnm());
                // The avatar is loaded from the URL and MD5, with the employee name and account
                // also passed to GlideHelper.
                GlideHelper.display(mContext, item.getAvaterUrl(), item.getAvaterMd5(), item.getEmployeeName(), item.getVoipAccount(), holder.mAvatar);
            }

            return convertView;
        }
        /**
         * Caches the avatar, name, department and phone views of one row, so each is looked up
         * once per inflated row.
         */
        class ViewHolder {
            ImageView mAvatar;
            EmojiconTextView name_tv;
            TextView department_tv;
            TextView phone_tv;


            ViewHolder() {
            }
        }
    }
}
