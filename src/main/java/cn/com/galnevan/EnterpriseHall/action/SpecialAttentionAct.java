/*
 * Hosts SpecialAttentionFragment in the base container screen and passes activity results on to
 * it.
 */
package cn.com.galnevan.EnterpriseHall.action;

import android.content.Intent;

import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.core.BaseFragmentActivity;
import cn.com.galnevan.EnterpriseHall.fragment.SpecialAttentionFragment;

public class SpecialAttentionAct extends BaseFragmentActivity {

    @Override
    public Class<? extends BaseFragment> getFragmentClass() {
        return SpecialAttentionFragment.class;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The lookup uses the class getFragmentClass returns, so results reach the fragment that
        // was pushed in onCreate.
        getFragment(getFragmentClass()).onActivityResult(requestCode, resultCode, data);
    }
}
