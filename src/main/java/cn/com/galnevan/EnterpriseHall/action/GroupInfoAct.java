/*
 * Hosts GroupInfoFragment, passing activity results and every resume after the first on to it.
 */
package cn.com.galnevan.EnterpriseHall.action;

import android.content.Intent;

import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.core.BaseFragmentActivity;
import cn.com.galnevan.EnterpriseHall.fragment.GroupInfoFragment;

/**
 * 群信息视图
 */
public class GroupInfoAct extends BaseFragmentActivity{

	boolean firstResume = false;

	@Override
	public Class<? extends BaseFragment> getFragmentClass(){
		return GroupInfoFragment.class;
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// The first resume is skipped, so the fragment's onResume is called again only when the
		// screen comes back later.
		if (!firstResume){
			firstResume = true;
		}else {
			getFragment(getFragmentClass()).onResume();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		getFragment(getFragmentClass()).onActivityResult(requestCode, resultCode, data);
	}
	
}
