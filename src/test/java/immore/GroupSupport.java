package immore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXGroupMemberTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.group.GroupInfoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * What the group member, settings and QR tests share: a group made by one account with others in
 * it, the group info page opened on it, its footer and grid cells, and the group as the relay
 * holds it (names, roles), so results are read from the other side.
 */
final class GroupSupport {

    static final String ME = "zsy1001";
    static final String LISI = "zsy1002";
    static final String WANGWU = "zsy1003";

    private GroupSupport() {
    }

    /** A group made by owner with the others in it, once my device has stored it with its members. */
    static String group(String owner, String name, String... members) throws Exception {
        String groupId = ImMoreSupport.groupWith(owner, name, members);
        int count = members.length + 1;
        ImMoreSupport.waitFor(() -> DBECGroupTools.getInstance().getECGroup(groupId) != null
                && DBECGroupTools.getInstance().getECGroup(groupId).getCount() == count);
        return groupId;
    }

    /**
     * A group Li Si made with me and the others and then handed to me, its info page open once my
     * device has my owner role (the page's member sync brings it) and the footer offers the admin settings.
     */
    static GroupInfoActivity ownedGroup(String name, String... others) throws Exception {
        String[] members = new String[others.length + 1];
        members[0] = ME;
        System.arraycopy(others, 0, members, 1, others.length);
        String groupId = group(LISI, name, members);
        ImMoreSupport.relay("group/role", new JSONObject().put("account", LISI).put("groupId", groupId)
                .put("member", ME).put("role", "OWNER"));
        GroupInfoActivity info = openInfo(groupId, members.length + 1);
        ImMoreSupport.waitFor(() -> {
            com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroupMember mine =
                    DBRXGroupMemberTools.getInstance().queryECGroupMemberByAccount(groupId, ME);
            return mine != null && mine.getRole() == 0
                    && footer(info).findViewById(R.id.group_manger).getVisibility() == View.VISIBLE;
        });
        return info;
    }

    /** One column of the group's row as the database holds it. */
    static String storedColumn(String groupId, org.greenrobot.greendao.Property column) {
        return ImMoreSupport.stored(com.yuntongxun.plugin.greendao3.dao.imdao.bean.ECGroupDao.TABLENAME, column,
                com.yuntongxun.plugin.greendao3.dao.imdao.bean.ECGroupDao.Properties.GroupId, groupId);
    }

    static String groupId(Activity info) {
        return info.getIntent().getStringExtra(GroupInfoActivity.GROUP_ID);
    }

    /** The group's members on the relay, account to role (OWNER, MANAGER, MEMBER). */
    static Map<String, String> roles(String groupId) throws Exception {
        JSONObject answer = ImMoreSupport.relay("group/members", new JSONObject().put("account", LISI).put("groupId", groupId));
        Map<String, String> roles = new HashMap<>();
        JSONArray a = answer.optJSONArray("members");
        for (int i = 0; a != null && i < a.length(); i++) {
            roles.put(a.getJSONObject(i).getString("voipAccount"), a.getJSONObject(i).optString("role"));
        }
        return roles;
    }

    /** The group on the relay, as an account in it sees it. */
    static JSONObject detail(String account, String groupId) throws Exception {
        return ImMoreSupport.relay("group/detail", new JSONObject().put("account", account).put("groupId", groupId));
    }

    /** Opens the group info page and waits until its grid shows the stored members. */
    static GroupInfoActivity openInfo(String groupId, int members) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class)
                .putExtra(GroupInfoActivity.GROUP_ID, groupId);
        GroupInfoActivity info = ImMoreSupport.open(GroupInfoActivity.class, intent);
        RecyclerView rv = info.findViewById(R.id.recyclerview);
        ImMoreSupport.waitFor(() -> rv.getAdapter().getItemCount() > members
                && DBRXGroupMemberTools.getInstance().getGroupAllMemberAccount(DBECGroupTools.getInstance().getECGroup(groupId)).length == members);
        return info;
    }

    /** Binds one cell of the info page's grid (the last is the settings footer), as the list shows it. */
    static View cell(Activity info, int fromEnd) {
        RecyclerView rv = info.findViewById(R.id.recyclerview);
        RecyclerView.Adapter adapter = rv.getAdapter();
        int position = adapter.getItemCount() - 1 - fromEnd;
        RecyclerView.ViewHolder vh = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(vh, position);
        return vh.itemView;
    }

    /** The grid cell of the member whose shown name or account contains the text, bound as the list binds it. */
    static View memberCell(Activity info, String text) {
        RecyclerView rv = info.findViewById(R.id.recyclerview);
        RecyclerView.Adapter adapter = rv.getAdapter();
        for (int i = adapter.getItemCount() - 1; i >= 0; i--) {
            View v = cell(info, i);
            View name = v.findViewById(R.id.ytx_name_tv);
            if (name instanceof android.widget.TextView && String.valueOf(((android.widget.TextView) name).getText()).contains(text)) {
                return v;
            }
        }
        return null;
    }

    static View footer(Activity info) {
        return cell(info, 0);
    }

    /** Presses OK on the confirmation dialog shown last, and answers its message. */
    static String confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        View message = d.findViewById(R.id.ytx_alert_msg_title);
        String text = message instanceof android.widget.TextView ? String.valueOf(((android.widget.TextView) message).getText()) : null;
        d.findViewById(R.id.ytx_positive_btn).performClick();
        ImMoreSupport.idle();
        return text;
    }

    /**
     * Points the IM REST calls at the stand-in, with the app the account server's login answer
     * stores (the host's forceLogin skips that login); answers the old values for restoreRest.
     */
    static String[] pointRest() {
        String[] old = {RXConfig.REST_HOST, RXConfig.APP_ID, RXConfig.APP_TOKEN};
        RXConfig.REST_HOST = ImMoreSupport.BASE.replace("http://", "");
        RXConfig.APP_ID = "8a2af988536458c301537d7197320004";
        RXConfig.APP_TOKEN = "3ef2fc7c9e1b4d8f8a1f4b7b5c6d7e80";
        return old;
    }

    static void restoreRest(String[] old) {
        RXConfig.REST_HOST = old[0];
        RXConfig.APP_ID = old[1];
        RXConfig.APP_TOKEN = old[2];
    }
}
