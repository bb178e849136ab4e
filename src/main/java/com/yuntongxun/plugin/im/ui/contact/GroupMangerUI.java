/*
 * Lets the user pick one member of a group from a searchable list and either transfer group
 * ownership to them or make them a group manager, chosen by the boolean EXTRA_GROUP_TYPE extra
 * (true transfers ownership). The activity and its inner MangerSomerAdapter share one HashSet of
 * selected accounts: qualifying item clicks replace its contents, and the adapter reads it through
 * isAlreadySelect to tick rows. Rows come from database cursors over the group's members excluding
 * the current user. The list reloads on search text changes, after qualifying clicks, and whenever
 * GroupMemberService reports a sync for this group while no search is active. The finish menu
 * item, enabled only while the selection is non-empty, sends the choice to GroupService and closes
 * with RESULT_OK on success; a long press on a role-1 member in manager mode offers to remove that
 * manager.
 */
package com.yuntongxun.plugin.im.ui.contact;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.dialog.RXAlertDialog;
import com.yuntongxun.plugin.common.common.menu.ActionMenuItem;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.PingYinFormat;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.ui.ECSuperActivity;
import com.yuntongxun.plugin.common.ui.base.AlphabetScrollBar;
import com.yuntongxun.plugin.common.ui.base.RXDialogMgr;
import com.yuntongxun.plugin.common.ui.tools.SearchViewHelper;
import com.yuntongxun.plugin.emoji.EmojiconTextView;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroupMember;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXGroupMemberTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;
import com.yuntongxun.plugin.im.ui.CCPListAdapter;
import com.yuntongxun.plugin.im.ui.group.model.GroupMemberService;
import com.yuntongxun.plugin.im.ui.group.model.GroupService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class GroupMangerUI extends ECSuperActivity implements GroupMemberService.OnSynsGroupMemberListener {

    private static final String TAG = "RongXin.AtSomeoneUI";

    public static final String EXTRA_GROUP_ID = "extra_group_id";
    public static final String EXTRA_GROUP_NAME = "extra_group_name";
    public static final String EXTRA_GROUP_TYPE = "extra_group_type";

    /**
     * Accounts currently chosen. The same instance is handed to the adapter in initView, so the
     * list and the finish action see one state; item clicks leave it with at most one entry.
     */
    private HashSet<String> mAlreadySelects;
    private ListView mListView;
    private MangerSomerAdapter mAdapter;
    private String mGroupId;
    private String mGroupName;
    private ArrayList<String> listAllName;
    /**
     * When true, setGroupMemberAll records column 1 of each row instead of the display-name
     * column; nothing in this class sets it to false.
     */
    private boolean load_username = true;
    private boolean group_manger_type = false;    //false 选择管理员  true 设置群主
    /**
     * True while the search box holds text; onSynsGroupMember ignores sync callbacks during that
     * time.
     */
    private boolean mSearching = false;
    private AlphabetScrollBar mLetterScrollBar;
    /**
     * Maps a first letter to the index of the first entry starting with it; initAlphaData seeds
     * "↑" with 0.
     */
    private HashMap<String, Integer> mFirstLetters;
    /**
     * Holds the letter for entry i at slot i+1; setAlphaIndex never writes slot 0, and
     * initAlphaData sizes the array to childCount+1.
     */
    private String[] mLetterPos;
    private EditText mSearchView;
    private SearchViewHelper mSearchViewHelper;
    private String searchKey = "";

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            RXGroupMember member = (RXGroupMember) mAdapter.getItem(position);
            // Ownership mode accepts any member with an account other than the current user;
            // manager mode additionally requires role 2. In both cases the set is cleared before
            // addAlreadySelect, so the toggle always adds and the choice stays single: clicking A
            // then B leaves only B, and clicking A twice keeps A selected.
            if (!TextUtils.isEmpty(member.getVoipAccount()) && !AppMgr.getUserId().equals(member.getVoipAccount()) && group_manger_type) {
                mAlreadySelects.clear();
                addAlreadySelect(member.getVoipAccount());
                // Reloads with the current search key, so the filtered rows stay in place while
                // the checkmarks update.
                mAdapter.notifyChange(searchKey);
            }else if (!TextUtils.isEmpty(member.getVoipAccount()) && !AppMgr.getUserId().equals(member.getVoipAccount()) && !group_manger_type && member.getRole() == 2) {
                mAlreadySelects.clear();
                addAlreadySelect(member.getVoipAccount());
                mAdapter.notifyChange(searchKey);
            }
            // onActionMenuClick is true when nothing is selected, so negating it enables the
            // finish button exactly when an account is chosen.
            setSingleActionMenuItemEnabled(1,!onActionMenuClick());
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            final RXGroupMember member = (RXGroupMember) mAdapter.getItem(position);
            // Only manager mode offers removal, and only for role-1 members, which getView labels
            // as managers. The current user and rows without an account are skipped.
            if (!TextUtils.isEmpty(member.getVoipAccount()) && !AppMgr.getUserId().equals(member.getVoipAccount()) && !group_manger_type && member.getRole() == 1) {
                String message = getString(R.string.ytx_str_group_remove_manager_confirm,IMPluginHelper.initNickName(RongXinApplicationContext.getContext(),member.getVoipAccount()));
                RXAlertDialog dialog = RXDialogMgr.showDialog(GroupMangerUI.this, getString(R.string.app_tip), message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GroupService.removeGroupManager(mGroupId, member.getVoipAccount(),new GroupService.GroupOptionCallback() {
                            @Override
                            public void onComplete(String msg) {
                                Toast.makeText(GroupMangerUI.this, getString(R.string.ytx_str_group_remove_manger_success), Toast.LENGTH_SHORT).show();
                                // Requests a fresh member sync; this activity refreshes when the
                                // service reports it through onSynsGroupMember.
                                GroupMemberService.synsGroupMember(mGroupId);
                            }

                            @Override
                            public void onError(ECError error) {
                                Toast.makeText(GroupMangerUI.this, getString(R.string.ytx_str_group_remove_manger_fail), Toast.LENGTH_SHORT).show();
                            }

                        });

                    }
                }, null);
                if (dialog != null) {
                    dialog.show();
                }
            }

            // Returning true consumes the long press on every row, so the click listener does not
            // also fire.
            return true;
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_groupmanger_ui;
    }

    /**
     * Toggles contact in the shared selection set: a contact already present is removed, and any
     * other contact is added.
     */
    public void addAlreadySelect(String contact){
        if(mAlreadySelects.contains(contact)){
            mAlreadySelects.remove(contact);
        }else{
            mAlreadySelects.add(contact);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGroupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
        mGroupName = getIntent().getStringExtra(EXTRA_GROUP_NAME);
        group_manger_type = getIntent().getBooleanExtra(EXTRA_GROUP_TYPE,false);
        // An empty group id ends the activity before any view is built, so later methods can
        // assume mGroupId is set.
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
        // The listener is registered only for the started lifetime, since onStop removes it. A
        // sync is requested on every start so the list reflects current membership.
        GroupMemberService.addListener(this);
        GroupMemberService.synsGroupMember(mGroupId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSearchViewHelper != null) {
            mSearchViewHelper.doCollapseActionView();
        }
    }

    private void initView() {
        setActionBarTitle(getText(group_manger_type?R.string.ytx_str_group_admin_select:R.string.ytx_str_group_manger_list));
        listAllName = new ArrayList<String>();
        mListView = (ListView) findViewById(R.id.chatroom_member_lv);
        mListView.setOnItemClickListener(onItemClickListener);
        mListView.setOnItemLongClickListener(onItemLongClickListener);
        mAlreadySelects = new HashSet<String>();
        // The adapter receives the same selection set that the click handlers modify.
        mAdapter = new MangerSomerAdapter(GroupMangerUI.this, mGroupId, group_manger_type,mAlreadySelects);
        mListView.setAdapter(mAdapter);
        mSearchView = (EditText) findViewById(R.id.ytx_search_et);
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mAdapter == null) {
                    return;
                }
                // An empty box reloads all members, and any text reloads with that text as the
                // filter. searchKey is saved after the reload so later refreshes reuse the latest
                // text.
                mSearching = !TextUtils.isEmpty(s.toString());
                if(!mSearching){
                    mAdapter.notifyChange();
                }else{
                    mAdapter.notifyChange(s.toString());
                }
                searchKey = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Finish dispatches by mode only when something is selected. setGroupOwer relies on that
        // check because it reads the first selected account.
        setActionMenuItem(1, getString(R.string.app_finish), new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (!onActionMenuClick()) {
                    if(group_manger_type){
                        setGroupOwer();
                    }else{
                        setGroupManger();
                    }
                }
                return true;
            }
        }, ActionMenuItem.ActionType.BUTTON);
        // Starts disabled because the selection is still empty at this point.
        setSingleActionMenuItemEnabled(1, !onActionMenuClick());
    }


    /**
     * 初始化显示控件
     */
    private void initLetterUIResourceRefs() {

        if (mLetterScrollBar == null) {
            mLetterScrollBar = (AlphabetScrollBar) findViewById(R.id.ytx_scroll_bar);
        }

    }

    /**
     * Builds the letter index from names in list order. An entry is recorded when its pinyin first
     * letter differs from the previous entry's letter, and the first entry is compared with a
     * space. If the letters come out A, A, B, mFirstLetters gets A at 0 and B at 2, with
     * mLetterPos[1]="A" and mLetterPos[3]="B". It requires initAlphaData to have created both
     * structures with at least size+1 slots, and the first empty entry ends the scan.
     */
    private void setAlphaIndex(ArrayList<String> entrys) {
        if (entrys == null) {
            return;
        }
        String preview = null;
        String previewStr = "";
        String currentStr ="";
        for (int i = 0; i < entrys.size(); i++) {
            if(TextUtils.isEmpty(entrys.get(i))){
                return;
            }
            currentStr = PingYinFormat.getPinYinFirstLetter(entrys.get(i));
            if (i - 1 >= 0) {
                previewStr = PingYinFormat.getPinYinFirstLetter(entrys.get(i - 1));
            }else{
                previewStr= " ";
            }

            LogUtil.e(TAG,previewStr +"previewStr"+ currentStr + "currentStr" + entrys.get(i)  + "entrys.get(i)");
            if (!previewStr.equals(currentStr)) {
                preview = PingYinFormat.getPinYinFirstLetter(entrys.get(i));
                mFirstLetters.put(preview, i);
                mLetterPos[i + 1] = preview;
            }
        }
    }


    /**
     * Appends one name per row to listAllName, from the cursor's current position to its end. It
     * uses column 1 when load_username is set; otherwise it uses column 6 unless that is empty or
     * equals the account in column 0. Names accumulate across calls, because only initView and
     * initAlphaData create a new list.
     */
    public void setGroupMemberAll(Cursor cursor){
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String level = cursor.getString(6); //RXGroupMember displayName
                String contact = cursor.getString(0);
                String original = cursor.getString(1);
                if (load_username) {
                    level = original;
                } else {
                    if (TextUtils.isEmpty(level) || level.equals(contact)) {
                        level = original;
                    }
                }
                listAllName.add(level);
            }
        }
    }

    /**
     * Transfers ownership to the first selected account after a confirmation dialog, and expects a
     * non-empty selection, which the finish item's guard ensures. A progress dialog covers the
     * request and is dismissed on both outcomes; success returns RESULT_OK with an empty Intent
     * and closes the screen.
     */
    public void setGroupOwer(){
        final String account = toAlreadySelectContact().get(0);
        String message = getString(R.string.ytx_str_group_choose_admin_confirm,IMPluginHelper.initNickName(RongXinApplicationContext.getContext(),account));
        RXAlertDialog dialog = RXDialogMgr.showDialog(GroupMangerUI.this, getString(R.string.app_tip), message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showPostingDialog("正在更改",true);
                GroupService.updateGroupRole(mGroupId, account,new GroupService.GroupOptionCallback() {
                    @Override
                    public void onComplete(String msg) {
                        dismissDialog();
                        Toast.makeText(GroupMangerUI.this, getString(R.string.ytx_str_group_admin_transfer_success), Toast.LENGTH_SHORT).show();
                        Intent data = new Intent();
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }

                    @Override
                    public void onError(ECError error) {
                        dismissDialog();
                        Toast.makeText(GroupMangerUI.this, getString(R.string.ytx_str_group_admin_transfer_fail), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, null);
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Sends every selected account to addGroupManger without confirmation. On success the screen
     * closes with RESULT_OK; on failure it stays open with the selection intact.
     */
    public void setGroupManger(){
        GroupService.addGroupManger(mGroupId,toAlreadySelectContact(),new GroupService.GroupOptionCallback() {
            @Override
            public void onComplete(String msg) {
                Toast.makeText(GroupMangerUI.this, getString(R.string.ytx_str_group_add_manger_success), Toast.LENGTH_SHORT).show();
                Intent data = new Intent();
                setResult(Activity.RESULT_OK, data);
                finish();
            }

            @Override
            public void onError(ECError error) {
                Toast.makeText(GroupMangerUI.this, getString(R.string.ytx_str_group_add_manger_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Copies the selection into a list, dropping null or nil entries. Iteration follows HashSet
     * order, so with more than one entry the first element is not predictable.
     */
    private ArrayList<String> toAlreadySelectContact(){
        ArrayList<String> result = new ArrayList<String>();
        Iterator<String> iterator = mAlreadySelects.iterator();
        while(iterator.hasNext()){
            String voipAccount = iterator.next();
            if(BackwardSupportUtil.isNullOrNil(voipAccount)){
                continue;
            }
            result.add(voipAccount);
        }
        return result;
    }

    /**
     * Resets the letter structures for childCount entries: a fresh name list, a position array one
     * slot longer than the count, and the "↑" marker mapped to index 0.
     */
    private void initAlphaData(int childCount) {
        mFirstLetters = new HashMap<String, Integer>();
        listAllName = new ArrayList<>();
        mLetterPos = new String[childCount + 1];
        mFirstLetters.put("↑", 0);
    }

    /**
     * Scrolls to the section for letter. A resolved position of zero jumps to the top, a positive
     * one selects that row, and a negative one is only logged.
     */
    public void onLetter(String letter) {
        int selectPosition = getPosition(letter);
        if (selectPosition == 0) {
            mListView.setSelection(0);
        }
        if (selectPosition > 0) {
            mListView.setSelection(selectPosition);
        } else {
            LogUtil.i(TAG, "Select unkown head selectPosition="+selectPosition+" | header=" + letter);
        }

    }

    /**
     * Result of the previous getPosition call, reused when a letter is not in the index.
     */
    private int mLastPosition = 0;

    /**
     * Looks the letter up in mFirstLetters and adds the list's header view count, so with one
     * header and B at entry 2 the result is 3. Unknown letters fall back to the last result,
     * except "↑" when absent from the map, which gives 0. Every call stores its result in
     * mLastPosition.
     */
    public int getPosition(String header) {
        int selectPosition = mLastPosition;
        if (mFirstLetters != null) {
            if (mFirstLetters.get(header) != null) {
                int pos = mFirstLetters.get(header);
                selectPosition = pos + mListView.getHeaderViewsCount();
            } else if (header.equals("↑")) {
                selectPosition = 0;
            }
        }
        mLastPosition = selectPosition;
        return selectPosition;
    }



    public boolean isAlreadySelect(String contact){
        if(!TextUtil.isEmpty(contact)){
            return mAlreadySelects.contains(contact);
        }
        return false;
    }

    @Override
    public void onSynsGroupMember(String groupId) {
        if (mSearching) {
            return;
        }
        // Only syncs for this screen's group reload the adapter, and the reload reuses searchKey.
        if (groupId != null && mGroupId.equals(groupId)) {
            if (mAdapter != null) {
                mAdapter.notifyChange(searchKey);
            }
        }
    }



    /**
     * Returns true when the selection holds no usable account; callers negate it to enable or
     * trigger the finish action.
     */
    private boolean onActionMenuClick() {
        return toAlreadySelectContact().isEmpty();
    }


    /**
     * Cursor-backed adapter over the group's members excluding the current user. Each reload swaps
     * the cursor, passes it to setGroupMemberAll, then redraws.
     */
    public class MangerSomerAdapter extends CCPListAdapter<RXGroupMember> {

        private String mGroupId;
        private boolean is_owner; //false 管理员  true 群主
        /**
         * The same set instance the activity passes in; rows read the selection through the
         * activity's isAlreadySelect.
         */
        private HashSet<String> mAlreadySelects;

        public MangerSomerAdapter(Context context, String groupId, boolean is_owner,HashSet<String> mAlreadySelects) {
            super(context, new RXGroupMember());
            this.mGroupId = groupId;
            this.is_owner = is_owner;
            this.mAlreadySelects = mAlreadySelects;
        }

        protected void notifyChange() {
            Cursor cursor = DBRXGroupMemberTools.getInstance().getGroupMembersByCursorExceptSelf(mGroupId);
            setCursor(cursor);
            // setGroupMemberAll walks the new cursor with moveToNext after it has been set on the
            // adapter.
            setGroupMemberAll(cursor);
            super.notifyDataSetChanged();
        }

        public void notifyChange(String key) {
            Cursor cursor = DBRXGroupMemberTools.getInstance().getGroupMembersByCursorExceptSelf(mGroupId,key);
            setCursor(cursor);
            setGroupMemberAll(cursor);
            super.notifyDataSetChanged();

        }

        @Override
        protected void initCursor() {
            // The initial load is unfiltered.
            notifyChange();
        }

        @Override
        protected RXGroupMember getItem(RXGroupMember item , Cursor cursor) {
            if (item == null) {
                item = new RXGroupMember();
            }
            item.setBelong(mGroupId);
            item.setVoipAccount(cursor.getString(0));
            String displayName = cursor.getString(6);
            item.setEmployeeName(cursor.getString(1));
            // The display name is column 6 unless it is empty or equals the account; otherwise
            // column 1 unless that equals the account; otherwise the placeholder. Account 1001
            // with column 6 empty and column 1 "1001" yields "无名称", while an empty column 1 is
            // used as is.
            if (!TextUtils.isEmpty(displayName) && !displayName.equals(item.getVoipAccount()) ) {
                item.setDisplayName(displayName);
            } else {
                item.setDisplayName(TextUtil.isEmpty(cursor.getString(1)) || !cursor.getString(1).equals(item.getVoipAccount()) ? cursor.getString(1) : "无名称");
            }
            item.setAvaterUrl(cursor.getString(2));
            item.setAvaterMd5(cursor.getString(3));
            item.setSex(cursor.getInt(4));
            item.setRole(cursor.getInt(5));
            item.setLevel(cursor.getString(7));
            item.setMtel(cursor.getString(8));
            item.setDnm(cursor.getString(9));
            return item;
        }

        @Override
        protected void notifyChange(String filter, boolean loadAllDataOnEmptyFilter) {

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Reuses a recycled row when it carries a ViewHolder tag; otherwise it inflates and
            // tags a new row.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(mContext, R.layout.ytx_see_members_list_item, null);
                holder = new ViewHolder();
                holder.mAvatar = (ImageView) convertView.findViewById(R.id.ytx_avatar);
                holder.name_tv = (EmojiconTextView) convertView.findViewById(R.id.ytx_name);
                holder.department_tv = (TextView) convertView.findViewById(R.id.department_tv);
                holder.phone_tv = (TextView) convertView.findViewById(R.id.ytx_phone);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.ytx_select_cb);
                holder.select_iv = (ImageView) convertView.findViewById(R.id.ytx_select_iv);
                holder.role_tv = (TextView)convertView.findViewById(R.id.role_tv);
                convertView.setTag(holder);
            }
            final RXGroupMember member = (RXGroupMember) getItem(position);
            if (member != null) {
                // Overwrites the display name with the employee name, so rows show column 1
                // regardless of getItem's fallback.
                member.setDisplayName(member.getEmployeeName());
                holder.name_tv.setText(member.getDisplayName());
                holder.phone_tv.setText(TextUtil.isEmpty(member.getMtel())?"":member.getMtel());
                // Both the check icon and the checkbox mirror the shared selection set, which is
                // re-read on each redraw.
                holder.select_iv.setVisibility(isAlreadySelect(member.getVoipAccount())?View.VISIBLE:View.GONE);
                holder.department_tv.setText(TextUtil.isEmpty(member.getDnm())?"":" | "+member.getDnm());
                IMPluginHelper.initAvatarBindCallBack(mContext,holder.mAvatar,member.getVoipAccount());
                holder.checkBox.setChecked(isAlreadySelect(member.getVoipAccount()));
                // Only role 1 gets the manager label; every other role shows nothing.
                holder.role_tv.setText(member.getRole() == 1?"管理员":"");
            }
            return convertView;
        }


        /**
         * Caches the row's child views so recycled rows skip findViewById.
         */
        class ViewHolder {
            ImageView mAvatar;
            EmojiconTextView name_tv;
            TextView phone_tv;
            TextView department_tv;
            CheckBox checkBox;
            ImageView select_iv;
            TextView role_tv;
        }
    }



}
