/*
 * Banner that inflates net_warn_item into itself and shows a line of warning text plus either a
 * spinning progress bar or an icon. Callers drive it through three methods: setNetWarnText sets
 * the text, hides the progress bar and shows the banner; showProgress shows the banner and picks
 * the progress bar or the icon; hide removes the banner from layout. Every constructor ends up in
 * init, which looks up the three child views once, so the methods can only be used after
 * construction.
 */
package cn.com.galnevan.EnterpriseHall.xmpp.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;

/**
 * 网络警告提示条：显示提示文字，以及进度条或图标
 */
public class NetWarnBannerView extends LinearLayout {

    private ProgressBar progressBar;
    private ImageView iconView;
    private TextView detailView;

    public NetWarnBannerView(Context context) {
        // Delegates to the two-argument constructor, which runs init.
        this(context, null);
    }

    public NetWarnBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(11)
    public NetWarnBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        //填充布局文件
        View.inflate(getContext(), R.layout.net_warn_item, this);

        // These lookups expect net_warn_item to contain all three ids.
        iconView = (ImageView) findViewById(R.id.nw_icon);
        detailView = (TextView) findViewById(R.id.nw_detail);
        progressBar = (ProgressBar) findViewById(R.id.nw_prog);
    }

    /**
     * 设置网络警告的文字
     *
     * @param text
     */
    public final void setNetWarnText(CharSequence text) {
        detailView.setText(text);
        // Leaves the icon's visibility as it was, so a banner showing text alone still shows the
        // icon if it was visible before.
        progressBar.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏提示视图
     */
    public void hide(){
        setVisibility(View.GONE);
    }

    /**
     * 显示提示视图，并设置显示进度条还是图标
     *
     * @param reconnecting
     */
    public final void showProgress(boolean reconnecting) {
        setVisibility(View.VISIBLE);
        // true shows the spinner and removes the icon from layout; false does the reverse.
        if (reconnecting) {
            progressBar.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
        }
    }
}
