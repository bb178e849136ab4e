package com.yuntongxun.plugin.common.ui.tools;

import android.app.Activity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

/**
 * A search box in a screen's tool bar: it expands from its menu item and reports the typed text.
 */
public class SearchViewHelper {

    /** Hears the search box; every method is optional. */
    public interface OnSearchViewListener {
        default boolean startSearch(String text) {
            return false;
        }

        default void onSearchClear() {
        }

        default void onSearchTextChange(String text) {
        }

        default void startExpandSearchView() {
        }

        default void startCollapseView() {
        }
    }

    public static final int SEARCH_MENU_ID = 0x7f0f1001;

    public OnSearchViewListener mOnSearchViewListener;

    private final boolean mExpandOnCreate;
    private CharSequence mHint;
    private MenuItem mMenuItem;
    private SearchView mSearchView;

    public SearchViewHelper() {
        this(false);
    }

    public SearchViewHelper(boolean expandOnCreate) {
        mExpandOnCreate = expandOnCreate;
    }

    public void setHint(CharSequence hint) {
        mHint = hint;
        if (mSearchView != null) mSearchView.setQueryHint(hint);
    }

    public void onCreateOptionsMenu(Activity activity, Menu menu) {
        mSearchView = new SearchView(activity);
        mSearchView.setQueryHint(mHint);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return mOnSearchViewListener != null && mOnSearchViewListener.startSearch(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (mOnSearchViewListener != null) {
                    if (newText == null || newText.isEmpty()) mOnSearchViewListener.onSearchClear();
                    mOnSearchViewListener.onSearchTextChange(newText);
                }
                return true;
            }
        });
        mMenuItem = menu.add(0, SEARCH_MENU_ID, 0, mHint == null ? "" : mHint);
        mMenuItem.setIcon(android.R.drawable.ic_menu_search);
        mMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        mMenuItem.setActionView(mSearchView);
        mMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (mOnSearchViewListener != null) mOnSearchViewListener.startExpandSearchView();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (mOnSearchViewListener != null) mOnSearchViewListener.startCollapseView();
                return true;
            }
        });
    }

    public void onPrepareOptionsMenu(Activity activity, Menu menu) {
        if (mExpandOnCreate) doExpandActionView();
    }

    public void doExpandActionView() {
        if (mMenuItem != null) mMenuItem.expandActionView();
    }

    /** Expands the search box, now or (later) when its menu item is made. */
    public void doExpandActionView(boolean expand) {
        if (expand) doExpandActionView();
    }

    public void doCollapseActionView() {
        if (mMenuItem != null) mMenuItem.collapseActionView();
    }

    public void clearFocus() {
        if (mSearchView != null) mSearchView.clearFocus();
    }
}
