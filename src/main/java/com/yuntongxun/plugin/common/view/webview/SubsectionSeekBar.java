package com.yuntongxun.plugin.common.view.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.yuntongxun.plugin.common.common.utils.ECPreferenceSettings;
import com.yuntongxun.plugin.common.common.utils.ECPreferences;

/**
 * The text size slider of the web view's menu: four steps (small, normal, large, larger); the
 * step is kept and applied to the page.
 */
public class SubsectionSeekBar extends SeekBar {

    private static final int[] ZOOMS = {85, 100, 115, 130};

    private WebView mWebView;

    public SubsectionSeekBar(Context context) {
        this(context, null);
    }

    public SubsectionSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(ZOOMS.length - 1);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                try {
                    ECPreferences.savePreference(ECPreferenceSettings.SETTINGS_WEBVIEW_SIZE, progress, true);
                } catch (java.io.InvalidClassException e) {
                    // an Integer is always taken
                }
                if (mWebView != null) refreshWebViewUI(progress, mWebView.getSettings(), mWebView);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setWebView(WebView webView) {
        mWebView = webView;
        int size = ECPreferences.getSharedPreferences().getInt(ECPreferenceSettings.SETTINGS_WEBVIEW_SIZE.getId(), 1);
        setProgress(Math.max(0, Math.min(ZOOMS.length - 1, size)));
    }

    /** Applies the text size step (0..3) to the page. */
    public static void refreshWebViewUI(int size, WebSettings settings, WebView webView) {
        settings.setTextZoom(ZOOMS[Math.max(0, Math.min(ZOOMS.length - 1, size))]);
    }
}
