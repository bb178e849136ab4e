/*
 * Screen with a top bar whose back image and back key both finish it with the slide animation.
 * Subclasses supply a content layout that is placed inside the container.
 */
package cn.com.galnevan.EnterpriseHall.core;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.view.widget.CommonTopBar;

public abstract class BaseBackActivity extends BaseActivity implements CommonTopBar.OnLeftClickListener {

	public CommonTopBar topBar;
	public FrameLayout container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.base_back_view);

		// Order matters: the content layout is inflated into the container first so initViews can
		// find its views, and listeners are set last, after data is loaded.
		initTopBar();
		initViews();
		initData();
		setListeners();
	}

	private void initTopBar() {
		topBar = (CommonTopBar) findViewById(R.id.backTopBar);
		topBar.setLeftImage(R.mipmap.back);
		topBar.setOnLeftClickListener(this);
		container = (FrameLayout) this.findViewById(R.id.fl_container);
		// Inflated with no parent, so on addView the FrameLayout gives it default match-parent
		// width and height.
		View inflate = getLayoutInflater().inflate(getContentLayoutId(), null);
		if (inflate != null) {
			container.addView(inflate);
		}
	}

	@Override
	public boolean processBackPressed() {
		onLeftClick();
		return true;
	}

	@Override
	public void onLeftClick() {
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	public abstract int getContentLayoutId();

	public abstract void initViews();

	public abstract void initData();

	public abstract void setListeners();

}
