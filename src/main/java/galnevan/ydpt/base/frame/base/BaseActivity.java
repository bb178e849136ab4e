package galnevan.ydpt.base.frame.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

/**
 * Activity base of the platform home screens, with the loading indicator of BaseView.
 */
public class BaseActivity extends AppCompatActivity implements BaseView {

    private ProgressDialog mLoadingDialog;

    @Override
    public void showLoadingView() {
        if (isFinishing()) return;
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setCancelable(false);
        }
        if (!mLoadingDialog.isShowing()) mLoadingDialog.show();
    }

    @Override
    public void hideLoadingView() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) mLoadingDialog.dismiss();
    }

    public boolean isLoadingViewShowing() {
        return mLoadingDialog != null && mLoadingDialog.isShowing();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onDestroy() {
        hideLoadingView();
        super.onDestroy();
    }
}
