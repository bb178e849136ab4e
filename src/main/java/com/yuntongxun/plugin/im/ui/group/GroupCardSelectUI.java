/*
 * Lists groups from the group database cursor so one or more can be picked, with the mode set by
 * intent extras. In multi-select mode each tap toggles a group ID in mAlreadySelect, the count can
 * be capped by max_limit_num, and initSureButton keeps the OK label and its enabled state in step
 * with the selection. OK returns the IDs joined by commas and sets Do_Action_Next, and the back
 * item returns them only when at least one is selected. In single-select mode a tap either returns
 * that one ID, when group_select_need_result is set, or opens the conversation of a joined group
 * and finishes as cancelled.
 */
package com.yuntongxun.plugin.im.ui.group;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.menu.ActionMenuItem;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.ui.RongXinCompatActivity;
import com.yuntongxun.plugin.common.ui.base.RXDialogMgr;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.common.base.RongXinPortraitureUtils;
import com.yuntongxun.plugin.im.ui.CCPListAdapter;
import com.yuntongxun.plugin.im.ui.chatting.helper.IMChattingHelper;
import com.yuntongxun.plugin.im.ui.group.model.DemoGroup;

import java.util.LinkedList;
import java.util.List;

public class GroupCardSelectUI extends RongXinCompatActivity {
    private static final String TAG = "RongXin.GroupCardSelectUI";

    private GroupCardSelectAdapter mAdapter;
    private TextView mEmptyView;
    private boolean multiSelect = false;
    /**
     * Holds the selected group IDs in both modes. It is seeded from already_select_contact in
     * multi-select mode and starts empty otherwise.
     */
    private List<String> mAlreadySelect = null;
    private int maxLimit;
    private boolean needResult;
    /**
     * Bit flags from list_attr. The default of -1 has every bit set, so TYPE_ENSURE_NO_TEXT_LIMIT
     * counts as present when the extra is missing.
     */
    private int listType;
    /**
     * Bit 13, which is 8192.
     */
    public static final int TYPE_ENSURE_NO_TEXT_LIMIT = 0x1 << 13;

    private ListView mListView;

    /**
     * Does nothing outside multi-select mode. In both branches the OK item is enabled only while
     * at least one group is selected.
     */
    private void initSureButton() {
        if (multiSelect) {
            StringBuilder moduleText = new StringBuilder();
            moduleText.append(getString(R.string.app_ok));
            if (isContain(listType, TYPE_ENSURE_NO_TEXT_LIMIT)) {
                // With the flag set the limit is never shown, and a count of zero adds nothing:
                // with 3 selected the label is the OK text plus "(3)", with none it is the OK text
                // alone.
                moduleText.append(mAlreadySelect.size() > 0 ? String.format("(%s)", mAlreadySelect.size()) : "");
                setActionMenuText(1, moduleText.toString());
                if (mAlreadySelect.size() > 0) {
                    setSingleActionMenuItemEnabled(1, true);
                } else {
                    setSingleActionMenuItemEnabled(1, false);
                }
            } else {

                // Without a max_limit_num extra there is no limit, so only the count is shown. For
                // example, 2 selected with a limit of 9 gives "(2/9)" after the OK text.
                int maxLimit = getIntent().getIntExtra("max_limit_num", 9);
                moduleText.append(getIntent().hasExtra("max_limit_num")
                        ? String.format("(%s/%s)", mAlreadySelect.size(), maxLimit)
                        : String.format("(%s)", mAlreadySelect.size()));
                setActionMenuText(1, moduleText.toString());
                if (mAlreadySelect.size() > 0) {
                    setSingleActionMenuItemEnabled(1, true);
                } else {
                    setSingleActionMenuItemEnabled(1, false);
                }
            }
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.ytx_select_group);

        needResult = getIntent().getBooleanExtra("group_select_need_result", false);
        multiSelect = getIntent().getBooleanExtra("group_multi_select", false);
        listType = getIntent().getIntExtra("list_attr", -1);
        if (multiSelect) {
            String nameIn = getIntent().getStringExtra("already_select_contact");
            // The extra is a comma-separated list of group IDs that start as checked, and an empty
            // or missing extra gives an empty selection.
            if (BackwardSupportUtil.isNullOrNil(nameIn)) {
                mAlreadySelect = new LinkedList<String>();
            } else {
                mAlreadySelect = BackwardSupportUtil.stringsToList(nameIn.split(","));
            }
            maxLimit = getIntent().getIntExtra("max_limit_num", 0);
        } else {
            mAlreadySelect = new LinkedList<String>();
        }

        initView();
        if (multiSelect) {
            setActionMenuItem(1, getString(R.string.app_ok), new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    goBack(true);
                    return true;
                }
            }, ActionMenuItem.ActionType.BUTTON);
            // The item is enabled here, but initSureButton then sets its label and disables it
            // again if nothing is preselected.
            setSingleActionMenuItemEnabled(1, true);
            initSureButton();
        }
    }

    /**
     * Sends the selection back as one comma-joined string. doAction is true only from the OK
     * button, and the single-select path passes false, so Do_Action_Next marks a confirmed
     * multi-select.
     */
    private void goBack(boolean doAction) {
        Intent data = new Intent();
        data.putExtra("Select_Conv_User",
                BackwardSupportUtil.listToString(mAlreadySelect, ","));
        if (doAction) {
            data.putExtra("Do_Action_Next", true);
        }
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.ytx_list);
        mAdapter = new GroupCardSelectAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DemoGroup deviceItem = mAdapter.getItem(position);
                // A position with no row yields null, and the tap is ignored.
                if (deviceItem == null) {
                    LogUtil.v(TAG, "onItemClick contact null");
                    return;
                }
                if (multiSelect) {
                    // 多选
                    if (mAlreadySelect.size() >= getIntent().getIntExtra("max_limit_num", Integer.MAX_VALUE)) {
                        if (!mAlreadySelect.contains(deviceItem.getGroupId())) {
                            String tipString = getIntent().getStringExtra("too_many_member_tip_string");
                            // A caller-supplied tip string takes precedence over the built-in text
                            // that formats the limit.
                            if (BackwardSupportUtil.isNullOrNil(tipString)) {
                                tipString = getString(R.string.ytx_max_select_limit_tips, getIntent().getIntExtra("max_limit_num", 10));
                            }
                            RXDialogMgr.showDialog(GroupCardSelectUI.this, getString(R.string.app_tip), tipString, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                            return;
                        } else {
                            mAlreadySelect.remove(deviceItem.getGroupId());
                        }
                    } else {
                        if (mAlreadySelect.contains(deviceItem.getGroupId())) {
                            mAlreadySelect.remove(deviceItem.getGroupId());
                        } else {
                            mAlreadySelect.add(deviceItem.getGroupId());
                        }
                    }
                    // Reloads the cursor so the checkboxes redraw, then refreshes the OK label for
                    // the new count.
                    mAdapter.notifyChange();
                    initSureButton();

                } else {
                    // When a result is wanted, the tapped ID becomes the only entry and is
                    // returned at once, without Do_Action_Next.
                    if (needResult) {
                        mAlreadySelect.add(deviceItem.getGroupId());
                        goBack(false);
                        return;
                    }
                    // A conversation opens only for a group the user has joined. Either way the
                    // screen closes with RESULT_CANCELED.
                    if (deviceItem.isJoin()) {
                        IMChattingHelper.getInstance().startConversationActivity(getActivity(), deviceItem.getGroupId(), deviceItem.getName());
                    }
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });
        mEmptyView = (TextView) findViewById(R.id.ytx_empty);
        // The empty view is decided once, from the count the adapter has right after it is
        // created.
        if (mAdapter.getCount() <= 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
        // Back returns the selection only when it is non-empty and never sets Do_Action_Next. With
        // nothing selected it finishes without setting a result, so Android's default of
        // RESULT_CANCELED applies.
        setOnBackItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                if (mAlreadySelect.size() > 0) {
                    data.putExtra("Select_Conv_User",
                            BackwardSupportUtil.listToString(mAlreadySelect, ","));
                    setResult(Activity.RESULT_OK, data);
                }
                finish();
            }
        });
    }


    @Override
    public int getLayoutId() {
        return R.layout.ytx_select_group_ui;
    }

    public static boolean isContain(int mode, int flag) {
        // Any shared bit counts as a match: mode -1 with flag 8192 gives 8192, so true, and mode 0
        // gives false.
        return (mode & flag) > 0;
    }


    /**
     * Rows come from a database cursor, and each one is read into a DemoGroup by
     * getItem(DemoGroup, Cursor).
     */
    private class GroupCardSelectAdapter extends CCPListAdapter<DemoGroup> {

        GroupCardSelectAdapter(Context context) {
            super(context, new DemoGroup());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder itemViewHolder = null;
            // A recycled view without a holder tag is inflated again, so every reused view has its
            // holder.
            if (convertView == null || convertView.getTag() == null) {
                convertView = View.inflate(mContext, R.layout.ytx_group_list_item, null);
                itemViewHolder = new ViewHolder();
                itemViewHolder.avatar = (ImageView) convertView.findViewById(R.id.ytx_avatar);
                itemViewHolder.name = (TextView) convertView.findViewById(R.id.ytx_name);
                itemViewHolder.count = (TextView) convertView.findViewById(R.id.ytx_group_count);
                itemViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.ytx_select_cb);
                convertView.setTag(itemViewHolder);
            } else {
                itemViewHolder = (ViewHolder) convertView.getTag();
            }
            DemoGroup item = getItem(position);
            if (item != null) {
                RongXinPortraitureUtils.initRongxinPortraiture(GroupCardSelectUI.this, itemViewHolder.avatar, item.getGroupId());
                // An empty group name falls back to the group ID, and the member count is shown in
                // parentheses.
                itemViewHolder.name.setText(TextUtils.isEmpty(item.getName()) ? item.getGroupId() : item.getName());
                itemViewHolder.count.setText("(" + item.getCount() + ")");
                // The checkbox is made visible only in multi-select mode and is checked when its
                // group ID is in mAlreadySelect. In single-select mode it keeps its layout
                // visibility.
                if (multiSelect) {
                    itemViewHolder.checkBox.setVisibility(View.VISIBLE);
                    itemViewHolder.checkBox.setChecked(mAlreadySelect.contains(item.getGroupId()));
                }
            }
            return convertView;
        }


        public void notifyChange() {
            // Passes an empty filter, which the override below ignores anyway.
            notifyChange("", false);
        }


        @Override
        public void notifyChange(final String filterContent, final boolean showEmpty) {
            // Every call fetches a fresh group cursor and ignores filterContent and showEmpty, so
            // the full list is always shown.
            setCursor(DBECGroupTools.getInstance().getGroupCursor());
            super.notifyDataSetChanged();
        }

        @Override
        public void initCursor() {
            // Loads the first cursor through the same reload path as later refreshes.
            notifyChange();
        }

        @Override
        public DemoGroup getItem(DemoGroup group, Cursor cursor) {
            // Reuses the DemoGroup passed in when there is one, and setCursor fills it from the
            // cursor's current row.
            if (group == null) {
                group = new DemoGroup();
            }
            group.setCursor(cursor);
            return group;
        }

        class ViewHolder {
            ImageView avatar;
            TextView name;
            TextView count;
            CheckBox checkBox;
        }
    }
}
