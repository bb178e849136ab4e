/*
 * Compound captcha view that inflates its own child layout holding a refresh area, the captcha
 * image and a progress bar. startRefreshCode puts it into a loading state and returns the image
 * view to load into, stopRefreshCode undoes that state, and getVerifyCodePic returns the image
 * view without changing anything.
 */
package com.yuntongxun.plugin.login.baseview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.common.utils.LogUtil;

public class VerifyCodeView extends RelativeLayout{

    private static final String TAG = "VerifyCodeView";
    private View mRefreshVerifyCodeLayout;
    private ImageView mVerifyCodePic;
    private ProgressBar mVerifyProgress;
    private OnClickListener mOnClickListener;

    public interface OnClickListener{
        void onLayoutClick(View layout);
    }
    public VerifyCodeView(Context context) {
        super(context);
        init(context);
    }

    public VerifyCodeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.child_refresh_verify,this,true);
        mRefreshVerifyCodeLayout = findViewById(R.id.refreshVerifyCode);
        mVerifyCodePic = (ImageView) findViewById(R.id.verifyCodePic);
        mVerifyProgress = (ProgressBar) findViewById(R.id.verifyProgress);
        LogUtil.d(TAG,mRefreshVerifyCodeLayout+" "+mVerifyCodePic+" "+mVerifyProgress);
    }

    public ImageView startRefreshCode(){

        // The refresh area is disabled and dimmed to half alpha until stopRefreshCode restores it,
        // so it cannot be clicked again mid-load.
        mRefreshVerifyCodeLayout.setEnabled(false);
        mRefreshVerifyCodeLayout.setAlpha(0.5f);
        mVerifyProgress.setVisibility(VISIBLE);

        return mVerifyCodePic;
    }

    public ImageView getVerifyCodePic(){
        return mVerifyCodePic;
    }

    public void stopRefreshCode(){

        mRefreshVerifyCodeLayout.setEnabled(true);
        mRefreshVerifyCodeLayout.setAlpha(1.0f);
        // INVISIBLE rather than GONE keeps the progress bar's space in the layout.
        mVerifyProgress.setVisibility(INVISIBLE);
    }

}
