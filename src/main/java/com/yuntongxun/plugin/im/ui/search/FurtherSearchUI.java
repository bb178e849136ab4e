/*
 * Shows the full result list for one search category, starting from a result type and a keyword
 * passed as intent extras. The keyword goes into the search box. The box's text watcher reruns
 * SearchManager.search for that type on every change. The callback either shows the results in the
 * RecyclerView, or hides the list and shows a no-result message with the keyword coloured. Tapping
 * a result opens a chat, jumps to a single matching message, or opens the per-session match list
 * using the keyword most recently kept in the field.
 */
package com.yuntongxun.plugin.im.ui.search;

import android.content.Intent;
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
import android.widget.EditText;
import android.widget.TextView;

import com.yuntongxun.plugin.common.presentercore.presenter.BasePresenter;
import com.yuntongxun.plugin.common.ui.SuperPresenterActivity;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginManager;

import java.util.List;

public class FurtherSearchUI extends SuperPresenterActivity {
    private EditText searchEt;
    private View exitBtn;
    private View cancelBtn;
    private View clearBtn;
    private View bottomLayout;
    private View divideLineView;
    private RecyclerView recyclerView;
    private TextView mEmptyView;

    private SearchResultAdapter mAdapter;

    /**
     * Fixed for the life of the screen; it picks the single category that SearchManager queries.
     */
    private SearchResultEntry.Type searchType;
    /**
     * Starts as the intent extra, then doSearch overwrites it with each typed text, so the
     * chat-history list screen receives the current box text rather than the first keyword.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "type" extra must hold a SearchResultEntry.Type; a missing extra yields null, and
        // the screen then closes below.
        searchType = (SearchResultEntry.Type) getIntent().getSerializableExtra("type");
        keyword = getIntent().getStringExtra("keyword");
        // Without a type and a non-empty keyword there is nothing to search, so the activity ends
        // before any view is bound; the return keeps initView from running afterwards.
        if (null == searchType || TextUtils.isEmpty(keyword)) {
            finish();
            return;
        }
        initView();
    }

    private void initView() {
        exitBtn = findViewById(R.id.exit_btn);
        exitBtn.setVisibility(View.VISIBLE);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        clearBtn = findViewById(R.id.clear_btn);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // The clear button shows only while the box has text; clearing the box triggers
                // this again with empty text, which hides the button.
                clearBtn.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                // Every change starts a new search, including deletions down to an empty box.
                doSearch(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        cancelBtn = findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        divideLineView = findViewById(R.id.divider_line);
        divideLineView.setVisibility(View.VISIBLE);
        bottomLayout = findViewById(R.id.bottom_layout);
        bottomLayout.setVisibility(View.VISIBLE);

        mEmptyView = (TextView) findViewById(R.id.ytx_empty_tv);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new SearchResultAdapter(this);
        mAdapter.setCallBack(new SearchResultAdapter.CallBack() {
            @Override
            public void onContact(SearchResultEntry entry) {
                IMPluginManager.getManager().startSingChat(FurtherSearchUI.this, entry.getId());
            }

            @Override
            public void onGroup(SearchResultEntry entry) {
                IMPluginManager.getManager().startSingChat(FurtherSearchUI.this, entry.getId());
            }

            @Override
            public void onChatHistory(SearchResultEntry entry) {
                // A single match carries its message id from SearchManager, so the chat opens at
                // that message; several matches open the session's match list with the current
                // keyword; a count of zero does nothing.
                if (entry.getCount() == 1) {
                    SearchManager.locateChatHistory(FurtherSearchUI.this, entry.getId(), entry.getName(), entry.getMsgId());
                } else if (entry.getCount() > 1) {
                    Intent intent = new Intent(FurtherSearchUI.this, ChatHistorySearchResultActivity.class);
                    intent.putExtra("sessionId", entry.getId());
                    intent.putExtra("keyword", keyword);
                    startActivity(intent);
                }
            }

            @Override
            public void onMore(SearchResultEntry.Type type) {

            }
        });
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any state other than idle, meaning dragging or settling, hides the keyboard and
                // takes focus away from the search box.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    hideSoftKeyboard();
                    searchEt.clearFocus();
                }
            }
        });

        // Set last, after the adapter and empty view exist: setText fires the text watcher, which
        // calls doSearch and uses mAdapter and mEmptyView, so doing this earlier would hit null
        // fields.
        searchEt.setText(keyword);
        // Puts the cursor after the last character of the preset keyword.
        searchEt.setSelection(keyword.length());
    }

    /**
     * The parameter shadows the field; inside the callback, keyword is this final parameter, the
     * text that started this particular search.
     */
    private void doSearch(final String keyword) {
        this.keyword = keyword;
        // Empty text skips the database, hands the adapter the empty keyword with null lists, and
        // hides the no-result message.
        if (TextUtils.isEmpty(keyword)) {
            mAdapter.notifyDataChanged(keyword, null, null, null);
            mEmptyView.setVisibility(View.GONE);
            return;
        }
        // SearchManager runs the query on the calling thread and posts the result through the
        // main-thread scheduler, so the callback can update views.
        SearchManager.search(keyword, searchType, new SearchManager.OnFurtherSearchListener() {
            @Override
            public void onSearchComplete(List<SearchResultEntry> results, SearchResultEntry.Type type) {
                // Null and empty lists both count as no result.
                if (results != null && results.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    String noResultStart = getString(R.string.ytx_no_result_start);
                    String noResultEnd = getString(R.string.ytx_no_result_end);
                    // The keyword sits between the two resource strings and only it is coloured:
                    // with a start string of 6 characters and keyword "abc", start is 6 and end is
                    // 9.
                    SpannableString sp = new SpannableString(noResultStart + keyword + noResultEnd);
                    int start = noResultStart.length();
                    int end = start + keyword.length();
                    sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ytx_color)),
                            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mEmptyView.setText(sp);
                    mEmptyView.setVisibility(View.VISIBLE);
                }
                // The adapter receives the list on both branches, even when it is empty or null,
                // together with the type echoed back by SearchManager.
                mAdapter.notifyDataChanged(keyword, results, type);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_ui;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public boolean hasActionBar() {
        return false;
    }
}
