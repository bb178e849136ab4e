/*
 * Base fragment that creates a presenter in onCreate, attaches itself to it as the view, and
 * detaches it in onDestroy. It forwards resume, pause, destroy and key events to the inherited
 * mBaseActivity helper. Actions registered through registerReceiver share one receiver, which
 * drops intents without an action and hands the rest to handleReceiver. That receiver is
 * unregistered in onDetach.
 */
package com.yuntongxun.plugin.common.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.presentercore.IBase;
import com.yuntongxun.plugin.common.presentercore.presenter.BasePresenter;

public abstract class CCPFragment<V, T extends BasePresenter<V>> extends RongXinFragment implements IBase<V, T> {

    private static final String TAG = "RongXin.CCPFragment";

    protected T mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass may return null from getPresenter; then no presenter is attached and
        // onDestroy skips detaching.
        mPresenter = getPresenter();
        if (mPresenter != null) {
        	// The cast is unchecked, so a subclass must itself implement V, otherwise the mismatch
        	// only shows up when the presenter uses the view.
        	mPresenter.attach((V) this);
        }
    }

	@Override
	public void onDetach() {
		LogUtil.d(TAG, "onDetach");
		super.onDetach();
	    try{ 
	        // Unregistering throws if the receiver was never registered or the activity is gone,
	        // so any exception here is swallowed.
	        getActivity().unregisterReceiver(internalReceiver);
	    } catch(Exception e) { }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mBaseActivity.onDestroy();
		if(mPresenter != null) {
			mPresenter.detachView();
			mPresenter = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The helper sees the key first. Only if it does not consume it does a back-key down
		// action call finish and return true, and every other key returns false.
		if(mBaseActivity.onKeyDown(keyCode, event)) {
			return true;
		}

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}

		return false;
	}

	protected final void registerReceiver(String[] arrys) {
		if(arrys == null) {
			return ;
		}
		// All actions go into one filter and the same receiver instance is reused, so each call
		// adds another registration. A null array does nothing, and a fragment without an activity
		// registers nothing.
		IntentFilter intentFilter = new IntentFilter();  
		for(String actions : arrys) {
			intentFilter.addAction(actions);
		}
		if(internalReceiver == null) {
			internalReceiver = new InternalReceiver();
		}
		if(getActivity() != null) {
			getActivity().registerReceiver(internalReceiver, intentFilter);
		}
	}

	private CCPFragment<V, T>.InternalReceiver internalReceiver;
	private class InternalReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent == null || intent.getAction() == null) {
				return ;
			}
			handleReceiver(context, intent);//do not send the intent to super
		}
	}

	@Override
	public void onAttach(Context context) {
		LogUtil.d(TAG, "onAttach");
		super.onAttach(context);
	}

	protected void handleReceiver(Context context, Intent intent) {
	}

	final Handler mSupperHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
		}
	};

	public Handler getSupperHandler() {
		return mSupperHandler;
	}

	@Override
	public void onResume() {
		long now = System.currentTimeMillis();
		super.onResume();
		mBaseActivity.onResume();
		LogUtil.d(TAG, "KEVIN Activity onResume:"
				+ (System.currentTimeMillis() - now) + " , "
				+ this.getClass().getName());
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
        long now = System.currentTimeMillis();
	    super.onPause();
	    mBaseActivity.onPause();
		LogUtil.d(TAG, "KEVIN Activity onPause:"+ (System.currentTimeMillis() - now));
	}
}
