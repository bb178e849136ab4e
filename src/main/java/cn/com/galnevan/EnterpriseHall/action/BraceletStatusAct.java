/*
 * Screen whose content is BraceletStatusFragment, supplied to BaseFragmentActivity through
 * getFragmentClass.
 */
package cn.com.galnevan.EnterpriseHall.action;

import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.core.BaseFragmentActivity;
import cn.com.galnevan.EnterpriseHall.fragment.BraceletStatusFragment;

public class BraceletStatusAct extends BaseFragmentActivity {

    @Override
    public Class<? extends BaseFragment> getFragmentClass() {
        return BraceletStatusFragment.class;
    }
}
