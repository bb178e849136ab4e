/*
 * Screen listing the user's chat groups. While the messaging SDK is connected, it hosts a
 * GroupListFragment in the base container and lets the plus button start member selection for a
 * new group. The search bar opens the group search screen, and the selection result is checked so
 * that an empty target id shows a failure toast.
 */
package cn.com.galnevan.ydpt.home.action.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import cn.com.galnevan.ydpt.home.BaseBackProxy;
import cn.com.galnevan.ydpt.home.R;
import cn.com.galnevan.ydpt.home.help.ActivityHelper;
import cn.com.galnevan.ydpt.home.view.CommonTopBar;

import com.yuntongxun.plugin.common.SDKCoreHelper;
import com.yuntongxun.plugin.im.ui.group.GroupListFragment;
import com.yuntongxun.plugin.im.ui.group.SearchGroupActivity;

import galnevan.ydpt.base.frame.model.SelectFromType;
import galnevan.ydpt.base.frame.utils.ToastUtil;

public class MyGroupAction extends BaseBackProxy {
    /**
     * Request code that links createGroup to the check in onActivityResult.
     */
    public static final int CHAT_GROUP_CREATE = 0x0100;
    private GroupListFragment mFragment;
    private View mSearchView;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp_cordova_app);
        commonTopBar.setCenterTitle(R.string.ytx_my_group);
        commonTopBar.setRightImage(R.drawable.ic_add);
        commonTopBar.setOnRightClickListener(new CommonTopBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // With no SDK connection, the plus button does nothing.
                if(SDKCoreHelper.isConnected()) {
                    createGroup();
                }
            }
        });

        mSearchView = findViewById(R.id.line_search_view);
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The search screen reads this integer to choose its search mode; 2 is the value
                // this screen sends.
                bundle.putInt("search_type@yuntongxun.com", 2);
                ActivityHelper.startActivity(MyGroupAction.this, SearchGroupActivity.class, bundle);
            }
        });
        if(SDKCoreHelper.isConnected()) {
            // After recreation the fragment manager restores the fragment, so it is reused here;
            // adding a new one would stack a second list in the same container.
            Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fl_base_container);
            if(restored instanceof GroupListFragment) {
                mFragment = (GroupListFragment) restored;
            } else {
                mFragment = (GroupListFragment) Fragment.instantiate(this, GroupListFragment.class.getName(), null);
                getSupportFragmentManager().beginTransaction().add(R.id.fl_base_container, mFragment).commit();
            }
        }
    }

    /**
     * Opens member selection marked as coming from the group screen and waits for its result under
     * CHAT_GROUP_CREATE.
     */
    public void createGroup(){
        Bundle bundle = new Bundle();
        bundle.putSerializable("SelectFromType", SelectFromType.MY_GROUPS);
        ActivityHelper.startActivityForResult(this, SelectMembersAction.class, bundle, CHAT_GROUP_CREATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is checked only when selection returns RESULT_CANCELED with a targetId extra;
        // the toast shows only when that id is empty.
        if(requestCode == CHAT_GROUP_CREATE && resultCode == Activity.RESULT_CANCELED){
            if(data != null && data.hasExtra("targetId")){
                String targetId = data.getStringExtra("targetId");
                if(TextUtils.isEmpty(targetId)){
                    ToastUtil.showInfo(R.string.ytx_create_group_failure);
                }
            }
        }
    }
}
