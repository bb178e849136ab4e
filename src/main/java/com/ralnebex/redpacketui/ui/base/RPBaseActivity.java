package com.ralnebex.redpacketui.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnebex.redpacketui.netstatus.NetStatusHelper;
import com.ralnebex.redpacketui.netstatus.NetUtils;

/**
 * Base of the red-packet screens: reads the intent, lays out getLayoutId() and sets the views up,
 * then offers a loading spinner, toasts, the keyboard, and an error notice with a retry over the
 * target view.
 */
public abstract class RPBaseActivity extends AppCompatActivity {
    protected Context context;
    private ProgressBar loading;
    private TextView errorView;

    protected abstract void readIntent(Bundle bundle);

    protected abstract int getLayoutId();

    protected abstract void initView(Bundle savedInstanceState);

    /** The view an error notice covers; null covers the whole screen. */
    protected abstract View getTargetView();

    protected abstract void afterInit();

    protected abstract boolean needsNetStatus();

    protected void onNetStatus(NetStatusHelper.NetStatusCallback netStatus) {
    }

    protected void onNetStatus(NetUtils.NetType netStatus) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        readIntent(getIntent().getExtras());
        setContentView(getLayoutId());
        initView(savedInstanceState);
        afterInit();
        if (needsNetStatus()) onNetStatus(NetUtils.getNetType(this));
    }

    private FrameLayout overlayParent() {
        return (FrameLayout) findViewById(android.R.id.content);
    }

    public void showLoading() {
        if (loading == null) {
            loading = new ProgressBar(this);
            overlayParent().addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        loading.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (loading != null) loading.setVisibility(View.GONE);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToastMsg(String message) {
        showToast(message);
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /** Shows or hides the error notice; a click on it calls retry. */
    public void toggleShowError(boolean show, String message, View.OnClickListener retry) {
        if (!show) {
            restoreView();
            return;
        }
        if (errorView == null) {
            errorView = new TextView(this);
            errorView.setGravity(Gravity.CENTER);
            errorView.setBackgroundColor(0xFFF6F6F6);
            errorView.setTextColor(0xFF666666);
            overlayParent().addView(errorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        errorView.setText((message == null || message.isEmpty()) ? "网络不给力，点击重试" : message);
        errorView.setOnClickListener(retry);
        errorView.setVisibility(View.VISIBLE);
        View target = getTargetView();
        if (target != null) target.setVisibility(View.GONE);
    }

    /** Takes the error notice away and shows the target view again. */
    public void restoreView() {
        if (errorView != null) errorView.setVisibility(View.GONE);
        View target = getTargetView();
        if (target != null) target.setVisibility(View.VISIBLE);
    }
}
