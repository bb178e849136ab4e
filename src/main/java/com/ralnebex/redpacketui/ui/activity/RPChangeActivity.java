/*
 * Hosts the change screens. readIntent takes the red packet info and token data. initView starts
 * with VerifyIdentityFragment and a light title bar when extra_from_type is from_send_packet, and
 * with ChangeFragment otherwise. Fragments share the title bar through setTitle, applyTheme,
 * setRightImageVisible and the progress methods. onBackPressed fixes the title and theme by
 * back-stack depth before popping, and finishes the activity at depth 0.
 */
package com.ralnebex.redpacketui.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.netstatus.NetStatusHelper;
import com.ralnebex.redpacketui.ui.fragment.ChangeCardListFragment;
import com.ralnebex.redpacketui.ui.fragment.ChangeFragment;
import com.ralnebex.redpacketui.ui.fragment.VerifyIdentityFragment;
import com.ralnebex.redpacketui.ui.base.RPBaseActivity;
import com.ralnebex.redpacketui.widget.RPTitleBar;

public class RPChangeActivity extends RPBaseActivity implements ChangeFragment.ChangeFragmentListener {
    private RPTitleBar titleBar;
    private ProgressBar progressBar;

    private RedPacketInfo redPacketInfo;
    private TokenData tokenData;

    @Override
    protected void readIntent(Bundle bundle) {
        // Either extra may be absent, which leaves null. The values are handed to ChangeFragment
        // unchecked.
        redPacketInfo = getIntent().getParcelableExtra("red_packet_info");
        tokenData = getIntent().getParcelableExtra("token_data");
    }

    @Override
    protected void onNetStatus(NetStatusHelper.NetStatusCallback netStatus) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_activity_change;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        titleBar = (RPTitleBar) findViewById(R.id.change_title_bar);
        updateSubTitle();
        // The refresh image stays hidden until a fragment calls setRightImageVisible(true).
        titleBar.setRightImageLayoutVisibility(View.GONE);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setRightImageLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The image refreshes the card-list fragment only while it is attached under
                // tag_card_list. Otherwise the click has no effect.
                ChangeCardListFragment params = (ChangeCardListFragment) getSupportFragmentManager().findFragmentByTag("tag_card_list");
                if (params != null) {
                    params.refresh();
                }
            }
        });
        FragmentTransaction transaction;
        // hasExtra is checked first. A missing extra or any other value takes the ChangeFragment
        // branch.
        if (getIntent().hasExtra("extra_from_type") && getIntent().getStringExtra("extra_from_type").
                equals("from_send_packet")) {
            //从发红包界面进入的
            setTitle(context.getString(R.string.verify_identity));
            // false selects the black-on-white styling. The ChangeFragment branch doesn't call
            // applyTheme here.
            applyTheme(false);
            // 验证身份Fragment
            transaction = getSupportFragmentManager().beginTransaction().add(R.id.
                    change_fragment_container, VerifyIdentityFragment.newInstance(0, ""), "tag_verify_identity");
        } else {
            //零钱页面
            transaction = getSupportFragmentManager().beginTransaction().add(R.id.change_fragment_container,
                    ChangeFragment.newInstance(redPacketInfo, tokenData), "tag_change");
        }
        // The base fragment isn't on the back stack, so at depth 0 back finishes the activity.
        transaction.commit();
    }

    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitle(title);
        }
    }

    @Override
    protected boolean needsNetStatus() {
        return false;
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected void afterInit() {

    }

    //设置右边图片按钮是否可见,默认GONE
    public void setRightImageVisible(boolean visibility) {
        titleBar.setRightImageLayoutVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * true gives a yellow arrow on the red top color. false gives a black arrow on white.
     */
    public void applyTheme(boolean isChanging) {
        if (isChanging) {
            titleBar.setLeftImageResource(R.drawable.rp_back_arrow_yellow);
            titleBar.setTitleColor(ContextCompat.getColor(context, R.color.title_color));
            titleBar.setSubTitleColor(ContextCompat.getColor(context, R.color.title_transparent_color));
            titleBar.setBackgroundColor(ContextCompat.getColor(context, R.color.top_red_color));
        } else {
            titleBar.setLeftImageResource(R.drawable.rp_back_arrow_black);
            titleBar.setTitleColor(ContextCompat.getColor(context, R.color.text_all_black));
            titleBar.setSubTitleColor(ContextCompat.getColor(context, R.color.text_transparent_black));
            titleBar.setBackgroundColor(ContextCompat.getColor(context, R.color.background_white));
        }
    }

    public void hideProgress() {
        // Acts only on VISIBLE, and showProgress only on GONE, so an INVISIBLE bar is changed by
        // neither.
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 更新progressBar状态为显示
     */
    public void showProgress() {
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        // Returns without work while titleBar isn't yet assigned by initView.
        if (titleBar == null) {
            return;
        }
        updateSubTitle();
    }

    //更新副标题中的用户名
    private void updateSubTitle() {
        if (TextUtils.isEmpty(RPPreferenceManager.getInstance().getOwnerName())) {
            titleBar.setSubTitleVisibility(View.GONE);
        } else {
            // Sets VISIBLE explicitly, so the subtitle can come back after an earlier refresh hid
            // it.
            titleBar.setSubTitleVisibility(View.VISIBLE);
            String subTitleContent = String.format(getString(R.string.subtitle_content),
                    RPPreferenceManager.getInstance().getOwnerName());
            titleBar.setSubTitle(subTitleContent);
        }
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // At depth 1 the pop returns to the base screen, so the red theme, the small-change
            // title and the hidden refresh image are restored.
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                setRightImageVisible(false);
                applyTheme(true);
                setTitle(getString(R.string.title_small_change));
            } else if (getSupportFragmentManager().getBackStackEntryCount() == 2) {
                // Example: at depth 2 the title becomes title_change_withdraw, then the pop leaves
                // depth 1.
                setTitle(getString(R.string.title_change_withdraw));
            } else {
                // At depth 3 or more, back is ignored and nothing is popped.
                return;
            }
            // The immediate pop means the depth changes before the next back press is handled.
            getSupportFragmentManager().popBackStackImmediate();
        } else {
            finish();
        }
    }
}
