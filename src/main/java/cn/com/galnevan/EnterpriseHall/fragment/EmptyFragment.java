/*
 * Shows the empty_fragment layout, and sets up no views.
 */
package cn.com.galnevan.EnterpriseHall.fragment;

import android.view.View;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.core.BaseFragment;

public class EmptyFragment extends BaseFragment {
	@Override
	public int getLayoutId() {
		return R.layout.empty_fragment;
	}

	@Override
	public void initContentView(View contentView) {}
}
