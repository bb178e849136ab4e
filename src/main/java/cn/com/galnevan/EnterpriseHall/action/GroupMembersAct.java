/*
 * Hosts GroupMembersFragment and hands each activity result straight to it.
 */
package cn.com.galnevan.EnterpriseHall.action;

import android.content.Intent;

import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.core.BaseFragmentActivity;
import cn.com.galnevan.EnterpriseHall.fragment.GroupMembersFragment;

/**
 * 群成员视图
 */
public class GroupMembersAct extends BaseFragmentActivity{

	@Override
	public Class<? extends BaseFragment> getFragmentClass(){
		return GroupMembersFragment.class;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result goes only to the fragment; the superclass onActivityResult is not called
		// here.
		getFragment(getFragmentClass()).onActivityResult(requestCode, resultCode, data);
	}
}
