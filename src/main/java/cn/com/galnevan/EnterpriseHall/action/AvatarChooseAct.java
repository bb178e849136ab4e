/*
 * Screen whose content class, AvatarChooseFragment, is handed to BaseFragmentActivity through
 * getFragmentClass.
 */
package cn.com.galnevan.EnterpriseHall.action;

import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.core.BaseFragmentActivity;
import cn.com.galnevan.EnterpriseHall.fragment.AvatarChooseFragment;

public class AvatarChooseAct extends BaseFragmentActivity{

	@Override
	public Class<? extends BaseFragment> getFragmentClass() {
		return AvatarChooseFragment.class;
	}

}
