/*
 * Shows one of four server pages in a WebView, chosen by the "webview_from" extra, with a matching
 * title. initView sets up the WebView and loads the page with headers from RequestUtil when the
 * network is up. Otherwise it shows the base error view, whose retry handler reloads the same URL.
 * PageWebViewClient sends every in-page navigation back through loadUrl with those headers, and on
 * a load error it shows the error view and writes a log entry. Back walks the WebView history
 * before closing, and JavaScript is off while paused.
 */
package com.ralnebex.redpacketui.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.ErrorLogBean;
import com.ralnebex.redpacketsdk.utils.FileUtil;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketsdk.utils.RequestUtil;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.netstatus.NetStatusHelper;
import com.ralnebex.redpacketui.ui.base.RPBaseActivity;
import com.ralnebex.redpacketui.widget.RPTitleBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 展示WebView页面
 */
public class RPWebViewActivity extends RPBaseActivity {

	private WebView webView;
	private ProgressBar progressBar;
	private int webviewFrom;
	// current url of the web page
	private String currentUrl;
	// http请求的头部
	private Map<String, String> requestHeaders = new HashMap<>();

	/**
	 * Read once at class initialization, so the four URLs below keep the base URL RedPacket
	 * returned then; a later change is not seen here.
	 */
	private static final String baseUrl = RedPacket.getInstance().getBaseUrl();

	private static final String qaUrl = baseUrl + "/app/qa";

	private static final String registerAgreementUrl = baseUrl + "/app/register/agreement";

	private static final String insuranceAgreementUrl = baseUrl + "/app/insurance/agreement";

	private static final String billsUrl = baseUrl + "/app/bills";

	@Override
	protected void readIntent(Bundle bundle) {
		// Defaults to 0; any value other than 1003, 1006, 1008 or 1009 matches no branch in
		// initView, so no title is set and nothing loads.
		webviewFrom = getIntent().getIntExtra("webview_from", 0);
	}

	@Override
	protected void onNetStatus(NetStatusHelper.NetStatusCallback netStatusCallback) {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.rp_activity_webview;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView(Bundle savedInstanceState) {
		webView = (WebView) findViewById(R.id.yzh_web_view);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1); // 进度条

		RPTitleBar titleBar = (RPTitleBar) findViewById(R.id.title_bar);
		// An empty or null owner name hides the subtitle; otherwise the name fills the subtitle
		// format string.
		String subTitle = RPPreferenceManager.getInstance().getOwnerName();
		if (TextUtils.isEmpty(subTitle)) {
			titleBar.setSubTitleVisibility(View.GONE);
		} else {
			titleBar.setSubTitle(String.format(getString(R.string.subtitle_content), subTitle));
		}
		titleBar.setRightImageLayoutVisibility(View.GONE);
		titleBar.setRightTextLayoutVisibility(View.VISIBLE);

		WebSettings webSettings = webView.getSettings();
		// 设置WebView属性，能够执行Javascript脚本
		webSettings.setJavaScriptEnabled(true);
		// Disable zoom
		webSettings.setSupportZoom(false);

		webSettings.setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			webSettings.setSavePassword(false); // prevent recognizing and saving passwords in web forms
		}

		webView.setWebViewClient(new PageWebViewClient());

		// Replaces the empty map from the field initializer; this map then goes with the first
		// load, each retry and every navigation in PageWebViewClient.
		requestHeaders = RequestUtil.getInstance().getRequestHeader();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			removeJsInterfaces();
		}

		if (webviewFrom == 1003) { // 常见问题
			titleBar.setTitle(getString(R.string.title_common_problem));
			currentUrl = qaUrl;
		} else if (webviewFrom == 1006) { // 零钱包详情
			titleBar.setTitle(getString(R.string.change_detail));
			currentUrl = billsUrl;
		} else if (webviewFrom == 1008){
			titleBar.setTitle(getString(R.string.title_factory_agreement));
			currentUrl = registerAgreementUrl;
		} else if (webviewFrom == 1009){
			titleBar.setTitle(getString(R.string.title_amount_agreement));
			currentUrl = insuranceAgreementUrl;
		}

		// currentUrl is still null when no branch matched, which skips loading altogether.
		if (!TextUtils.isEmpty(currentUrl)) {
			// webView加载页面
			if (NetStatusHelper.isNetworkConnected(this)) { // 网络可用
				webView.loadUrl(currentUrl, requestHeaders);
			} else { // 网络不可用
				showNetworkErrorView();
			}
		}
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Unlike the left button, this finishes at once without stepping back through the WebView
		// history.
		titleBar.setRightTextLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				finish();
			}
		});
	}

	@Override
	protected View getTargetView() {
		return findViewById(R.id.target_layout);
	}

	@Override
	protected void afterInit() {

	}

	@Override
	protected boolean needsNetStatus() {
		return false;
	}

	@TargetApi(11)
	private void removeJsInterfaces() {
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
	}

	/**
	 * Retry rechecks the network. If it is up, the handler shows the progress bar and reloads
	 * currentUrl with the stored headers, and onPageStarted hides the bar again; if it is down,
	 * only a toast appears.
	 */
	public void showNetworkErrorView() {
		toggleShowError(true, "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// retry to load the page
				if (NetStatusHelper.isNetworkConnected(RPWebViewActivity.this)) {
					progressBar.setVisibility(View.VISIBLE);
					webView.loadUrl(currentUrl, requestHeaders);
				} else {
					showToast(getString(R.string.error_not_net_connect));
				}
			}
		});
	}

	class PageWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading here means the system never handles the navigation
			// itself, and the headers follow each link the page opens.
			view.loadUrl(url, requestHeaders);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Runs for every page start, including reloads begun by the retry handler, whose
			// progress bar is hidden here.
			restoreView();
			if (progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			// 证书校验失败时按默认方式取消加载
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			showNetworkErrorView();
			// 页面加载出错时的log
			ErrorLogBean errorLogBean = FileUtil.getInstance().createObject("rp.error.webview", currentUrl, String.valueOf(System.currentTimeMillis()), error.toString(), RequestUtil.getInstance().getRequestId());
			// currentUrl is the URL picked in initView, since navigations in
			// shouldOverrideUrlLoading do not update it; the timestamp is epoch milliseconds as
			// text.
			FileUtil.getInstance().writeObjectToFile(errorLogBean);
		}
	}

	@Override
	public void onBackPressed() {
		// Navigate to the previous page if we are not at the beginning of the WebView's history
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// JavaScript is switched off on every pause and back on in onResume; the null checks skip
		// this if webView was never assigned.
		if (webView != null && webView.getSettings() != null) {
			webView.getSettings().setJavaScriptEnabled(false);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onResume() {
		super.onResume();
		if (webView != null && webView.getSettings() != null) {
			webView.getSettings().setJavaScriptEnabled(true);
		}
	}
}
