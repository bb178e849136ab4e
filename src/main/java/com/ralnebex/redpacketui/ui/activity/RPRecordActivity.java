/*
 * Shows transaction records in a fragment container, starting with the received records. The user
 * switches between sent and received records through a popup opened from the title bar's right
 * text. Each choice replaces the current fragment with a new SendRecordFragment or
 * ReceivedRecordFragment, built from the same user name and avatar extras, and retitles the bar.
 * The popup and its vertical position are built once on first use and reused afterwards.
 */
package com.ralnebex.redpacketui.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;

import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.netstatus.NetUtils;
import com.ralnebex.redpacketui.ui.fragment.ReceivedRecordFragment;
import com.ralnebex.redpacketui.ui.fragment.SendRecordFragment;
import com.ralnebex.redpacketui.ui.base.RPBaseActivity;
import com.ralnebex.redpacketui.widget.RPTitleBar;
import com.ralnebex.redpacketui.widget.RecordPopupWindow;

/**
 * 交易记录
 */
public class RPRecordActivity extends RPBaseActivity {
    /**
     * Screen y just below the title bar, measured once when the popup is first built.
     */
    private int popupY;
    private ProgressBar progressBar;
    private RecordPopupWindow popupMenu;

    @Override
    protected void onNetStatus(NetUtils.NetType netStatus) {

    }

    @Override
    protected void readIntent(Bundle savedInstanceState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_activity_record;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        final String userName = getIntent().getStringExtra("user_name");
        final String userToAvatar = getIntent().getStringExtra("user_to_avatar");
        final RPTitleBar titleBar = (RPTitleBar) findViewById(R.id.title_bar);
        // A 7dp margin in pixels, used both as the popup's distance from the right edge and as an
        // extra gap below the title bar. At density 3 it is 21px.
        final int offsetValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, context.getResources().getDisplayMetrics());
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        if (TextUtils.isEmpty(RPPreferenceManager.getInstance().getOwnerName())) {
            titleBar.setSubTitleVisibility(View.GONE);
        } else {
            titleBar.setSubTitle(String.format(getString(R.string.subtitle_content), RPPreferenceManager.getInstance().getOwnerName()));
        }
        titleBar.setRightImageLayoutVisibility(View.GONE);
        titleBar.setRightTextLayoutVisibility(View.VISIBLE);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightTextLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built lazily on the first tap, when the title bar has been laid out, so
                // getLocationOnScreen and getHeight return real values. Later taps reuse both the
                // popup and popupY.
                if (popupMenu == null) {
                    popupMenu = new RecordPopupWindow(context, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.tv_choose_send) {
                                titleBar.setTitle(context.getString(R.string.money_send_text));
                                getSupportFragmentManager().beginTransaction().replace(R.id.record_fragment_container, SendRecordFragment.newInstance(userName, userToAvatar))
                                        .commit();
                            }
                            if (v.getId() == R.id.tv_choose_received) {
                                titleBar.setTitle(context.getString(R.string.money_received_text));
                                getSupportFragmentManager().beginTransaction().replace(R.id.record_fragment_container, ReceivedRecordFragment.newInstance(userName, userToAvatar))
                                        .commit();
                            }
                            popupMenu.dismiss();
                        }
                    });
                    int[] res = new int[2];
                    titleBar.getLocationOnScreen(res);
                    // For example, a bar at screen y 72 with height 144 gives popupY 216, so the
                    // popup's top sits at 216 plus the 7dp margin.
                    popupY = res[1] + titleBar.getHeight();
                }
                popupMenu.showAtLocation(titleBar, Gravity.TOP | Gravity.RIGHT, offsetValue, popupY + offsetValue);
            }
        });
        // Received records form the initial view. A popup choice later replaces this fragment in
        // the same container.
        getSupportFragmentManager().beginTransaction().add(R.id.record_fragment_container, ReceivedRecordFragment.newInstance(userName, userToAvatar)).commit();
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected void afterInit() {

    }

    @Override
    protected boolean needsNetStatus() {
        return false;
    }

    /**
     * Public, and like showProgress it acts only when the bar is in the opposite state, leaving an
     * INVISIBLE bar untouched.
     */
    public void hideProgress() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void showProgress() {
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
