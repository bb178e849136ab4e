/*
 * Container screen whose one fragment, UnPairingBraceletFragment, the base class pushes on create
 * with the starting intent.
 */
package cn.com.galnevan.EnterpriseHall.action;

import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.core.BaseFragmentActivity;
import cn.com.galnevan.EnterpriseHall.fragment.UnPairingBraceletFragment;

public class UnPairingBraceletAct extends BaseFragmentActivity {

	@Override
	public Class<? extends BaseFragment> getFragmentClass() {
		return UnPairingBraceletFragment.class;
	}
}
