/*
 * Hosts ChattingFragment and forwards resume, pause, new intents, key presses and activity results
 * to it by hand. Each resume first checks the application's chatEnabled flag, and when that is off
 * it opens Welcome and finishes.
 */
package cn.com.galnevan.EnterpriseHall.action;

import android.content.Intent;
import android.view.KeyEvent;

import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.core.BaseFragmentActivity;
import cn.com.galnevan.EnterpriseHall.fragment.ChattingFragment;
import cn.com.galnevan.EnterpriseHall.util.IntentHelper;

public class ChattingAct extends BaseFragmentActivity {

    /**
     * Set on the first resume; after that, every activity resume also calls the fragment's
     * onResume.
     */
    boolean firstResumeDone = false;

    @Override
    public Class<? extends BaseFragment> getFragmentClass() {
        return ChattingFragment.class;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // finish() does not end this method, so the code below still runs after Welcome has
        // started.
        if (!application.chatEnabled) {
            IntentHelper.startActivity(this, Welcome.class);
            finish();
        }

        // 不用第一次切走回来定位，否则导致 ChattingFragment.onResume() 方法
        // 调用两次
        if (!firstResumeDone)
            firstResumeDone = true;
        else
            getFragment(getFragmentClass()).onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        ((ChattingFragment) getFragment(getFragmentClass())).onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause is forwarded, including the first one.
        getFragment(getFragmentClass()).onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment sees the key first, and a true result consumes it; otherwise the normal
        // handling, such as back, runs.
        if (((ChattingFragment) getFragment(getFragmentClass())).onKeyDown(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super is not called, so only the fragment receives the result.
        getFragment(getFragmentClass()).onActivityResult(requestCode, resultCode, data);
    }

}
