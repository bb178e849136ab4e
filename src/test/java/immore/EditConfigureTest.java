package immore;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.ECGroupDao;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.group.GroupInfoActivity;
import com.yuntongxun.plugin.im.ui.settings.EditConfigureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import cn.com.galnevan.ydpt.home.MPApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * EditConfigureActivity: the owner edits the group name on the edit screen; the
 * counter follows the text, "modify" commits it and the group info keeps the new name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class EditConfigureTest {

    @After
    public void close() {
        ImMoreSupport.closeAll();
    }

    @Before
    public void login() throws Exception {
        ImMoreSupport.startHomeAndLogin();
    }

    @Test
    public void ownerRenamesTheGroup() throws Exception {
        String groupId = ImMoreSupport.groupWith("zsy1001", "Ops desk", "zsy1009");
        // The group list syncs as the "my groups" screen does, until the new group is in.
        ImMoreSupport.waitFor(() -> {
            com.yuntongxun.plugin.im.ui.group.model.GroupService.syncGroup();
            Thread.sleep(200);
            ImMoreSupport.idle();
            return DBECGroupTools.getInstance().getECGroup(groupId) != null;
        });
        GroupInfoActivity info = ImMoreSupport.open(GroupInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class).putExtra(GroupInfoActivity.GROUP_ID, groupId));
        RecyclerView rv = info.findViewById(R.id.recyclerview);
        ImMoreSupport.waitFor(() -> rv.getAdapter().getItemCount() >= 3);
        int footer = rv.getAdapter().getItemCount() - 1;
        RecyclerView.ViewHolder vh = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(footer));
        rv.getAdapter().bindViewHolder(vh, footer);
        vh.itemView.findViewById(R.id.group_name).performClick();
        Intent edit = shadowOf(info).getNextStartedActivity();
        assertEquals(EditConfigureActivity.class.getName(), edit.getComponent().getClassName());

        EditConfigureActivity screen = ImMoreSupport.open(EditConfigureActivity.class, edit);
        EditText content = screen.findViewById(R.id.content);
        assertEquals("Ops desk", content.getText().toString());
        assertFalse(screen.onOptionsItemSelected(new RoboMenuItem(0)));
        assertFalse(screen.isFinishing());
        content.setText(" Ops desk 24x7 ");
        assertEquals(screen.getString(R.string.edit_group_info_rest_count, 1), String.valueOf(((TextView) screen.findViewById(R.id.wordCountTv)).getText()));
        screen.onOptionsItemSelected(new RoboMenuItem(0));
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("Ops desk 24x7", result.getStringExtra(EditConfigureActivity.EXTRA_RESULT_DATA));

        shadowOf(info).receiveResult(edit, shadowOf(screen).getResultCode(), result);
        // the page changes its loaded group at once; the row holds the name when the relay's answer has stored it
        ImMoreSupport.waitFor(() -> "Ops desk 24x7".equals(GroupSupport.storedColumn(groupId, ECGroupDao.Properties.Name)));
    }
}
