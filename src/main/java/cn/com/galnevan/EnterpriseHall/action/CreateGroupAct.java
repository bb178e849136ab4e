/*
 * Hosts CreateGroupFragment and passes activity results straight to it.
 */
package cn.com.galnevan.EnterpriseHall.action;

import android.content.Intent;

import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.core.BaseFragmentActivity;
import cn.com.galnevan.EnterpriseHall.fragment.CreateGroupFragment;

public class CreateGroupAct extends BaseFragmentActivity {

	@Override
	public Class<? extends BaseFragment> getFragmentClass() {
		return CreateGroupFragment.class;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super is not called, so the fragment alone handles the result.
		getFragment(getFragmentClass()).onActivityResult(requestCode, resultCode, data);
	}

}
