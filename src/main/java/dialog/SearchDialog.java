package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import view.CleanableEditText;

/**
 * Full-screen search of the platform home's pickers: a search box with a right-hand button
 * (cancel, or confirm once something is picked; both close the dialog) above a result list that
 * shows loading, empty or data.
 */
public class SearchDialog extends Dialog {

    private CleanableEditText mSearchEdit;
    private TextView mRightText;
    private RecyclerView mRecyclerView;
    private ProgressBar mLoading;
    private TextView mEmpty;

    public SearchDialog(Context context, int themeResId) {
        super(context, themeResId);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        mSearchEdit = new CleanableEditText(context);
        mSearchEdit.setSingleLine();
        mSearchEdit.setHint(android.R.string.search_go);
        bar.addView(mSearchEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        mRightText = new TextView(context);
        mRightText.setPadding(pad, pad, pad, pad);
        mRightText.setText(android.R.string.cancel);
        mRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        bar.addView(mRightText);
        root.addView(bar);
        FrameLayout body = new FrameLayout(context);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        body.addView(mRecyclerView);
        mLoading = new ProgressBar(context);
        body.addView(mLoading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mEmpty = new TextView(context);
        mEmpty.setText("无结果");
        body.addView(mEmpty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        showEmpty(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void setOnSearchKeyListener(CleanableEditText.OnSearchKeyListener listener) {
        mSearchEdit.setOnSearchKeyListener(listener);
    }

    public void setRightText(int resId) {
        mRightText.setText(resId);
    }

    public void showLoading(boolean show) {
        mLoading.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            mEmpty.setVisibility(View.GONE);
        }
    }

    public void showEmpty(boolean show) {
        mLoading.setVisibility(View.GONE);
        mEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public void showData() {
        showEmpty(false);
    }
}
