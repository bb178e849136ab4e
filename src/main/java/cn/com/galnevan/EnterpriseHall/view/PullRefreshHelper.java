package cn.com.galnevan.EnterpriseHall.view;

import android.content.Context;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Puts the pull-to-refresh header on a list's PtrFrameLayout. The given number of seconds is
 * the least time the header stays while loading.
 */
public class PullRefreshHelper {

	private final Context context;
	private final PtrFrameLayout frame;
	private final int minSeconds;

	public PullRefreshHelper(Context context, PtrFrameLayout frame, int minSeconds) {
		this.context = context;
		this.frame = frame;
		this.minSeconds = minSeconds;
	}

	public void setup() {
		PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(context);
		frame.setHeaderView(header);
		frame.addPtrUIHandler(header);
		frame.setLoadingMinTime(minSeconds * 1000);
		frame.setKeepHeaderWhenRefresh(true);
		frame.setPullToRefresh(false);
	}

	public void initRefresh() {
		setup();
	}

	public void setupHeader() {
		setup();
	}

	public void init() {
		setup();
	}
}
