/*
 * Screen holding one fragment: onCreate sets the shared container layout and pushes the class from
 * getFragmentClass with the launching intent as data. Back finishes with the slide animation.
 */
package cn.com.galnevan.EnterpriseHall.core;

import android.os.Bundle;

import cn.com.galnevan.EnterpriseHall.R;

public abstract class BaseFragmentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.base_fragment_container);
        pushFragmentToBackStack(getFragmentClass(), getIntent());
    }

    @Override
    protected int getFragmentContainerId() {
        // Must match the container id in base_fragment_container, where pushed fragments are
        // placed.
        return R.id.fl_base_container;
    }

    @Override
    public boolean processBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        return true;
    }

    public abstract Class<? extends BaseFragment> getFragmentClass();

    /** The fragment of that class this activity shows, or null. */
    public BaseFragment getFragment(Class<?> cls) {
        // Returns the first fragment of the class in the support manager; null entries are skipped
        // by isInstance.
        for (android.support.v4.app.Fragment f : getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return (BaseFragment) f;
            }
        }
        return null;
    }
}
