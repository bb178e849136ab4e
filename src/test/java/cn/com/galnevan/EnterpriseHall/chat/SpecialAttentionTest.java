package cn.com.galnevan.EnterpriseHall.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.OrgAct;
import cn.com.galnevan.EnterpriseHall.action.SelectFriendsAct;
import cn.com.galnevan.EnterpriseHall.action.SpecialAttentionAct;
import cn.com.galnevan.EnterpriseHall.contacts.ContactsTest;
import cn.com.galnevan.EnterpriseHall.db.OrgDao;
import cn.com.galnevan.EnterpriseHall.fragment.SpecialAttentionFragment;
import cn.com.galnevan.EnterpriseHall.service.ApiClient;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.view.widget.CommonTopBar;
import cn.com.galnevan.EnterpriseHall.view.swipe.menu.SwipeMenuListView;
import cn.com.galnevan.EnterpriseHall.xmpp.info.Friend;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** Keep a special-attention list: add friends picked, remove one by its swipe menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SpecialAttentionTest {

    @BeforeClass
    public static void servers() throws Exception {
        ChatTestSupport.startServers();
    }

    @Test
    public void addAndRemoveFocusUsers() throws Exception {
        ChatTestSupport.signIn("ptr/zhangsan", "Zs#2026pass", "zhangsan");
        SpecialAttentionAct screen = Robolectric.buildActivity(SpecialAttentionAct.class).setup().get();
        PtrFrameLayout ptr = (PtrFrameLayout) screen.findViewById(R.id.fragment_ptr_home_ptr_frame);
        ptr.setDurationToClose(0);
        ptr.setDurationToCloseHeader(0);
        final SwipeMenuListView list = (SwipeMenuListView) screen.findViewById(R.id.swipeMenuListView);
        ChatTestSupport.advance(3000);
        for (int i = 0; i < 40 && ptr.isRefreshing(); i++) {
            ChatTestSupport.advance(500);
            Thread.sleep(50);
        }
        ChatTestSupport.advance(500);
        assertEquals(0, list.getAdapter().getCount());

        // the friend picker (request 76) returns Li Si and Wang Wu by IM login id
        screen.getFragment(SpecialAttentionFragment.class).onActivityResult(76, -1,
                new Intent().putExtra("Select_Conv_User", new String[]{"lisi", "wangwu"}));
        for (int i = 0; i < 40 && new OrgDao(screen).getFocusUsers().size() < 2; i++) {
            ChatTestSupport.advance(500);
            Thread.sleep(50);
        }
        ChatTestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, new OrgDao(screen).getFocusUsers().size());

        list.smoothOpenMenu(0);
        String removed = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_username)).getText().toString();
        ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
        for (int i = 0; i < 40 && ptr.isRefreshing(); i++) {
            ChatTestSupport.advance(500);
            Thread.sleep(50);
        }
        ChatTestSupport.advance(500);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        for (int i = 0; i < 40 && list.getAdapter().getCount() != 1; i++) {
            ChatTestSupport.advance(500);
            Thread.sleep(50);
        }
        assertEquals(1, list.getAdapter().getCount());
        String kept = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_username)).getText().toString();
        assertEquals(removed.equals("Li Si") ? "Wang Wu" : "Li Si", kept);
    }

    /** Once the organisation tree was browsed, the friend picker leaves out only those under special attention. */
    @Test
    public void thePickerOffersTheFriendsNotUnderAttention() throws Exception {
        ContactsTest.befriend("lisi@pxh", "wangwu@pxh");
        try {
            ChatTestSupport.signIn("ptr/zhangsan", "Zs#2026pass", "zhangsan");
            // the IT Centre is seen: Zhang San and Wang Wu are cached
            OrgAct org = Robolectric.buildActivity(OrgAct.class).setup().get();
            ChatTestSupport.refreshAtOnce(org, 3000);
            for (String unit : new String[]{"Head Office", "IT Centre"}) {
                ChatTestSupport.waitFor(() -> OrgTest.row(OrgTest.shown(org), unit) >= 0);
                ChatTestSupport.advance(3000);
                ListView units = OrgTest.shown(org);
                units.getAdapter().getView(OrgTest.row(units, unit), null, units).findViewById(R.id.rl_organization_item).performClick();
                ChatTestSupport.advance(3000);
            }
            ChatTestSupport.waitFor(() -> OrgTest.row(OrgTest.shown(org), "Wang Wu") >= 0);

            SpecialAttentionAct screen = Robolectric.buildActivity(SpecialAttentionAct.class).setup().get();
            PtrFrameLayout ptr = (PtrFrameLayout) screen.findViewById(R.id.fragment_ptr_home_ptr_frame);
            ChatTestSupport.refreshAtOnce(screen, 3000);
            for (int i = 0; i < 40 && ptr.isRefreshing(); i++) {
                ChatTestSupport.advance(500);
                Thread.sleep(50);
            }
            screen.getFragment(SpecialAttentionFragment.class).onActivityResult(76, -1,
                    new Intent().putExtra("Select_Conv_User", new String[]{"lisi"}));
            for (int i = 0; i < 40 && new OrgDao(screen).getFocusUsers().isEmpty(); i++) {
                ChatTestSupport.advance(500);
                Thread.sleep(50);
            }
            ((CommonTopBar) screen.findViewById(R.id.backTopBar)).rightText.performClick();
            Intent pick = shadowOf(screen).getNextStartedActivity();
            SelectFriendsAct picker = Robolectric.buildActivity(SelectFriendsAct.class, pick).setup().get();
            ListView friends = (ListView) picker.findViewById(R.id.lv_selected_friends);
            ChatTestSupport.waitFor(() -> friends.getAdapter().getCount() == 1);
            assertEquals("wangwu", ((Friend) friends.getAdapter().getItem(0)).getUserId());
        } finally {
            ContactsTest.clearRoster();
        }
    }

    /** A focus user removed on the back end (from another device) leaves the list and the store at the next refresh. */
    @Test
    public void aFocusUserRemovedElsewhereGoesAtTheNextRefresh() throws Exception {
        ChatTestSupport.signIn("ptr/zhangsan", "Zs#2026pass", "zhangsan");
        SpecialAttentionAct screen = Robolectric.buildActivity(SpecialAttentionAct.class).setup().get();
        PtrFrameLayout ptr = (PtrFrameLayout) screen.findViewById(R.id.fragment_ptr_home_ptr_frame);
        final SwipeMenuListView list = (SwipeMenuListView) screen.findViewById(R.id.swipeMenuListView);
        ChatTestSupport.refreshAtOnce(screen, 3000);
        ChatTestSupport.waitFor(() -> {
            ChatTestSupport.advance(500);
            return !ptr.isRefreshing();
        });
        screen.getFragment(SpecialAttentionFragment.class).onActivityResult(76, -1,
                new Intent().putExtra("Select_Conv_User", new String[]{"lisi", "wangwu"}));
        ChatTestSupport.waitFor(() -> {
            ChatTestSupport.advance(500);
            return list.getAdapter().getCount() == 2 && !ptr.isRefreshing();
        });

        removeOnServer("wangwu");
        ptr.autoRefresh();
        ChatTestSupport.waitFor(() -> {
            ChatTestSupport.advance(500);
            return !ptr.isRefreshing() && list.getAdapter().getCount() == 1;
        });
        assertEquals("Li Si", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_username)).getText().toString());
        assertEquals(1, new OrgDao(screen).getFocusUsers().size());
    }

    /** Takes the user off Zhang San's list on the back end, as the app's ApiClient does. */
    private static void removeOnServer(String id) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("DeviceSN", PreferenceUtils.getString(app, "DeviceSN"));
        fields.put("Token", PreferenceUtils.getString(app, "AccessToken"));
        fields.put("UserId", id);
        ApiClient.getInstance().postSync("Focus/RemoveFocusUser", fields);
    }

    /** Each test leaves Zhang San's list on the back end empty, as the next one expects it. */
    @After
    public void clearFocus() {
        for (String id : new String[]{"lisi", "wangwu"}) {
            removeOnServer(id);
        }
    }
}
