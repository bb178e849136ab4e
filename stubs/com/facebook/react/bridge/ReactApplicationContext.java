/* Stand-in for React Native's ReactApplicationContext (com.facebook.react.bridge): the application context with the current activity. */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ReactApplicationContext extends ContextWrapper {
    private Activity mCurrentActivity;

    public ReactApplicationContext(Context base) {
        super(base.getApplicationContext() != null ? base.getApplicationContext() : base);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    public boolean hasCurrentActivity() {
        return mCurrentActivity != null;
    }
}
