package cn.com.galnevan.EnterpriseHall.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.OrgAct;
import cn.com.galnevan.EnterpriseHall.action.OrgUserAct;
import cn.com.galnevan.EnterpriseHall.db.OrgDao;
import cn.com.galnevan.EnterpriseHall.model.Contact;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Browse the organisation tree (cached), open a person's card and call them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OrgTest {

    @BeforeClass
    public static void servers() throws Exception {
        ChatTestSupport.startServers();
    }

    static ListView shown(OrgAct org) {
        ListView next = (ListView) org.findViewById(R.id.lv_next);
        return next.getAdapter() != null && next.getAdapter().getCount() > 0 ? next : (ListView) org.findViewById(R.id.lv_previous);
    }

    static int row(ListView list, String name) {
        if (list.getAdapter() == null) return -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Contact) list.getAdapter().getItem(i)).getName())) return i;
        }
        return -1;
    }

    @Test
    public void browseTheTreeAndCallAPerson() throws Exception {
        ChatTestSupport.signIn("ptr/zhangsan", "Zs#2026pass", "zhangsan");
        final OrgAct org = Robolectric.buildActivity(OrgAct.class).setup().get();
        ChatTestSupport.refreshAtOnce(org, 3000);
        ChatTestSupport.waitFor(() -> row(shown(org), "Head Office") >= 0);
        ChatTestSupport.advance(3000); // the list's refresh shows for 2 s at least
        ListView list = shown(org);
        list.getAdapter().getView(row(list, "Head Office"), null, list).findViewById(R.id.rl_organization_item).performClick();
        ChatTestSupport.advance(3000);
        ChatTestSupport.waitFor(() -> row(shown(org), "IT Centre") >= 0);
        ChatTestSupport.advance(3000);
        list = shown(org);
        list.getAdapter().getView(row(list, "IT Centre"), null, list).findViewById(R.id.rl_organization_item).performClick();
        ChatTestSupport.advance(3000);
        ChatTestSupport.waitFor(() -> row(shown(org), "Wang Wu") >= 0);
        // the levels seen are kept for the next visit
        assertEquals(2, new OrgDao(org).queryByParentId("ou-1").size());
        list = shown(org);
        list.getAdapter().getView(row(list, "Wang Wu"), null, list).findViewById(R.id.rl_organization_item).performClick();

        Intent card = shadowOf(org).getNextStartedActivity();
        assertEquals("wangwu", card.getStringExtra("UserId"));
        final OrgUserAct user = Robolectric.buildActivity(OrgUserAct.class, card).setup().get();
        ChatTestSupport.waitFor(() -> "13900000003".equals(((TextView) user.findViewById(R.id.tv_mobile_phone)).getText().toString()));
        assertEquals("Wang Wu", ((TextView) user.findViewById(R.id.tv_username)).getText().toString());
        user.findViewById(R.id.call_mobile_phone).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ChatTestSupport.advance(0);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tel:13900000003", dial.getDataString());
    }
}
