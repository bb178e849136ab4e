/*
 * Shows the messages of one conversation whose text matches a keyword, starting from the
 * "sessionId" and "keyword" intent extras. initView wires the search box so that every text change
 * runs doSearch, which hands the session and keyword to the adapter. The adapter reports back
 * through onSearchEnd, which switches between the result list and a "no result" message with the
 * keyword coloured. Tapping a result calls SearchManager.locateChatHistory with the session id,
 * session name and message id. initView must run before init, because init writes the title into a
 * view that initView looks up.
 */
package com.yuntongxun.plugin.im.ui.search;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yuntongxun.plugin.common.presentercore.presenter.BasePresenter;
import com.yuntongxun.plugin.common.ui.SuperPresenterActivity;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroup;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.im.R;

public class ChatHistorySearchResultActivity extends SuperPresenterActivity {

    private View clearBtn;
    private EditText searchEt;
    private TextView conversationNameTv;
    private View exitBtn;
    private TextView mEmptyView;
    private RecyclerView recyclerView;
    private ChatHistorySearchResultAdapter mAdapter;
    /**
     * Current search text: it starts as the intent extra and is overwritten by doSearch on every
     * edit, so onSearchEnd always reads the latest text.
     */
    private String keyword;
    private String sessionId;
    /**
     * Display name for the title and for opening a result; init sets it only for group sessions
     * and the "~ytxfa" session.
     */
    private String sessionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.sessionId = getIntent().getStringExtra("sessionId");
        this.keyword = getIntent().getStringExtra("keyword");
        // Both extras are required; if either is missing the activity closes before any view is
        // bound, so initView and init never run.
        if (TextUtils.isEmpty(this.sessionId) || TextUtils.isEmpty(this.keyword)) {
            finish();
            return;
        }
        initView();
        init();
    }

    private void initView() {
        exitBtn = findViewById(R.id.exit_btn);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatHistorySearchResultActivity.this.finish();
            }
        });
        clearBtn = findViewById(R.id.clear_btn);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which hides this button and runs doSearch
                // with an empty keyword.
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
                clearBtn.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                // Searches on every keystroke; each call replaces the adapter's cursor and ends in
                // onSearchEnd.
                doSearch(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        conversationNameTv = (TextView) findViewById(R.id.conversation_name_tv);
        mEmptyView = (TextView) findViewById(R.id.ytx_empty_tv);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        //设置布局管理器
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new ChatHistorySearchResultAdapter(this);
        mAdapter.setCallBack(new ChatHistorySearchResultAdapter.CallBack() {
            @Override
            public void onChatHistory(RXMessage rxImMessage) {
                SearchManager.locateChatHistory(ChatHistorySearchResultActivity.this,
                        ChatHistorySearchResultActivity.this.sessionId,
                        ChatHistorySearchResultActivity.this.sessionName,
                        rxImMessage.getMsgId());
            }

            @Override
            public void onSearchEnd(boolean bEmpty) {
                // An empty keyword means the adapter ran no query, so the empty message is hidden
                // instead of reporting no result for blank input.
                if (TextUtils.isEmpty(keyword)) {
                    mEmptyView.setVisibility(View.GONE);
                    return;
                }

                if (bEmpty) {
                    recyclerView.setVisibility(View.GONE);
                    String searchStart = getString(R.string.ytx_no_result_start);
                    String searchEnd = getString(R.string.ytx_no_result_end);

                    // Only the keyword is coloured: with a start string of length 3 and keyword
                    // "abc", the span runs from index 3 to 6.
                    SpannableString spannable = new SpannableString(searchStart + keyword + searchEnd);
                    spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ytx_color))
                            , searchStart.length(), (searchStart + keyword).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    mEmptyView.setVisibility(View.VISIBLE);
                    mEmptyView.setText(spannable);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
        // Must come after setCallBack and setAdapter: this setText fires the TextWatcher, which
        // runs the first search and needs the adapter and its callback in place.
        searchEt.setText(keyword);
    }

    private void init() {

        // Group ids start with a lowercase "g"; the name comes from the local group table and
        // falls back to the id when the group is not stored.
        if (sessionId.startsWith("g")) {
            RXGroup group = DBECGroupTools.getInstance().getECGroup(sessionId);
            sessionName = group == null ? sessionId : group.getName();
        } else if ("~ytxfa".equals(sessionId)) {
            sessionName = getString(R.string.transfer_file_name);
        }
        conversationNameTv.setText(sessionName);
    }

    private void doSearch(String keyword) {
        this.keyword = keyword;
        // The adapter queries synchronously and calls onSearchEnd before this returns.
        mAdapter.notifyDataChanged(sessionId, keyword);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat_record_search_result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mAdapter is still null when onCreate finished early because of missing extras, and
        // onDestroy runs in that case too.
        if (mAdapter != null) {
            mAdapter.onDestroy();
            mAdapter = null;
        }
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
