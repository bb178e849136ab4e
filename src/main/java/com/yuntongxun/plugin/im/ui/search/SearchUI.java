/*
 * Runs a live search over contacts, groups and chat history as the user types, and shows the hits
 * in one list. Each text change calls doSearch, which stores the text in keyword and asks
 * SearchManager for results. The results are handed to SearchResultAdapter, whose click callbacks
 * open a chat, a chat-history view or a wider search screen. Those screens receive the current
 * keyword, so they always see the latest text. When the launching intent marks IM as not
 * registered, no search is made, and the no-result message is shown for any non-empty text.
 */
package com.yuntongxun.plugin.im.ui.search;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yuntongxun.plugin.common.common.bar.StatusBarCompat;
import com.yuntongxun.plugin.common.common.utils.LanguageSettingUtil;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.ui.AbsRongXinActivity;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginManager;
import com.yuntongxun.plugin.im.proxy.custom.ConversationUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SearchUI extends AbsRongXinActivity {

    public static final int DURATION = 300;

    private static final AccelerateDecelerateInterpolator DEFAULT_INTERPOLATOR = new AccelerateDecelerateInterpolator();

    private int translationY;

    private View searchLayout;

    private EditText searchEt;
    private View clearBtn;
    private View cancelBtn;
    private View divideLineView;
    private View bottomLayout;
    private TextView mEmptyView;
    private RecyclerView recyclerView;
    private SearchResultAdapter mAdapter;

    /**
     * Read from the "FROM" extra, with 2 as the default. Contact clicks act only when it is 1.
     */
    private int type = 2;

    private Rect mRect;
    private boolean mCanLoadMore;

    private long lastClickTime = 0;
    /**
     * Read from the "isIMRegister" extra, with true as the default. When false, doSearch shows the
     * no-result message without querying SearchManager.
     */
    private boolean isIMRegister;
    /**
     * The text most recently passed to doSearch, including empty text. The chat-history and "more"
     * screens receive it as their "keyword" extra.
     */
    private String keyword;
    /**
     * These three lists start empty and are replaced by whatever the search callback delivers,
     * which may be null.
     */
    private List<SearchResultEntry> contactEntryList = new ArrayList<>();
    private List<SearchResultEntry> groupEntryList = new ArrayList<>();
    private List<SearchResultEntry> chatHistoryEntryList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_ui);

        // Both extras are read before initView, because the click callbacks and doSearch branch on
        // them.
        type = getIntent().getIntExtra("FROM", 2);
        isIMRegister = getIntent().getBooleanExtra("isIMRegister", true);
        initView();
    }

    private void initView() {

        searchLayout = findViewById(R.id.search_layout);

        clearBtn = findViewById(R.id.clear_btn);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher below, which hides this button and runs
                // doSearch(""). That empties the adapter and hides the no-result message.
                searchEt.setText("");
            }
        });

        searchEt = (EditText) findViewById(R.id.input_search_et);

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while there is text to clear.
                if (TextUtils.isEmpty(s)) {
                    clearBtn.setVisibility(View.GONE);
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                }

                // Each edit, including deletions, starts a new search with the whole current text
                // rather than just the change.
                doSearch(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cancelBtn = findViewById(R.id.exit_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        divideLineView = findViewById(R.id.divider_line);
        bottomLayout = findViewById(R.id.bottom_layout);
        mEmptyView = (TextView) findViewById(R.id.ytx_empty_tv);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        mAdapter = new SearchResultAdapter(this);
        mAdapter.setCallBack(new SearchResultAdapter.CallBack() {
            @Override
            public void onContact(SearchResultEntry entry) {
                if (type == 1) {
                    // The PUSH pseudo-contact opens a reminder screen, named by class name in the
                    // host app, with CLEAR_TOP. Every other contact id opens a one-to-one chat.
                    if (ConversationUser.PUSH.getId().equals(entry.getId())) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(SearchUI.this, "cn.com.galnevan.ydpt.home.action.im.MessageReminderAction"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {

                        IMPluginManager.getManager().startSingChat(SearchUI.this, entry.getId());
                    }

                }
            }

            @Override
            public void onGroup(SearchResultEntry entry) {
                    // Group hits also open through startSingChat, passing the group's id, and this
                    // does not depend on type.
                    IMPluginManager.getManager().startSingChat(SearchUI.this, entry.getId());

            }

            @Override
            public void onChatHistory(SearchResultEntry entry) {
                // A session with one matching message jumps straight to that message by its msgId.
                // With several matches, a list of them opens for the session and keyword. A count
                // of 0 or less does nothing.
                if (entry.getCount() == 1) {
                    SearchManager.locateChatHistory(SearchUI.this, entry.getId(), entry.getName(), entry.getMsgId());
                } else if (entry.getCount() > 1) {
                    Intent intent = new Intent(SearchUI.this, ChatHistorySearchResultActivity.class);
                    intent.putExtra("sessionId", entry.getId());
                    intent.putExtra("keyword", keyword);
                    startActivity(intent);
                }
            }

            @Override
            public void onMore(SearchResultEntry.Type type) {
                // The result category and the keyword go to FurtherSearchUI, which shows the full
                // list for that one category.
                Intent intent = new Intent(SearchUI.this, FurtherSearchUI.class);
                intent.putExtra("type", type);
                intent.putExtra("keyword", keyword);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any drag or fling hides the keyboard and drops focus from the field, so the
                // results are not covered while scrolling. Returning to idle does nothing.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    hideSoftKeyboard();
                    searchEt.clearFocus();
                }
            }
        });

    }

    /**
     * Called from the text watcher on each change. It updates keyword first, so the click
     * callbacks always forward the latest text.
     */
    private void doSearch(String key) {
        LogUtil.d("SearchUI", "doSearch...  " + key);
        keyword = key;
        // With empty text the adapter gets null lists, which clears the results, and the empty
        // message is hidden instead of shown.
        if (TextUtils.isEmpty(key)) {
            mAdapter.notifyDataChanged(key, null, null, null);
            mEmptyView.setVisibility(View.GONE);
            return;
        }

        // The list is hidden and the message is shown, but the adapter keeps whatever it held
        // before.
        if (!isIMRegister) {
            recyclerView.setVisibility(View.GONE);

            String start = getString(R.string.ytx_no_result_start);
            String end = getString(R.string.ytx_no_result_end);
            SpannableString spannableString = new SpannableString(start + key + end);
            // Only the typed key is coloured. For example, with a start text of length 5 and the
            // key "abc", the span covers indices 5 to 8.
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ytx_color)),
                    start.length(),
                    (start + key).length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mEmptyView.setText(spannableString);
            mEmptyView.setVisibility(View.VISIBLE);

            return;
        }

        // The listener updates the views directly, and it captures key, so the highlighted message
        // names the text this search was made for.
        SearchManager.search(key, new SearchManager.OnSearchListener() {
            @Override
            public void onSearchComplete(List<SearchResultEntry> contactEntries, List<SearchResultEntry> groupEntries, List<SearchResultEntry> chatHistoryEntries) {

                LogUtil.d("SearchUI"
                        ,"onSearchComplete...  "
                        + "contactList=" + contactEntries
                        + ", groupList=" + groupEntries
                        + ", chatHistoryList=" + chatHistoryEntries.size());
                // The stored lists are replaced, not merged, so each search's results stand alone.
                contactEntryList = contactEntries;
                groupEntryList = groupEntries;
                chatHistoryEntryList = chatHistoryEntries;


                // Any contact, group or chat-history hit shows the list. With no hits at all, the
                // list is hidden and the no-result message is shown.
                if ((contactEntryList != null && contactEntryList.size() > 0) || (groupEntryList != null && groupEntryList.size() > 0) || (chatHistoryEntryList != null && chatHistoryEntryList.size() > 0)) {
                    recyclerView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);

                    String start = getString(R.string.ytx_no_result_start);
                    String end = getString(R.string.ytx_no_result_end);
                    SpannableString spannableString = new SpannableString(start + key + end);
                    spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ytx_color)),
                            start.length(),
                            (start + key).length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mEmptyView.setText(spannableString);
                    mEmptyView.setVisibility(View.VISIBLE);
                }

                // The adapter is refreshed in both branches, so an empty search still clears old
                // results from the list.
                mAdapter.notifyDataChanged(key, contactEntryList, groupEntryList, chatHistoryEntryList);
            }
        });
    }

    @SuppressLint("NewApi")
    private void runEnterAnim() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchLayout.getLayoutParams();
        params.setMargins(0, translationY, 0, 0);
        searchLayout.setLayoutParams(params);
        searchLayout.animate()
                .setInterpolator(SearchUI.DEFAULT_INTERPOLATOR)
                .setDuration(SearchUI.DURATION)
                .translationX(0)
                .translationY(-translationY)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        StatusBarCompat.setStatusBarColor(SearchUI.this, getResources().getColor(R.color.ytx_search_bar_color));

                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchLayout.getLayoutParams();
                        params.setMargins(0, translationY, 0, -translationY);
                        searchLayout.setLayoutParams(params);
                        divideLineView.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);

                        toggleSoftInput();
                    }
                })
                .start();
    }

    private void runExitAnim() {
        searchLayout.animate()
                .setInterpolator(DEFAULT_INTERPOLATOR)
                .setDuration(SearchUI.DURATION)
                .translationX(0)
                .translationY(0)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        hideSoftKeyboard();
                        finish();

                        overridePendingTransition(0,0);
                    }
                })
                .start();
    }

    private int getStatusBarHeight() {
        int result = -1;
        // 获取状态栏高度的资源id
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    private void toggleSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View view = this.getCurrentFocus();
            if (view != null && view.getWindowToken() != null) {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View view = this.getCurrentFocus();
            if (view != null && view.getWindowToken() != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Skips presses that arrive once finish has already begun.
        if (isFinishing()) {
            return;
        }

        // Finishes at most once per 1000 ms. For example, presses at t and t + 600 ms finish once,
        // and the second press is ignored. The cancel button goes through this same path.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if ((currentTime - lastClickTime) > (1000)) {
            finish();
            lastClickTime = currentTime;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so this screen uses the language chosen in LanguageSettingUtil.
        super.attachBaseContext(LanguageSettingUtil.attachBaseContext(newBase));
    }
}
