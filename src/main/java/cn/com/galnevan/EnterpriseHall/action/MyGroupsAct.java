/*
 * Hosts MyGroupsFragment in the base container screen and hands every activity result to that
 * fragment. The fragment is looked up by the class getFragmentClass names, without calling the
 * superclass.
 */
package cn.com.galnevan.EnterpriseHall.action;

import android.content.Intent;

import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.core.BaseFragmentActivity;
import cn.com.galnevan.EnterpriseHall.fragment.MyGroupsFragment;

public class MyGroupsAct extends BaseFragmentActivity {

	@Override
	public Class<? extends BaseFragment> getFragmentClass() {
		return MyGroupsFragment.class;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		getFragment(getFragmentClass()).onActivityResult(requestCode, resultCode, data);
	}
}
