package cn.com.galnevan.EnterpriseHall.action;

import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.core.BaseFragmentActivity;
import cn.com.galnevan.EnterpriseHall.fragment.OrgFragment;

/**
 * The organisation tree on phones (tablets show OrgFragment beside the contacts).
 */
public class OrgAct extends BaseFragmentActivity {
	@Override
	public Class<? extends BaseFragment> getFragmentClass() {
		return OrgFragment.class;
	}
}
