/*
 * Screen for ModifyKeyPinFragment, naming that fragment class to the base fragment activity
 * through getFragmentClass.
 */
package cn.com.galnevan.EnterpriseHall.action;

import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.core.BaseFragmentActivity;
import cn.com.galnevan.EnterpriseHall.fragment.ModifyKeyPinFragment;

public class ModifyKeyPinAct extends BaseFragmentActivity {

    @Override
    public Class<? extends BaseFragment> getFragmentClass() {
        return ModifyKeyPinFragment.class;
    }

}
