/*
 * Shows CordovaFragment in the shared container layout, pushed once on create with the launching
 * intent as its data.
 */
package cn.com.galnevan.EnterpriseHall.action;

import android.os.Bundle;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.core.BaseActivity;
import cn.com.galnevan.EnterpriseHall.fragment.CordovaFragment;

/*
* 注释：
* 1）系统通知的容器Act
*/
public class SystemNoticeAct extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.base_fragment_container);
		pushFragmentToBackStack(CordovaFragment.class, getIntent());
	}

	@Override
	protected int getFragmentContainerId() {
		return R.id.fl_base_container;
	}

	@Override
	public boolean processBackPressed() {
		finish();
		// Back finishes at once with the slide-out animation, and true marks back as handled.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		return true;
	}
}
