/*
 * Shows a web app in a WebView whose address comes either from an AppInfo object or from plain
 * title, URL and parameter extras. The current user's encrypted auth token is appended as a query
 * parameter. onArgsReceived stores the arguments and reloads only when they differ from what is
 * shown, while initContentView binds the views and performs the first load. loadWebPage fills the
 * title and URL from appInfo when present, then appends AuthToken and optional RequestParams
 * before loading through ProgressWebView.
 */
package cn.com.galnevan.EnterpriseHall.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.model.AppInfo;
import cn.com.galnevan.EnterpriseHall.db.EncryptDao;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.view.ProgressWebView;
import cn.com.galnevan.EnterpriseHall.view.widget.CommonTopBar;

import in.srain.cube.util.CLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebAppFragment extends BaseFragment  implements CommonTopBar.OnLeftClickListener {

	private CommonTopBar topBar;
	private WebView webView;
	private ProgressBar progressBar;
	private String appTitle = "";
	private String openUrl = "";
	private String requestParams = "";
	private AppInfo appInfo;

	@Override
	public int getLayoutId() {
		return R.layout.web_app_fragment;
	}

	/**
	 * Handles two argument shapes. With an "AppInfo" extra, missing URL and parameter extras
	 * become empty strings, and the page reloads only when the new AppInfo is not equal to the
	 * stored one. Without it, the first call just stores title, URL and parameters, and later
	 * calls reload when any of the three changed. On first entry nothing is loaded here; loading
	 * is left to initContentView.
	 */
	@Override
	public void onArgsReceived(Object mParamsObj) {
		super.onArgsReceived(mParamsObj);
		if(mParamsObj!=null && mParamsObj instanceof Intent) {
			Intent data = (Intent) mParamsObj;
			if(data.hasExtra("AppInfo")){
				if(data.hasExtra("OpenUrl")){
					openUrl = data.getStringExtra("OpenUrl");
				}else{
					openUrl = "";
				}
				if(data.hasExtra("RequestParams")){
					requestParams = data.getStringExtra("RequestParams");
				}else{
					requestParams = "";
				}

				if(appInfo==null){
					//不存在 第一次进入
					appInfo = (AppInfo) data.getSerializableExtra("AppInfo");
				}else{
					AppInfo newInfo = (AppInfo) data.getSerializableExtra("AppInfo");
					if(!newInfo.equals(appInfo)){
						appInfo = newInfo;
						//不是首次 切换应用打开新页面
						loadWebPage();
					}
				}
			}else{
				if(TextUtils.isEmpty(appTitle) && TextUtils.isEmpty(openUrl)){
					appTitle = data.getStringExtra("AppTitle");
					openUrl = data.getStringExtra("OpenUrl");
					requestParams = data.getStringExtra("RequestParams");
				}else{
					String NewappTitle = data.getStringExtra("AppTitle");
					String NewopenUrl = data.getStringExtra("OpenUrl");
					String NewrequestParams = data.getStringExtra("RequestParams");
					if(!appTitle.equals(NewappTitle) || !openUrl.equals(NewopenUrl) || !requestParams .equals( NewrequestParams)){
						appTitle = NewappTitle;
						openUrl = NewopenUrl;
						requestParams = NewrequestParams;
						loadWebPage();
					}
				}
			}
		}
	}

	@Override
	public void initContentView(View contentView) {
		webView = (WebView) contentView.findViewById(R.id.webView);
		progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
		topBar = (CommonTopBar) contentView.findViewById(R.id.backTopBar);
		if(getBaseActivity().deviceInfo.isPad) {
			if (!(getParentFragment() instanceof MessageFragment)) {
				topBar.setLeftImage(R.drawable.back_pad);
			}
		}else{
			topBar.setLeftImage(R.mipmap.back);
		}
		topBar.setOnLeftClickListener(this);
		loadWebPage();
	}

	/**
	 * Builds the final URL from openUrl. For example, "page" becomes "page?AuthToken=T",
	 * "page?x=1" becomes "page?x=1&AuthToken=T", and "page?" becomes "page?AuthToken=T".
	 * RequestParams is appended URL-encoded unless it is empty or the text "null". An empty URL is
	 * loaded unchanged.
	 */
	public void loadWebPage(){
		ProgressWebView ProgressWebView = new ProgressWebView(getFragmentContext(),webView,progressBar);
		if(appInfo!=null){
			appTitle = appInfo.getAppName();
			// An explicit OpenUrl takes precedence over the app's request URL, while the title is
			// always replaced by the app name.
			if(TextUtils.isEmpty(openUrl)){
				openUrl = appInfo.getAppReqeustUrl();
			}
		}
		topBar.setTitle(appTitle+"");
		String current_userid = PreferenceUtils.getString(getFragmentContext(), "UserId");
		EncryptDao encryptDao = new EncryptDao(getFragmentContext());
		String authToken = encryptDao.getAuthToken(current_userid);//获取加密后的authToken
		String url = openUrl;
		try {
			// The token is URL-encoded so characters such as '+' or '&' cannot break the query
			// string.
			authToken = URLEncoder.encode(authToken, "UTF-8");
			if(!TextUtils.isEmpty(url)){
				if(url.contains("?")){
					if(url.endsWith("?")) {
						url += "AuthToken=" + authToken;
					}else{
						url += "&AuthToken=" + authToken;
					}
				}else{
					//不包含？即无传参
					url += "?AuthToken=" + authToken;
				}
				if(!TextUtils.isEmpty(requestParams) && !requestParams .equals("null")){
					String encodedParams = URLEncoder.encode(requestParams,"UTF-8");
					url += "&RequestParams=" + encodedParams;
				}
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// the auth token is masked so it does not end up in the log
		CLog.d("BaseFragment","openUrl=========>  "+(TextUtils.isEmpty(authToken) || url == null ? url : url.replace(authToken, "***")));
		ProgressWebView.loadUrl(url);
	}

	/**
	 * On tablets it returns to AppsFragment unless hosted in MessageFragment, where
	 * initContentView sets no back icon either; on phones the activity goes back.
	 */
	@Override
	public void onLeftClick() {
		if(getBaseActivity().deviceInfo.isPad) {
			if(!(getParentFragment() instanceof MessageFragment)){
				//返回应用列表
				getBaseActivity().showFragment(AppsFragment.class, null);
			}
		}else {
			getBaseActivity().goBack();
		}
	}
}
