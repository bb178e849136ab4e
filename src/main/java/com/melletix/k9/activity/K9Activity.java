/*
 * Base activity that hands creation, touch dispatch and swipe setup to a K9ActivityCommon helper
 * and registers itself with the application's activity list. It sets up either the theme's action
 * bar or a layout toolbar, and configures a search view in the options menu whose open state
 * follows the keyboard. It also manages one blocking progress dialog. A back press first closes a
 * visible search field and only falls through to normal back handling when there is none.
 */
package com.melletix.k9.activity;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.galnevan.utils.KeyboardUtil;

import com.melletix.k9.K9Application;
import com.melletix.k9.R;
import com.melletix.k9.activity.misc.SwipeGestureDetector;
import com.melletix.k9.view.CustomSearchView;

import galnevan.ydpt.base.frame.view.CustomProgressDialog;

public abstract class K9Activity extends AppCompatActivity implements K9ActivityCommon.K9ActivityMagic {
    protected K9ActivityCommon mBase;
    protected CustomSearchView mSearchView;
    protected Toolbar mToolbar;
    protected SearchView.SearchAutoComplete mSearchAutoComplete;
    public boolean isShowSearchView;
    protected CustomProgressDialog dialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // mBase is assigned first, so dispatchTouchEvent and setupGestureDetector, which use it
        // without a null check, can rely on it once onCreate has run.
        mBase = K9ActivityCommon.newInstance(this);
        super.onCreate(savedInstanceState);
        // Added here and removed in onDestroy, so the application's list holds this activity only
        // between these two calls.
        K9Application.app.addActivity(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The helper sees each touch event before normal dispatch, but the returned result still
        // comes from the superclass.
        mBase.preDispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setupGestureDetector(SwipeGestureDetector.OnSwipeGestureListener listener) {
        mBase.setupGestureDetector(listener);
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed before the activity is torn down, so it is not left
        // showing over a destroyed activity.
        dismissDialog();
        super.onDestroy();
        K9Application.app.removeActivity(this);
    }

    protected void initializeActionBar() {

        // With no theme action bar, the layout must contain email_toolbar. It becomes the support
        // action bar, and its back arrow calls onBackPressed, so it also closes an open search
        // first.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            this.setActionTitle(R.string.app_name_email);
        } else {
            mToolbar = (Toolbar) findViewById(R.id.email_toolbar);
            mToolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    K9Activity.this.onBackPressed();
                }
            });
            this.setSupportActionBar(mToolbar);
        }

    }

    protected void setActionTitle(int resid) {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The action bar title is wrapped in a font tag so it shows white. The toolbar branch
            // sets the plain resource text.
            actionBar.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + this.getString(resid) + "</font>"));
        } else {
            mToolbar.setTitle(resid);
        }
    }

    protected void setSearchStyle(Menu menu) {

        // Menus without a search item fall back to the search_remote item.
        MenuItem searchMI = menu.findItem(R.id.search);
        if (searchMI == null) {
            searchMI = menu.findItem(R.id.search_remote);
        }
        // Only MessageList screens that are not Search track the keyboard. A keyboard height above
        // zero marks the search as open and shows the back arrow. On hide, the flag restores the
        // home indicator and clears the search just once for each show.
        if (!(this instanceof Search) && this instanceof MessageList) {

            KeyboardUtil.setOnKeyboardChangeListener(this, new KeyboardUtil.KeyboardChangeListener() {

                @Override
                public void onKeyboardShow(int keyboardHeight) {

                    if (keyboardHeight > 0) {
                        isShowSearchView = true;
                        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
                    }
                }

                @Override
                public void onKeyboardHide() {

                    if (isShowSearchView) {
                        isShowSearchView = false;
                        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_indicator);
                        K9Activity.this.hasCloseSearchView();
                    }
                }
            });

        }
        mSearchView = (CustomSearchView) searchMI.getActionView();
        SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
        mSearchAutoComplete = (SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text);

        mSearchView.setQueryHint("搜索本地邮件");
        // Expanding and then iconifying leaves the search view collapsed to its icon.
        mSearchView.onActionViewExpanded();
        mSearchView.setIconified(true);


        LinearLayout frameLinearLayout = (LinearLayout) mSearchView.findViewById(R.id.search_edit_frame);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) frameLinearLayout.getLayoutParams();
        lp.leftMargin = 0;
        lp.rightMargin = 0;
        frameLinearLayout.setLayoutParams(lp);
    }

    protected boolean hasCloseSearchView() {

        // The search is closed only while its text field is shown: the text is cleared and the
        // view collapsed. The true result tells onBackPressed that the press was used up.
        if ((mSearchAutoComplete != null) && (mSearchAutoComplete.isShown())) {
            mSearchAutoComplete.setText("");
            mSearchView.setIconified(true);
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {

        if (!this.hasCloseSearchView()) {
            super.onBackPressed();
        }
    }

    protected void showDialog() {

        // A new dialog is built only when none is showing, so repeated calls do not stack dialogs.
        // It cannot be cancelled by touching outside it or by pressing back.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new CustomProgressDialog(this, R.style.LoadingDialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    protected void dismissDialog() {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Clearing the field lets the next showDialog build a fresh dialog.
            dialog = null;
        }
    }

}
