package immore;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.yuntongxun.plugin.common.view.SettingItem;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXUserSetting;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXUserSettingTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.group.GroupInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.com.galnevan.ydpt.home.MPApplication;

import static org.junit.Assert.assertEquals;

/**
 * The group info page shows the group's members with its member count in the
 * title, and its "pin" switch pins the group's chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class GroupInfoTest {

    @After
    public void close() {
        ImMoreSupport.closeAll();
    }

    @Before
    public void login() throws Exception {
        ImMoreSupport.startHomeAndLogin();
    }

    @Test
    public void showsMembersAndPinsTheChat() throws Exception {
        String groupId = ImMoreSupport.groupWith("zsy1006", "Ops room", "zsy1001", "zsy1003");
        ImMoreSupport.waitFor(() -> DBECGroupTools.getInstance().getECGroup(groupId) != null
                && DBECGroupTools.getInstance().getECGroup(groupId).getCount() == 3);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class)
                .putExtra(GroupInfoActivity.GROUP_ID, groupId);
        GroupInfoActivity info = ImMoreSupport.open(GroupInfoActivity.class, intent);
        assertEquals("群聊信息(3)", String.valueOf(info.getActionBarTitle()));
        RecyclerView rv = info.findViewById(R.id.recyclerview);
        ImMoreSupport.waitFor(() -> rv.getAdapter().getItemCount() >= 4);

        int footer = rv.getAdapter().getItemCount() - 1;
        RecyclerView.ViewHolder vh = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(footer));
        rv.getAdapter().bindViewHolder(vh, footer);
        SettingItem top = vh.itemView.findViewById(R.id.top_chat);
        assertEquals(View.VISIBLE, top.getVisibility());
        top.getCheckedTextView().performClick();
        ImMoreSupport.waitFor(() -> {
            RXUserSetting setting = DBRXUserSettingTools.getInstance().getUserSetting(groupId);
            return setting != null && setting.getStickyTop();
        });
    }
}
