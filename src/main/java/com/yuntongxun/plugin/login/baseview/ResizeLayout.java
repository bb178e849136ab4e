package com.yuntongxun.plugin.login.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.yuntongxun.plugin.common.common.utils.LogUtil;

/**
 * 尺寸变化时回调监听的布局
 */
public class ResizeLayout extends LinearLayout {

	private OnResizeLayoutSizeChangedListener mListener;
	
	public interface OnResizeLayoutSizeChangedListener{
		
		
		/** 
		 * 生命周期方法  可以根据 h 和 oldh 对应的参数 调整 View 尺寸或者位置
		 * 
		 * @param h Current height of this view.
		 * @param oldh Old height of this view.
		 */
		void onResizeLayoutSizeChange(int h, int oldh); 
		
	}
	
	
	
	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	    LogUtil.d("[onSizeChanged] w:"+w+",h:"+h+",oldw:"+oldw+",oldh:"+oldh+",Listener:"+mListener);
		// Width changes also reach the listener, but only the heights are passed. It is called
		// before super.onSizeChanged.
		if(mListener != null){
			mListener.onResizeLayoutSizeChange(h, oldh);
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setOnResizeLayoutSizeChangedListener(OnResizeLayoutSizeChangedListener l){
		this.mListener = l;
	}

	
}
