/*
 * Hosts IMNoticeFragment, calling its onResume again on each resume after the first and refreshing
 * it when a new intent arrives.
 */
package cn.com.galnevan.EnterpriseHall.action;

import android.content.Intent;

import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.core.BaseFragmentActivity;
import cn.com.galnevan.EnterpriseHall.fragment.IMNoticeFragment;

public class IMNoticeAct extends BaseFragmentActivity{

	boolean firstResume = false;

	@Override
	public Class<? extends BaseFragment> getFragmentClass(){
		return IMNoticeFragment.class;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (!firstResume){
			firstResume = true;
		}else {
			getFragment(getFragmentClass()).onResume();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When this activity receives a new intent, the fragment reloads its notices and marks
		// them read.
		IMNoticeFragment fragment = (IMNoticeFragment) getFragment(getFragmentClass());
		fragment.refreshAndMarkRead();
	}

}
