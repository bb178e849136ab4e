package cn.com.galnevan.EnterpriseHall.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.SelectUsersAct;
import cn.com.galnevan.EnterpriseHall.model.Contact;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Pick people from the organisation tree; the picker returns their ids. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SelectUsersTest {

    @BeforeClass
    public static void servers() throws Exception {
        ChatTestSupport.startServers();
    }

    private static ListView shown(SelectUsersAct act, String name) {
        for (int id : new int[]{R.id.lv_next, R.id.lv_previous}) {
            ListView list = (ListView) act.findViewById(id);
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (name.equals(((Contact) list.getAdapter().getItem(i)).getName())) return list;
            }
        }
        return null;
    }

    private static void tap(SelectUsersAct act, String name) throws Exception {
        ChatTestSupport.waitFor(() -> shown(act, name) != null);
        ChatTestSupport.advance(3000);
        ListView list = shown(act, name);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Contact) list.getAdapter().getItem(i)).getName())) {
                list.getAdapter().getView(i, null, list).performClick();
            }
        }
        ChatTestSupport.advance(3000);
    }

    /** Zhang San's picker, opened at IT Centre. */
    private static SelectUsersAct openItCentre() throws Exception {
        ChatTestSupport.signIn("ptr/zhangsan", "Zs#2026pass", "zhangsan");
        SelectUsersAct picker = Robolectric.buildActivity(SelectUsersAct.class).setup().get();
        ChatTestSupport.refreshAtOnce(picker, 3000);
        tap(picker, "Head Office");
        tap(picker, "IT Centre");
        return picker;
    }

    @Test
    public void pickAPerson() throws Exception {
        SelectUsersAct picker = openItCentre();
        tap(picker, "Wang Wu");
        picker.findViewById(R.id.btn_ensure).performClick();
        android.app.Dialog selected = ShadowDialog.getLatestDialog();
        android.view.ViewGroup root = (android.view.ViewGroup) selected.findViewById(android.R.id.content);
        android.view.ViewGroup content = (android.view.ViewGroup) root.getChildAt(0);
        assertEquals(1, ((ListView) content.getChildAt(0)).getAdapter().getCount());
        ((Button) content.getChildAt(1)).performClick();
        assertEquals(-1, shadowOf(picker).getResultCode());
        assertArrayEquals(new String[]{"wangwu"}, shadowOf(picker).getResultIntent().getStringArrayExtra("Select_Conv_User"));
    }

    /** A person picked in the search dialog counts as one selected and enables the ensure button. */
    @Test
    public void pickAPersonFromSearch() throws Exception {
        SelectUsersAct picker = openItCentre();
        ChatTestSupport.waitFor(() -> shown(picker, "Wang Wu") != null);
        picker.findViewById(R.id.backTopBar).findViewById(R.id.rl_right).performClick();
        ViewGroup search = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) search.getChildAt(0)).setText("Wang");
        ListView found = (ListView) search.getChildAt(1);
        ChatTestSupport.waitFor(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        assertEquals(picker.getString(R.string.selected_users_count, 1), ((TextView) picker.findViewById(R.id.tv_count)).getText().toString());
        assertTrue(picker.findViewById(R.id.btn_ensure).isEnabled());
    }
}
