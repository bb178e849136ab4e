/*
 * Runs the multi-select mode of a chat screen: it shows a footer bar whose buttons forward (index
 * 0), favorite (1) or delete (2) the messages picked in the list adapter, and it switches between
 * this bar and message search. The constructor wires every listener, which all read the adapter's
 * selection set and the mChattingMoreMode flag. startMoreModel and exitChattingMoreMode bracket
 * the mode and set that flag. Forward and favorite do nothing until setPresenter has supplied a
 * presenter. getSelect turns the selected ids into stored messages sorted by id, and every bar
 * action uses that list.
 */
package com.yuntongxun.plugin.im.ui.chatting;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.dialog.RXAlertDialog;
import com.yuntongxun.plugin.common.common.helper.RXContentMenuHelper;
import com.yuntongxun.plugin.common.common.menu.ActionMenu;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.ui.base.RXDialogMgr;
import com.yuntongxun.plugin.common.ui.tools.SearchViewHelper;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.presentercore.presenter.ChattingPresenter;
import com.yuntongxun.plugin.im.ui.chatting.fragment.ChattingFragment;
import com.yuntongxun.plugin.im.ui.chatting.view.CCPChattingFooter2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChattingMoreBtnBarHelper {

    public static final String TAG = "RongXin.ChattingMoreBtnBarHelper";
    /**
     * Fragment that owns the chat list, footer and search views; the helper calls back into it to
     * swap footers, enter or leave search, and hide the keyboard.
     */
    private ChattingFragment mActivity;
    private ChattingFooterMoreBtnBar mChattingFooterMoreBtnBar;
    private Animation mChattingFooterMoreAnimation;
    boolean mSearch = false;

    private CCPChattingFooter2 mChattingFooter;
    private ChattingListAdapter mListAdapter;

    /**
     * True from startMoreModel until exitChattingMoreMode; the search text listener reads it to
     * decide whether the bar comes back when the search text is emptied.
     */
    private boolean mChattingMoreMode = false;
    private ChattingPresenter mPresenter;

    SearchViewHelper mSearchViewHelper;

    public ChattingMoreBtnBarHelper(ChattingFragment activity, ChattingFooterMoreBtnBar chattingFooterMoreBtnBar, ChattingListAdapter listAdapter, CCPChattingFooter2 chattingFooter) {
        this.mActivity = activity;
        this.mChattingFooterMoreBtnBar = chattingFooterMoreBtnBar;
        this.mChattingFooter = chattingFooter;
        this.mListAdapter = listAdapter;
        // The field starts null on every new instance, so the slide-in animation used by
        // startMoreModel is loaded once here.
        if(mChattingFooterMoreAnimation == null) {

            mChattingFooterMoreAnimation = AnimationUtils.loadAnimation(mActivity.getContext(),
                    R.anim.push_up_in);
        }

        // mSearch still holds its initial false at this point, so the search view listener below
        // is always built.
        if(mSearch) {
            LogUtil.d(TAG, "is in show search chat result");
        } else {
            mSearchViewHelper = new SearchViewHelper();
            mSearchViewHelper.mOnSearchViewListener = new SearchViewHelper.OnSearchViewListener() {
                @Override
                public void startCollapseView() {
                    LogUtil.v(TAG, "onQuitSearch");
                    if(mActivity != null) {
                    	mActivity.exitSearch();
                    }
                    mChattingFooterMoreBtnBar.setVisibility(View.VISIBLE);
                    int count = mListAdapter.getSelectCount();
                    mChattingFooterMoreBtnBar.canDisableBar(count);
                }

                @Override
                public void startExpandSearchView() {
                    LogUtil.v(TAG, "onEnterSearch");
                    if(mActivity != null) {
                    	mActivity.enterSearch();
                    }
                    mActivity.mSearchListView.setVisibility(View.GONE);
                    mChattingFooterMoreBtnBar.setVisibility(View.GONE);
                }

                @Override
                public void onSearchTextChange(String edit) {
                    LogUtil.d(TAG, "on edit change");
                    // With the search text emptied and the fragment not in search mode, the bar
                    // comes back only while multi-select is on. Otherwise query("") stores an
                    // empty keyword without reloading (the adapter reloads only for non-empty
                    // text), and dealWithSearch(-1) resets the fragment's search state.
                    if(BackwardSupportUtil.isNullOrNil(edit)) {
                        if(!mActivity.isEnterSearchMode()) {
                            if(mChattingMoreMode) {
                                mActivity.exitSearch();
                                mChattingFooterMoreBtnBar.setVisibility(View.VISIBLE);
                                int count = mListAdapter.getSelectCount();
                                mChattingFooterMoreBtnBar.canDisableBar(count);
                            } else {
                            	mActivity.exitSearch();
                                mChattingFooterMoreBtnBar.setVisibility(View.GONE);
                            }
                            return;
                        }
                        if (mActivity.mSearchAdapter != null)
                            mActivity.mSearchAdapter.query("");
                        mActivity.dealWithSearch(-1);
                        return;
                    }
                    LogUtil.v(TAG, "enter search mode");
                    // Non-empty text hides the bar and runs a new keyword query on the fragment's
                    // search adapter.
                    mChattingFooterMoreBtnBar.setVisibility(View.GONE);
                    if(mActivity != null) {
                    	mActivity.enterSearch();
                    }
                    mActivity.mSearchAdapter.query(edit);
                }

                @Override
                public void onSearchClear() {
                    // Clearing the field takes the same path as typing an empty string.
                    onSearchTextChange("");

                }

                @Override
                public boolean startSearch(String edit) {
                    return false;
                }
            };
        }

        mChattingFooterMoreBtnBar.setViewOnClickListener(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each bar button first checks the selection, so a press with nothing selected
                // only logs.
                if(mListAdapter.getSelectCount() == 0) {
                    LogUtil.e(TAG, "ignore click forward btn, selected items count is 0");
                    return;
                }

                if(mPresenter != null) {
                    // Forward opens a two-item action menu: item id 1 forwards each message on its
                    // own, and id 2 forwards them combined.
                    RXContentMenuHelper rxContentMenuHelper = new RXContentMenuHelper(mActivity.getActivity());
                    rxContentMenuHelper.setOnCreateActionMenuListener(new ActionMenu.OnCreateActionMenuListener() {
                        @Override
                        public void OnCreateActionMenu(ActionMenu menu) {
                            menu.add(1, R.string.ytx_str_one_by_one_forward);
                            menu.add(2, R.string.ytx_str_combine_forward);
                        }
                    });

                    rxContentMenuHelper.setOnActionMenuItemSelectedListener(new ActionMenu.OnActionMenuItemSelectedListener() {
                        @Override
                        public void OnActionMenuSelected(MenuItem item, int position) {
                            // The last argument is true only for item id 2, which picks the
                            // combined forward.
                            mPresenter.forwardMultiMessage(mActivity.getActivity(), mActivity.getUsername().toString(), getSelect(), item.getItemId() == 2);
                        }
                    });
                    rxContentMenuHelper.show();
                }
            }
        });

        mChattingFooterMoreBtnBar.setViewOnClickListener(1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListAdapter.getSelectCount() == 0) {
                    LogUtil.e(TAG, "ignore click favorite btn, selected items count is 0");
                    return;
                }

                if(mPresenter != null) {
                    mPresenter.favoriteMessageList(mActivity.getActivity(), mActivity.getUsername().toString(), getSelect());
                }

            }
        });

        mChattingFooterMoreBtnBar.setViewOnClickListener(2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListAdapter.getSelectCount() == 0) {
                    LogUtil.e(TAG, "ignore click del btn, selected items count is 0");
                    return;
                }

                // Delete asks for confirmation first. Only the positive button removes the
                // selected messages from the database and then leaves multi-select.
                RXAlertDialog dialog = RXDialogMgr.showDialog(mActivity.getActivity(), null, mActivity.getString(R.string.app_delete_tips), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        DBECMessageTools.getInstance().delete(getSelect());
                        exitChattingMoreMode();
                    }
                }, null);
                if(dialog != null) {
                    dialog.show();
                }
            }
        });

        // Select taps in the list arrive here with the message id stored as a Long in the view's
        // tag. When handleSelect returns true, search is closed and the bar is refreshed with the
        // new selection count.
        mListAdapter.mSelectClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean check = mListAdapter.handleSelect((Long) v.getTag());
                if(check) {
                    int select = mListAdapter.mSelect.size();
                    mActivity.exitSearchMode();
                    mSearchViewHelper.doCollapseActionView();
                    mChattingFooterMoreBtnBar.setVisibility(View.VISIBLE);
                    mChattingFooterMoreBtnBar.canDisableBar(select);
                }

            }
        };
    }

    /**
     * Loads each selected id from the database and drops ids with no stored message. The list is
     * sorted by id, ascending, so actions get messages in that order and not in the order they
     * were tapped. For example, a selection of {42, 7, 19} gives [7, 19, 42].
     */
    private List<RXMessage> getSelect() {
        List<RXMessage> collection = new ArrayList<>();
        for(long id : mListAdapter.mSelect) {
            LogUtil.d(TAG, "select msg id " + id);
            RXMessage msg = DBECMessageTools.getInstance().getMessage(id);
            if(msg != null)
                collection.add(msg);
        }
        Collections.sort(collection, new Comparator<RXMessage>() {
            @Override
            public int compare(RXMessage o1, RXMessage o2) {
                return o1.getId().compareTo(o2.getId());
            }
        });
        return collection;
    }

    /**
     * 开始多选模式
     * @param message 选中的消息
     */
    public void startMoreModel(RXMessage message) {
        // The steps run in this order: swap the normal footer out, slide the bar in, set the flag,
        // close search and the keyboard, and refresh the action menu. The adapter then enters
        // choice mode, and its old selection is cleared before the long-pressed message is
        // selected, so the count passed to the bar starts from that one message.
        mActivity.switchFooter(false);
        mChattingFooterMoreBtnBar.startAnimation(mChattingFooterMoreAnimation);
        mChattingFooterMoreBtnBar.setVisibility(View.VISIBLE);
        mChattingMoreMode = true;

        mActivity.exitSearchMode();
        mActivity.hideSoftKeyboard();

        mActivity.triggerActionMenu();
        mListAdapter.setChoiceModel();
        mListAdapter.clearSelect();
        mListAdapter.handleSelect(message.getId());
        int select = mListAdapter.getSelectCount();
        mChattingFooterMoreBtnBar.canDisableBar(select);
    }

    public void performSearchModeClick(RXMessage message) {
        // Toggles the selection of a message picked from search results; a null message is logged
        // and ignored.
        if(message == null)  {
            LogUtil.e(TAG, "perform search mode click msg item fail, msg is null");
            return;
        }
        boolean check = mListAdapter.handleSelect(message.getId());
        // The bar is refreshed and search collapsed only when handleSelect returns true.
        if(check) {
            int select = mListAdapter.getSelectCount();
            mChattingFooterMoreBtnBar.canDisableBar(select);
            mChattingFooterMoreBtnBar.setVisibility(View.VISIBLE);
            mSearchViewHelper.doCollapseActionView();
        }
    }

    /**
     * 退出多选模式
     */
    public void exitChattingMoreMode() {
        // Hides the bar and restores the normal footer and list clicks. The adapter's selection
        // set is not cleared here; startMoreModel clears it the next time the mode starts.
        mChattingFooterMoreBtnBar.setVisibility(View.GONE);
        mChattingMoreMode = false;
        mActivity.switchFooter(true);
        mListAdapter.enableClickListener();
        mActivity.exitSearchMode();
        mActivity.triggerActionMenu();
        mActivity.hideSoftKeyboard();
    }

    public void setPresenter(ChattingPresenter presenter) {
        this.mPresenter = presenter;
    }

    public void setSearchMode(boolean search) {
        this.mSearch = search;
    }

    public boolean isChattingMoreMode() {
        return mChattingMoreMode;
    }

    public final void quitSearch() {
        // The search helper is created in the constructor's else branch, so it is null-checked
        // before being collapsed.
        if(mSearchViewHelper != null) {
            mSearchViewHelper.doCollapseActionView();
        }
    }


}
