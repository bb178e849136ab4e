package immore;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.group.GroupCardSelectUI;
import com.yuntongxun.plugin.im.ui.group.model.DemoGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.com.galnevan.ydpt.home.MPApplication;

import static immore.GroupSupport.LISI;
import static immore.GroupSupport.ME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pick the group whose card is to be sent (GroupCardSelectUI, many-select with a
 * limit, as a caller opens it); the screen returns the picked group's id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class GroupCardSelectTest {

    @Before
    public void login() throws Exception {
        ImMoreSupport.startHomeAndLogin();
    }

    @After
    public void close() {
        ImMoreSupport.closeAll();
    }

    private static int rowOf(ListView lv, String groupId) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (groupId.equals(((DemoGroup) lv.getAdapter().getItem(i)).getGroupId())) return i;
        }
        return -1;
    }

    private static void tap(ListView lv, int row) {
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
    }

    /** One group picked, a second refused past the limit of one, OK returns the first. */
    @Test
    public void pickGroupWithinTheLimit() throws Exception {
        String first = GroupSupport.group(LISI, "Card one", ME);
        String second = GroupSupport.group(LISI, "Card two", ME);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupCardSelectUI.class)
                .putExtra("group_select_need_result", true).putExtra("group_multi_select", true).putExtra("max_limit_num", 1);
        GroupCardSelectUI ui = ImMoreSupport.open(GroupCardSelectUI.class, intent);
        ListView lv = ui.findViewById(R.id.ytx_list);
        assertTrue(rowOf(lv, first) >= 0 && rowOf(lv, second) >= 0);

        tap(lv, rowOf(lv, first));
        Dialog before = ShadowDialog.getLatestDialog();
        tap(lv, rowOf(lv, second));
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused != before);
        assertEquals("最多只能选择 1 个",
                String.valueOf(((android.widget.TextView) refused.findViewById(R.id.ytx_alert_msg_title)).getText()));

        shadowOf(ui).clickMenuItem(1);
        assertTrue(ui.isFinishing());
        Intent result = shadowOf(ui).getResultIntent();
        assertEquals(first, result.getStringExtra("Select_Conv_User"));
        assertTrue(result.getBooleanExtra("Do_Action_Next", false));
    }
}
