package immore;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.chatting.ChattingActivity;
import com.yuntongxun.plugin.im.ui.search.SearchUI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cn.com.galnevan.ydpt.home.MPApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The global search (SearchUI) finds groups by name and chats by their text
 * records, and a single record hit opens the chat at that message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class SearchTest {

    private static final String LISI = "zsy1005";

    @org.junit.After
    public void close() {
        ImMoreSupport.closeAll();
    }

    @Before
    public void login() throws Exception {
        ImMoreSupport.startHomeAndLogin();
    }

    /** The text of every row the search shows, in order. */
    private static List<String> rows(RecyclerView rv) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder vh = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(vh, i);
            TextView title = vh.itemView.findViewById(R.id.search_result_title_tv);
            TextView name = vh.itemView.findViewById(R.id.name_tv);
            TextView more = vh.itemView.findViewById(R.id.search_more_tv);
            out.add(String.valueOf(title != null ? title.getText() : name != null ? name.getText() : more != null ? more.getText() : ""));
        }
        return out;
    }

    @Test
    public void keywordFindsGroupAndChatRecordsAndOpensTheHit() throws Exception {
        String groupId = ImMoreSupport.groupWith(LISI, "Budget 2027", "zsy1001");
        String msgId = ImMoreSupport.sendText(LISI, "zsy1001", "the budget review is at 3pm", null);
        ImMoreSupport.sendText(LISI, groupId, "lunch menu", null);
        ImMoreSupport.waitFor(() -> DBECMessageTools.getInstance().getECMessage(msgId) != null
                && DBECGroupTools.getInstance().getECGroup(groupId) != null);

        SearchUI search = ImMoreSupport.open(SearchUI.class, null);
        ((EditText) search.findViewById(R.id.input_search_et)).setText("budget");
        RecyclerView rv = search.findViewById(R.id.recyclerView);
        ImMoreSupport.waitFor(() -> rv.getAdapter().getItemCount() > 0);
        List<String> rows = rows(rv);
        assertTrue(rows.toString(), rows.contains("群组") && rows.contains("聊天记录"));
        assertTrue(rows.toString(), rows.toString().contains("Budget 2027"));
        int hit = rows.indexOf("聊天记录") + 1;

        RecyclerView.ViewHolder vh = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(hit));
        rv.getAdapter().bindViewHolder(vh, hit);
        vh.itemView.performClick();
        Intent chat = shadowOf(search).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(LISI, chat.getStringExtra("recipients"));
        assertEquals(msgId, chat.getStringExtra("locate_msg_id"));
    }
}
