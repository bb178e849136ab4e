package immore;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yuntongxun.plugin.common.view.SettingItem;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXConversation;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXUserSetting;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXConversationTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXUserSettingTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.chatting.ChattingActivity;
import com.yuntongxun.plugin.im.ui.contact.SinglePersonInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.com.galnevan.ydpt.home.MPApplication;
import cn.com.galnevan.ydpt.home.action.im.SelectMembersAction;

import static immore.GroupSupport.LISI;
import static immore.GroupSupport.ME;
import static immore.GroupSupport.WANGWU;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings of my one-to-one chat with Li Si (SinglePersonInfo, opened as the
 * chat's settings button opens it): pin, mute, clear the history, and start a group with him and
 * someone picked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class SinglePersonInfoTest {

    @Before
    public void login() throws Exception {
        ImMoreSupport.startHomeAndLogin();
        ImMoreSupport.relay("login", new JSONObject().put("account", LISI));
    }

    @After
    public void close() {
        ImMoreSupport.closeAll();
    }

    private static SinglePersonInfo open() {
        return ImMoreSupport.open(SinglePersonInfo.class,
                new Intent(RuntimeEnvironment.getApplication(), SinglePersonInfo.class).putExtra("recipients", LISI));
    }

    private static long messages() {
        RXConversation c = DBRXConversationTools.getInstance().queryConversionBySessionId(LISI);
        return c == null || DBECMessageTools.getInstance().getLastECMessageForSid(c.getId()) == null ? 0 : 1;
    }

    /** Pin and mute are stored (pin on the server too); clearing after OK empties the chat. */
    @Test
    public void pinMuteAndClear() throws Exception {
        ImMoreSupport.sendText(LISI, ME, "See you at ten", null);
        ImMoreSupport.waitFor(() -> messages() > 0);
        SinglePersonInfo info = open();

        SettingItem top = info.findViewById(R.id.top_chat);
        top.getCheckedTextView().performClick();
        ImMoreSupport.waitFor(() -> {
            RXUserSetting s = DBRXUserSettingTools.getInstance().getUserSetting(LISI);
            return s != null && s.getStickyTop() && top.isChecked();
        });
        ImMoreSupport.waitFor(() -> ImMoreSupport.relay("tops", new JSONObject().put("account", ME))
                .getJSONArray("sessions").toString().contains(LISI));

        SettingItem mute = info.findViewById(R.id.news_notify);
        mute.getCheckedTextView().performClick();
        ImMoreSupport.waitFor(() -> !DBRXUserSettingTools.getInstance().getUserSetting(LISI).getNewMsgNotification() && mute.isChecked());

        info.findViewById(R.id.clear_msg).performClick();
        GroupSupport.confirm();
        assertEquals(0, messages());
    }

    /** "add" opens the picker with Li Si kept; picking Wang Wu makes a group of the three of us and opens its chat. */
    @Test
    public void startGroupWithTheContact() throws Exception {
        SinglePersonInfo info = open();
        info.findViewById(R.id.add).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(SelectMembersAction.class.getName(), pick.getComponent().getClassName());
        SelectMembersAction picker = ImMoreSupport.open(SelectMembersAction.class, pick);
        View root = picker.getWindow().getDecorView();
        ImMoreSupport.waitFor(() -> row(root, "Wang Wu") != null);
        row(root, "Wang Wu").findViewById(cn.com.galnevan.ydpt.home.R.id.rl_org_item).performClick();
        picker.getTitleBar().getRightView().performClick();

        ImMoreSupport.waitFor(info::isFinishing);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (chat != null && !ChattingActivity.class.getName().equals(chat.getComponent().getClassName())) {
            chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(chat);
        String groupId = chat.getStringExtra("recipients");
        ImMoreSupport.waitFor(() -> GroupSupport.roles(groupId).size() == 3);
        assertTrue(GroupSupport.roles(groupId).keySet().containsAll(java.util.Arrays.asList(ME, LISI, WANGWU)));
    }

    private static View row(View root, String text) {
        for (int id : new int[]{cn.com.galnevan.ydpt.home.R.id.lv_next, cn.com.galnevan.ydpt.home.R.id.lv_previous}) {
            ListView lv = root.findViewById(id);
            if (lv == null || lv.getAdapter() == null) continue;
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                View row = lv.getAdapter().getView(i, null, lv);
                TextView tv = row.findViewById(cn.com.galnevan.ydpt.home.R.id.tv_org_name);
                if (tv != null && String.valueOf(tv.getText()).contains(text)) return row;
            }
        }
        return null;
    }
}
