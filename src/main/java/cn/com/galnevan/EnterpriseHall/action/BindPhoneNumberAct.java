/*
 * Hosts BindPhoneNumberFragment and keeps the application's bindPhoneVisible flag true from resume
 * until destroy.
 */
package cn.com.galnevan.EnterpriseHall.action;

import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.core.BaseFragmentActivity;
import cn.com.galnevan.EnterpriseHall.fragment.BindPhoneNumberFragment;

public class BindPhoneNumberAct extends BaseFragmentActivity {
	
	@Override
	public Class<? extends BaseFragment> getFragmentClass() {
		return BindPhoneNumberFragment.class;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This is set on every resume, not only the first.
		application.bindPhoneVisible = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared after the base teardown.
		application.bindPhoneVisible = false;
	}
}
