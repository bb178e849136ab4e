/*
 * Opens MessageReminderListAction and finishes itself as soon as it is created. finish() does not
 * stop onCreate, so the layout and the title are still set afterwards. After the views are set up,
 * afterInitView loads the database manager, the user id and the Glide image options. It then makes
 * the search view clickable and gives the list a vertical layout with a divider.
 */
package cn.com.galnevan.ydpt.home.action.im;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;

import cn.com.galnevan.ydpt.home.BackProxyActivity;
import cn.com.galnevan.ydpt.home.R;
import cn.com.galnevan.ydpt.home.dao.DBManager;

import com.bumptech.glide.request.RequestOptions;
import com.yuntongxun.plugin.im.proxy.custom.ConversationUser;

import galnevan.ydpt.base.frame.view.recyclerview.RecyclerViewUtils;
import galnevan.ydpt.base.frame.view.recyclerview.decoration.RecyclerViewDivider;

/**
 * 消息提醒
 */

public class MessageReminderAction extends BackProxyActivity {

    @BindView(R.id.rv_list_reminders)
    RecyclerView mRecyclerView;
    @BindView(R.id.line_search_view)
    LinearLayout mSearchView;

    @BindView(R.id.fl_message_reminder)
    FrameLayout mContainerView;

    private String mTargetId;
    private DBManager dbManager;
    private RequestOptions requestOptions;
    private String userId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands off to the list screen; finish() only marks this activity to close, so the
        // following lines still run.
        startActivity(new Intent(this, MessageReminderListAction.class));
        finish();
        setContentView(R.layout.message_reminder);
        getTitleBar().setTitle(ConversationUser.PUSH.getName());
    }

    /**
     * Runs from afterInitView before the search click listener is attached.
     */
    private void initData() {
        dbManager = DBManager.getInstance();
        // The user id comes from the application's home action object.
        userId = mApplication.getHomeReactAction().getUserId_2();
        // Glide options center-crop the image and use the same notification icon as placeholder
        // and error image.
        requestOptions = new RequestOptions();
        requestOptions.centerCrop();
        requestOptions.placeholder(R.mipmap.message_notification);
        requestOptions.error(R.mipmap.message_notification);
    }


    @Override
    protected void afterInitView() {
        super.afterInitView();
        initData();
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchReminderMessages();
            }
        });

        // 初始化 RecyclerView
        RecyclerViewDivider divider = new RecyclerViewDivider(this, 0);
        RecyclerViewUtils.setVerticalLinearLayout(mRecyclerView, divider);
    }

    private void searchReminderMessages() {

    }

    private void updateReminderData() {

    }

    @Override
    protected boolean isSetStatusBarLightMode() {
        // Returning false tells the base class not to use light-mode status bar styling here.
        return false;
    }
}
