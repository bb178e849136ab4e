package immore;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.im.ui.transmit.ForwardHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.com.galnevan.ydpt.home.MPApplication;
import cn.com.galnevan.ydpt.home.R;
import cn.com.galnevan.ydpt.home.action.im.ForwardMessageAction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Forwarding a message opens the host's forward picker (contacts, the file
 * transfer assistant and my groups); picking a group sends the message into it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class ForwardTest {

    private static final String LISI = "zsy1002";

    private android.app.Activity home;

    @org.junit.After
    public void close() {
        ImMoreSupport.closeAll();
    }

    @Before
    public void login() throws Exception {
        home = ImMoreSupport.startHomeAndLogin();
    }

    private static View row(RecyclerView rv, int position) {
        RecyclerView.ViewHolder vh = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(position));
        rv.getAdapter().bindViewHolder(vh, position);
        return vh.itemView;
    }

    @Test
    public void forwardToAGroupSendsTheMessageThere() throws Exception {
        String groupId = ImMoreSupport.groupWith(LISI, "Travel desk", "zsy1001");
        String msgId = ImMoreSupport.sendText(LISI, "zsy1001", "flight CA1234 at 9:40", null);
        ImMoreSupport.waitFor(() -> DBECMessageTools.getInstance().getECMessage(msgId) != null
                && DBECGroupTools.getInstance().getECGroup(groupId) != null);
        RXMessage message = DBECMessageTools.getInstance().getECMessage(msgId);

        ForwardHelper.getInstance().startForwardSingleMessage(home, message);
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(ForwardMessageAction.class.getName(), pick.getComponent().getClassName());
        ForwardMessageAction picker = ImMoreSupport.open(ForwardMessageAction.class, pick);
        RecyclerView rv = picker.findViewById(R.id.rv_custom_service_list);
        ImMoreSupport.waitFor(() -> rv.getAdapter().getItemCount() >= 3);
        int groupRow = -1;
        for (int i = 2; i < rv.getAdapter().getItemCount(); i++) {
            if ("Travel desk".contentEquals(((TextView) row(rv, i).findViewById(R.id.tv_org_name)).getText())) groupRow = i;
        }
        assertTrue(groupRow >= 2);
        row(rv, groupRow).findViewById(R.id.rl_org_item).performClick();
        assertEquals("完成(1)", String.valueOf(picker.getTitleBar().getRightTextView().getText()));
        picker.getTitleBar().getRightTextView().performClick();

        // Li Si, in the group, receives the forwarded text (he sent the original only to me).
        ImMoreSupport.waitFor(() -> ImMoreSupport.relay("poll", new JSONObject().put("account", LISI)
                .put("after", 0).put("wait", false)).toString().contains("flight CA1234"));
    }
}
