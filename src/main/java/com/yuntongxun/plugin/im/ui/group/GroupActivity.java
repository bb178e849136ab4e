/*
 * Shows the user's group list with a search box and an optional create-group action. Search text
 * goes to the GroupListFragment captured in onAttachFragment, and the fragment reports its group
 * count back through onGroupCount, which sets the count beside the title.
 */
package com.yuntongxun.plugin.im.ui.group;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.helper.AuthTagHelper;
import com.yuntongxun.plugin.common.ui.ECSuperActivity;
import com.yuntongxun.plugin.common.ui.tools.SearchViewHelper;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.group.model.DemoGroup;

public class GroupActivity extends ECSuperActivity implements OnClickInGroupListFragment {

    private SearchViewHelper mSearchViewHelper;
    private GroupListFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.menu_item_mygroup);
        // The create-group button appears only when AuthTagHelper reports that group creation is
        // allowed, and tapping it runs handleCreatGroup.
        if (AuthTagHelper.getInstance().isSupportCreatGroup()) {
            setActionMenuItem(1, R.mipmap.ytx_theme_icon_topbar_add, getString(R.string.main_plus_groupchat), new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    handleCreatGroup();
                    return true;
                }
            });
        }

       initSearchMenu();
    }

    //===========================================================================================
    //                                          SearchMenu
    //===========================================================================================


    private void initSearchMenu() {
        mSearchViewHelper = new SearchViewHelper();
        mSearchViewHelper.mOnSearchViewListener = new SearchViewHelper.OnSearchViewListener() {
            @Override
            public boolean startSearch(String s) {
                return false;
            }

            @Override
            public void onSearchClear() {

            }

            @Override
            public void onSearchTextChange(String s) {
                // mFragment stays null until onAttachFragment sees a GroupListFragment, and
                // isAdded skips a fragment that is no longer attached. The text goes through
                // nullAsNil first so the null sent on collapse is normalized.
                if(mFragment != null && mFragment.isAdded()) {
                    mFragment.doSearchTextChange(BackwardSupportUtil.nullAsNil(s));
                }
            }

            @Override
            public void startExpandSearchView() {

            }

            @Override
            public void startCollapseView() {
                // Collapsing sends the same path as a text change with null, so the fragment
                // filters again as if the text had been cleared.
                onSearchTextChange(null);
            }
        };
        mSearchViewHelper.setHint(getString(R.string.ytx_search_group));
        addSearchMenu(mSearchViewHelper);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ytx_layout_grouplist_activity;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // Only a GroupListFragment is kept; other fragments attached to this activity are ignored.
        if(fragment instanceof GroupListFragment) {
            mFragment = (GroupListFragment) fragment;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Focus is dropped on stop, and the null check covers any stop before initSearchMenu has
        // run.
        if(mSearchViewHelper != null) {
            mSearchViewHelper.clearFocus();
        }
    }

    @Override
    public void onGroupCount(int count) {
        // A count of zero or less clears the suffix. A count of 5 instead shows the
        // enterprise_count string formatted with 5.
        if(count <= 0) {
            setActionBarSupplementTitle("");
            return;
        }
        setActionBarSupplementTitle(getString(R.string.enterprise_count, count));
    }

    @Override
    public void onListItemClick(DemoGroup demoGroup) {

    }

    /**
     * 处理创建群组
     */
    public void handleCreatGroup() {

    }
}
