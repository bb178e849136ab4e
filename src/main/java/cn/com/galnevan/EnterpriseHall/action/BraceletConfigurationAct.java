/*
 * Screen whose content is BraceletConfigurationFragment, supplied to BaseFragmentActivity through
 * getFragmentClass.
 */
package cn.com.galnevan.EnterpriseHall.action;

import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.core.BaseFragmentActivity;
import cn.com.galnevan.EnterpriseHall.fragment.BraceletConfigurationFragment;

public class BraceletConfigurationAct extends BaseFragmentActivity {

    @Override
    public Class<? extends BaseFragment> getFragmentClass() {
        return BraceletConfigurationFragment.class;
    }
}
