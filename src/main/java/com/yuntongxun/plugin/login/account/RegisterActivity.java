/*
 * Registration screen with number and password fields, a register button and a link to the usage
 * agreement. It runs without a presenter.
 */
package com.yuntongxun.plugin.login.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.common.base.CCPClearEditText;
import com.yuntongxun.plugin.common.presentercore.presenter.BasePresenter;
import com.yuntongxun.plugin.common.ui.SuperPresenterActivity;
import com.yuntongxun.plugin.common.view.webview.WebOpenHelper;
import com.yuntongxun.plugin.login.common.LoginCheckUtils;

/**
 * 注册界面
 */
public class RegisterActivity extends SuperPresenterActivity implements View.OnClickListener {

	private CCPClearEditText mobileEt;
	private CCPClearEditText passwordEt;
	private Button registerBtn;
	private TextView useinfoTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initResourceRefs();
		setActionBarTitle(R.string.str_register);
	}

	/**
	 * Looks up the views and routes both clicks to onClick.
	 */
	private void initResourceRefs() {
		mobileEt = (CCPClearEditText) findViewById(R.id.mobile);
		passwordEt = (CCPClearEditText) findViewById(R.id.password);
		registerBtn = (Button) findViewById(R.id.register_button);
		registerBtn.setOnClickListener(this);
		useinfoTv = (TextView) findViewById(R.id.tv_rongxin_useinfo);
		useinfoTv.setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_register;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.register_button) { // 注册按钮
			hideSoftKeyboard();
			// Checks the typed number first; a true result from checkAcount ends the click.
			if (LoginCheckUtils.checkAcount(mobileEt.getText().toString())) {
				return;
			}
		} else if (view.getId() == R.id.tv_rongxin_useinfo) {
			// Opens the agreement URL from resources in a web view, with the usage text as its
			// title.
			WebOpenHelper.startOpenUrl(this, getResources().getString(R.string.str_url_agreement), getResources()
					.getString(R.string.str_rongxin_use));
			return;
		}
	}

	@Override
	public BasePresenter getPresenter() {
		// This screen has no presenter, so null is returned.
		return null;
	}
}
