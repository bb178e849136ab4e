package galnevan.ydpt.base.frame.base;

import android.app.Activity;

/**
 * A screen that background tasks report to: a loading indicator and the activity to run on.
 */
public interface BaseView {

    void showLoadingView();

    void hideLoadingView();

    Activity getActivity();

    void runOnUiThread(Runnable action);
}
