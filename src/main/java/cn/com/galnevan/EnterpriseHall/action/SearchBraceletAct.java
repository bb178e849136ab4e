/*
 * Screen whose single content is SearchBraceletFragment, pushed by the base class with the
 * launching intent as its data.
 */
package cn.com.galnevan.EnterpriseHall.action;

import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.core.BaseFragmentActivity;
import cn.com.galnevan.EnterpriseHall.fragment.SearchBraceletFragment;

public class SearchBraceletAct extends BaseFragmentActivity {

	@Override
	public Class<? extends BaseFragment> getFragmentClass() {
		return SearchBraceletFragment.class;
	}

}
