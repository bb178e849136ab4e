/*
 * Shows a selectable list for forwarding a message and returns the chosen ids to
 * ChattingImpl.setResult before closing. The list is rebuilt in a fixed order: row 0 is a label
 * that opens SelectMembersAction, row 1 is a fixed string id, and later rows are groups read from
 * the local database. Tapping row 1 or a group toggles its id in selectedIds, and the title bar's
 * right button shows the count and is enabled only while that count is above zero. Group syncs,
 * group deletions and two broadcasts all go through onSyncGroup, which reloads the rows and drops
 * selections that no longer exist.
 */
package cn.com.galnevan.ydpt.home.action.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import cn.com.galnevan.ydpt.home.BackProxyActivity;
import cn.com.galnevan.ydpt.home.R;
import cn.com.galnevan.ydpt.home.im.impl.ChattingImpl;
import cn.com.galnevan.ydpt.home.view.ImageViewUnClickable;

import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroup;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.im.common.base.RongXinPortraitureUtils;
import com.yuntongxun.plugin.im.ui.group.model.GroupService;

import java.util.ArrayList;
import java.util.List;

import galnevan.ydpt.base.frame.model.SelectFromType;
import galnevan.ydpt.base.frame.view.recyclerview.RecyclerViewUtils;
import galnevan.ydpt.base.frame.view.recyclerview.adapter.CommonRecyclerAdapter;
import galnevan.ydpt.base.frame.view.recyclerview.adapter.CommonRecyclerHolder;
import galnevan.ydpt.base.frame.view.recyclerview.adapter.ListenerWithPosition;
import galnevan.ydpt.base.frame.view.recyclerview.decoration.RecyclerViewDivider;

/**
 * 转发消息
 */

public class ForwardMessageAction extends BackProxyActivity implements GroupService.Callback {
    /**
     * Mixed-type rows: index 0 is a String label, index 1 a String id, and index 2 onward RXGroup
     * objects; convert and the click handler cast by position, so this order must hold.
     */
    private List<Object> data;
    /**
     * Ids of checked rows, meaning the row-1 string and group ids; the contains check before each
     * add keeps entries unique.
     */
    private List<String> selectedIds;
    private CommonRecyclerAdapter<Object> mAdapter;
    @BindView(R.id.rv_custom_service_list)
    RecyclerView mRecyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_service);
        getTitleBar().setTitle(R.string.forward_action);
    }

    @Override
    protected void beforeInitView() {
        super.beforeInitView();

        // Both lists must exist before updateAdapterData, which clears data and filters
        // selectedIds against it.
        selectedIds = new ArrayList<String>();
        data = new ArrayList<Object>();

        updateAdapterData();

        // handleReceiver maps both of these actions to onSyncGroup.
        registerReceiver(new String[]{"com.yuntongxun.rongxin.ACTION_SYNC_GROUP", "com.yuntonxun.ecdemo.ACTION_GROUP_DEL"});
    }

    @Override
    protected void initView() {
        super.initView();

        getTitleBar().setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled while nothing is selected, so this passes at least one id
                // when tapped through the UI.
                ChattingImpl.setResult(selectedIds.toArray(new String[]{}));
                finish();
                ToastUtil.showMessage("消息已转发");
            }
        });
        // Sets the initial count text and the disabled state before any row is tapped.
        updateTitleBarStatus();
    }

    @Override
    protected void afterInitView() {
        super.afterInitView();

        // 初始化 RecyclerView
        RecyclerViewDivider divider = new RecyclerViewDivider(this, 0);
        RecyclerViewUtils.setVerticalLinearLayout(mRecyclerView, divider);

        mAdapter = new CommonRecyclerAdapter<Object>(this, data, R.layout.mp_member_list_item) {

            @Override
            public void convert(CommonRecyclerHolder holder, Object itemData, int position) {
                ImageViewUnClickable checkBox = (ImageViewUnClickable) holder.getView(R.id.rce_checkbox);
                ImageView avatar = (ImageView) holder.getView(R.id.iv_user_icon);
                // Row 0 hides the checkbox and avatar and shows the forward arrow, with itemData
                // being the label text.
                if (position == 0) { // 选择联系人
                    checkBox.setVisibility(View.GONE);
                    avatar.setVisibility(View.GONE);
                    holder.setVisibility(R.id.iv_open_next, View.VISIBLE);
                    holder.setTextForTextView(R.id.tv_org_name, (String) itemData);
                } else {
                    int defaultIcon = R.drawable.rce_ic_checkbox_none;
                    if (position == 1) {

                        checkBox.setVisibility(View.VISIBLE);
                        // Row 1's checkbox state comes from matching its string id against
                        // selectedIds.
                        checkBox.setImageResource(selectedIds.contains(itemData) ? R.drawable.rce_ic_checkbox_full : defaultIcon);
                        avatar.setVisibility(View.VISIBLE);
                        avatar.setImageResource(R.drawable.transfer_file_icon);
                        holder.setTextForTextView(R.id.tv_org_name, R.string.transfer_file_name);
                    } else {
                        RXGroup group = (RXGroup) ForwardMessageAction.this.data.get(position);


                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setImageResource(selectedIds.contains(group.getGroupId()) ? R.drawable.rce_ic_checkbox_full : defaultIcon);
                        avatar.setVisibility(View.VISIBLE);
                        // Loads the group avatar by group id.
                        RongXinPortraitureUtils.initRongxinPortraiture(ForwardMessageAction.this.getActivity(), avatar, group.getGroupId());
                        holder.setVisibility(R.id.iv_open_next, View.GONE);
                        holder.setTextForTextView(R.id.tv_org_name, group.getName());
                    }
                }

                holder.setOnClickListener(new ListenerWithPosition.OnClickWithPositionListener() {
                    @Override
                    public void onClick(View view, int position, Object itemData) {
                        // Opening the contact picker with request code 100, whose result is
                        // handled in onActivityResult.
                        if (position == 0) { // 选择联系人
                            Intent intent = new Intent(ForwardMessageAction.this, SelectMembersAction.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("SelectFromType", SelectFromType.FORWARD_NEW_CONTACT);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 100);
                        } else if (position == 1) { // 文件传输助手
                            String strMyFiles = (String) ForwardMessageAction.this.data.get(position);
                            // Toggle example: with nothing selected, one tap adds the id and the
                            // count becomes 1, enabling the button; a second tap removes it and
                            // the button is disabled again.
                            if (selectedIds.contains(strMyFiles)) {
                                selectedIds.remove(strMyFiles);
                            } else {
                                selectedIds.add(strMyFiles);
                            }
                            updateTitleBarStatus();
                            // Redraws all rows so every checkbox reflects the new selectedIds.
                            notifyDataSetChanged();
                        } else {
                            RXGroup group = (RXGroup) ForwardMessageAction.this.data.get(position);
                            String groupId = group.getGroupId();
                            if (selectedIds.contains(groupId)) {
                                selectedIds.remove(groupId);
                            } else {
                                selectedIds.add(groupId);
                            }
                            updateTitleBarStatus();
                            notifyDataSetChanged();
                        }
                    }
                }, R.id.rl_org_item);
            }
        };

        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener added here is removed in onStop, so callbacks arrive only between the two;
        // a sync is requested each time the screen starts.
        GroupService.addListener(this);
        GroupService.syncGroup();
    }

    @Override
    public void onStop() {
        super.onStop();
        GroupService.removeListener(this);
    }

    private void updateAdapterData() {
        // Rebuilds the rows in the order that convert and the click handler rely on.
        data.clear();
        data.add(getString(R.string.choose_members));
        data.add("~ytxfa");
        List<RXGroup> allGroup = DBECGroupTools.getInstance().getAllECGroup();
        // A null or empty group list leaves only the two fixed rows.
        if (allGroup != null && allGroup.size() > 0) {
            data.addAll(allGroup);
        }
        // Drops selections whose row no longer exists after a reload.
        List<String> validIds = new ArrayList<String>();
        // Index 1 is the fixed string id added just above, so it stays selectable across reloads.
        validIds.add((String) data.get(1));
        if (allGroup != null) {
            for (RXGroup group : allGroup) {
                validIds.add(group.getGroupId());
            }
        }
        // Example: selected {A, B} and group B is gone, so the valid ids are the row-1 id and A,
        // and selectedIds becomes {A}.
        selectedIds.retainAll(validIds);
    }

    private void updateTitleBarStatus() {
        int count = selectedIds.size();
        // The completed_value string is formatted with the selection count.
        getTitleBar().setRightText(getString(R.string.completed_value, count));

        boolean enable = count > 0;
        getTitleBar().getRightView().setEnabled(enable);
        getTitleBar().getRightTextView().setEnabled(enable);
        // Half alpha marks the disabled state; full alpha marks it enabled.
        getTitleBar().getRightTextView().setAlpha(enable ? 1f : 0.5f);
    }

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);

        if ("com.yuntongxun.rongxin.ACTION_SYNC_GROUP".equals(intent.getAction())
                || "com.yuntonxun.ecdemo.ACTION_GROUP_DEL".equals(intent.getAction())) {
            onSyncGroup();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 100 forwards, and it sends the picker's member ids instead
        // of selectedIds; a cancelled pick leaves this screen open with its selections.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            ChattingImpl.setResult(data.getStringArrayExtra("SelectedMemberIds"));
            finish();
            ToastUtil.showMessage("消息已转发");
        }
    }


    @Override
    public void onSyncGroup() {
        // Order matters: reload and prune first, then update the count, then redraw.
        updateAdapterData();
        updateTitleBarStatus();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSyncGroupInfo(String groupId) {

    }

    @Override
    public void onGroupDel(String groupId) {
        // A deleted group is handled as a full reload, which also removes its id from the
        // selection.
        onSyncGroup();
    }

    @Override
    public void onError(ECError error) {

    }
}
