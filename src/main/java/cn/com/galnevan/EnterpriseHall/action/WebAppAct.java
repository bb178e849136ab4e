package cn.com.galnevan.EnterpriseHall.action;

import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.core.BaseFragmentActivity;
import cn.com.galnevan.EnterpriseHall.fragment.WebAppFragment;

/**
 * A web app on a phone: WebAppFragment shows it, with the extras this screen was started with.
 */
public class WebAppAct extends BaseFragmentActivity {

	@Override
	public Class<? extends BaseFragment> getFragmentClass() {
		return WebAppFragment.class;
	}
}
