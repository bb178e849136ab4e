/*
 * Lets the user pick one group member, or the "任何人" entry, and returns the choice to the caller
 * through setResult. The list comes from the "group_members" intent extra, which is shown as is.
 * If that extra is absent, the list comes from the listener held by RPGroupMemberUtil, which
 * answers through setGroupMember or groupMemberError on this activity. Fetched members get a "$"
 * placeholder row at index 0 and an A–Z or "#" index letter each, then are sorted and handed to
 * GroupMemberAdapter, whose sections drive the sticky headers and the side bar jumps. While no
 * list can be shown, a header row and a retry view stand in for it.
 */
package com.ralnebex.redpacketui.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.RPUserBean;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.adapter.GroupMemberAdapter;
import com.ralnebex.redpacketui.helper.CharacterParser;
import com.ralnebex.redpacketui.helper.HeadersDecoration;
import com.ralnebex.redpacketui.callback.GroupMemberCallback;
import com.ralnebex.redpacketui.netstatus.NetUtils;
import com.ralnebex.redpacketui.recyclerview.widget.LinearLayoutManager;
import com.ralnebex.redpacketui.recyclerview.widget.RecyclerView;
import com.ralnebex.redpacketui.ui.base.RPBaseActivity;
import com.ralnebex.redpacketui.utils.RPGroupMemberUtil;
import com.ralnebex.redpacketui.widget.RPSideBar;
import com.ralnebex.redpacketui.widget.RPTitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 群成员列表
 */
public class RPGroupMemberActivity extends RPBaseActivity implements View.OnClickListener, GroupMemberAdapter.OnMemberClickListener, GroupMemberCallback {

    /**
     * Members passed in by the caller. Null means they must be fetched, and that decides which
     * branch loadMembers takes.
     */
    private ArrayList<RPUserBean> members;
    private RecyclerView recyclerView;
    private GroupMemberAdapter adapter;
    private CharacterParser characterParser;
    private RelativeLayout headLayout;
    private FrameLayout memberLayout;
    /**
     * Group whose members are fetched. readIntent overwrites the empty default with the intent
     * extra, which may itself be null.
     */
    private String groupId = "";
    private ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void readIntent(Bundle savedInstanceState) {
        members = getIntent().getParcelableArrayListExtra("group_members");
        groupId = getIntent().getStringExtra("group_id");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_activity_group_member;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        headLayout = (RelativeLayout) findViewById(R.id.layout_group_member_head);
        memberLayout = (FrameLayout) findViewById(R.id.layout_group_member);
        progressBar = (ProgressBar) findViewById(R.id.group_progressBar);
        characterParser = CharacterParser.getInstance();
        //右侧索引
        RPSideBar sideBar = (RPSideBar) findViewById(R.id.contact_sidebar);
        TextView dialogTextView = (TextView) findViewById(R.id.contact_dialog);
        recyclerView = (RecyclerView) findViewById(R.id.contact_member);
        sideBar.setTextView(dialogTextView);
        headLayout.setOnClickListener(this);
        RPTitleBar titleBar = (RPTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (TextUtils.isEmpty(RPPreferenceManager.getInstance().getOwnerName())) {
            titleBar.setSubTitleVisibility(View.GONE);
        } else {
            titleBar.setSubTitle(String.format(getString(R.string.subtitle_content), RPPreferenceManager.getInstance().getOwnerName()));
        }
        // Touching a letter scrolls to the first member of that section. getPositionForSection
        // yields -1 when no member carries the letter, and the list then stays where it is.
        sideBar.setOnTouchingLetterChangedListener(new RPSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    recyclerView.scrollToPosition(position);
                }
            }
        });

        // The adapter must exist before loadMembers runs, because that method may call setMembers
        // on it straight away.
        adapter = new GroupMemberAdapter(context);
        adapter.setOnMemberClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // The observer invalidates the decoration's headers on every full data change, so the
        // section headers match the new list instead of stale ones.
        final HeadersDecoration headersDecor = new HeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecor);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecor.invalidateHeaders();
            }
        });
        loadMembers();
    }

    /**
     * A list from the intent is shown directly, unsorted and without the placeholder row.
     * Otherwise an asynchronous fetch starts with this activity as the callback. With no network,
     * only a toast and the retry view appear.
     */
    private void loadMembers() {
        if (members == null) {
            if (NetUtils.isNetworkAvailable(this)) {
                showProgress();
                RPGroupMemberUtil.getInstance().getGroupMemberListener().getGroupMember(groupId, this);
            } else {
                showToastMsg(getString(R.string.error_not_net_connect));
                showRetry();
            }
        } else {
            adapter.setMembers(members);
        }
    }

    /**
     * Replaces the list with the header row and an error view. Its retry click repeats the fetch
     * only when a network is available; otherwise only the toast shows and the screen stays as it
     * is.
     */
    private void showRetry() {
        hideLoading();
        hideProgress();
        memberLayout.setVisibility(View.GONE);
        headLayout.setVisibility(View.VISIBLE);
        toggleShowError(true, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetUtils.isNetworkAvailable(RPGroupMemberActivity.this)) {
                    showProgress();
                    RPGroupMemberUtil.getInstance().getGroupMemberListener().getGroupMember(groupId, RPGroupMemberActivity.this);
                } else {
                    showToastMsg(getString(R.string.error_not_net_connect));
                }
            }
        });
    }

    /**
     * Visibility changes only when the bar is in the opposite state, so an INVISIBLE bar is left
     * untouched by both this method and showProgress.
     */
    private void hideProgress() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showProgress() {
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean needsNetStatus() {
        return false;
    }

    @Override
    protected void onNetStatus(NetUtils.NetType netStatus) {

    }

    @Override
    protected void afterInit() {

    }

    @Override
    protected View getTargetView() {
        return findViewById(R.id.target_layout);
    }

    /**
     * Returns the tapped member plus the adapter's full list under the same "group_members" key
     * that readIntent reads, so an intent carrying this list back in skips the network fetch. The
     * launching intent is reused as result data, so its other extras, such as "group_id", go back
     * too.
     */
    @Override
    public void onMemberClick(RPUserBean user, int position) {
        Intent data = getIntent();
        data.putExtra("group_member", user);
        data.putParcelableArrayListExtra("group_members", adapter.getMembers());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void groupMemberError(String code, String message) {
        showRetry();
    }

    /**
     * Callback for a successful fetch. The list is made visible first, but a null or empty result
     * switches straight back to the retry view instead.
     */
    @Override
    public void setGroupMember(List<RPUserBean> members) {
        memberLayout.setVisibility(View.VISIBLE);
        headLayout.setVisibility(View.GONE);
        hideLoading();
        hideProgress();
        if (members == null || members.size() == 0) {
            showRetry();
            return;
        }
        prepareMembers(members);
    }

    /**
     * Inserts the placeholder row at index 0, so the letter loop starts at 1 and leaves its "$"
     * alone. Every other member gets the upper-cased first pinyin letter of its nickname when that
     * letter is A–Z, else "#". For example, a pinyin starting with "z" gives "Z" and one starting
     * with a digit gives "#". The list passed in is changed in place, then sorted with an
     * RPUserBean acting as comparator and given to the adapter.
     */
    private void prepareMembers(List<RPUserBean> members) {
        if (members != null && members.size() >= 1) {
            RPUserBean user = new RPUserBean();
            user.userNickname = "任何人";
            user.sortLetters = "$";
            user.userId = "-1";
            user.userAvatar = "none";
            user.sortLetters = "$";
            members.add(0, user);
            for (int i = 1; i < members.size(); i++) {
                String pinyin = characterParser.getPinyin(members.get(i).userNickname);
                String sortString = pinyin.substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]")) {
                    members.get(i).sortLetters = sortString.toUpperCase();
                } else {
                    members.get(i).sortLetters = "#";
                }
            }

        }
        Collections.sort(members, new RPUserBean());
        adapter.setMembers(members);
    }

    /**
     * The header row returns only the placeholder entry with user id "-1" and an explicitly null
     * list, then closes the screen.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_group_member_head) {
            RPUserBean user = new RPUserBean();
            user.userNickname = "任何人";
            user.sortLetters = "$";
            user.userId = "-1";
            user.userAvatar = "none";
            Intent data = getIntent();
            data.putExtra("group_member", user);
            data.putParcelableArrayListExtra("group_members", null);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
