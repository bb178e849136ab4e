/*
 * Shows every message found for one contact or group, passed in through the intent, and opens the
 * matching chat when a row is tapped. onCreate reads the RECIPIENTS id into mobileNumber before
 * initView runs, because initView passes it to the adapter. The MSG_IDS extra holds a parcelable
 * list of ECMessage objects that the adapter shows as they arrive. The left button hides the soft
 * keyboard and closes the screen.
 */
package com.yuntongxun.plugin.im.ui.conversation;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.plugin.common.common.base.CCPPullToRefreshListView;
import com.yuntongxun.plugin.common.ui.AbsRongXinActivity;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;
import com.yuntongxun.plugin.im.ui.chatting.helper.IMChattingHelper;

import java.util.ArrayList;
import java.util.Locale;

public class SearchedMsgDetailListActivity extends AbsRongXinActivity implements View.OnClickListener , AdapterView.OnItemClickListener{

    static public final String RECIPIENTS = "recipients";
    static public final String MSG_IDS = "Msg_Ids";

    private ListView mListView;
    private CCPPullToRefreshListView mPullRefreshListView;
    private SearchedMsgDetailListAdapter mAdapter ;
    private String mobileNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_searched_listview);
        // This id goes to the adapter for avatars and is also used as the chat target when a
        // non-group row is tapped.
        mobileNumber = this.getIntent().getStringExtra(RECIPIENTS);
        initView();
    }

    private void initView() {
        // Removes any adapter from an earlier list before the view references are looked up again.
        if (mListView != null) {
            mListView.setAdapter(null);
        }
        mPullRefreshListView = (CCPPullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setListView(this, R.layout.local_contact, false);
        mListView = mPullRefreshListView.getRefreshableView();
        mListView.setDrawingCacheEnabled(false);
        mListView.setScrollingCacheEnabled(false);
        mListView.setOnItemClickListener(this);

        // The list arrives whole through the intent and is not reloaded or refreshed here.
        ArrayList<ECMessage> datas = this.getIntent().getParcelableArrayListExtra(MSG_IDS) ;
        mAdapter = new SearchedMsgDetailListAdapter(this,mobileNumber) ;
        mAdapter.setDatas(datas);
        mListView.setAdapter(mAdapter);
    }


    @Override
    public void onClick(View v) {
        // Only the left button is handled. The keyboard is hidden before finish so it does not
        // stay open after the screen closes.
        if (v.getId() == R.id.btn_left) {
            hideSoftKeyboard();
            finish();
        }
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ECMessage im = mAdapter.getItem(position) ;
        String rec = im.getTo() ;
        // A recipient id starting with "g" in any case opens a group chat with that id, titled by
        // the cached group name if there is one.
        if (rec.toLowerCase(Locale.getDefault()).startsWith("g")) {
            ECGroup group = DBECGroupTools.getInstance().getECGroup(rec);
            // the group may not be cached locally; fall back to its id as title
            IMChattingHelper.getInstance().startConversationActivity(this,
                    rec, group != null ? group.getName() : rec);
        } else {
            // Non-group rows open the chat with the contact passed in through the intent, not with
            // the tapped message's recipient, titled by that contact's resolved nickname.
            String nick_name = IMPluginHelper.initNickName(this, this.mobileNumber);
            IMChattingHelper.getInstance().startConversationActivity(this,
                    this.mobileNumber, nick_name);
        }

    }

}
