package cn.com.galnevan.EnterpriseHall.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import cn.com.galnevan.EnterpriseHall.action.OrgAct;
import cn.com.galnevan.EnterpriseHall.action.OrgUserAct;
import cn.com.galnevan.EnterpriseHall.db.OrgDao;
import cn.com.galnevan.EnterpriseHall.model.Contact;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.ChattingAct;
import cn.com.galnevan.EnterpriseHall.action.Home;
import cn.com.galnevan.EnterpriseHall.chat.ChatTestSupport;
import cn.com.galnevan.EnterpriseHall.chat.Peer;
import cn.com.galnevan.EnterpriseHall.home.HomeTestSupport;
import cn.com.galnevan.EnterpriseHall.view.swipe.menu.SwipeMenuListView;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.FriendDao;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Home's contacts tab: the frequent contacts (zhangsan's roster on prosody) listed with their online
 * state, a tap opening the chat, and a friend removed by long press and by swipe menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContactsTest {

    private Home home;

    @BeforeClass
    public static void servers() throws Exception {
        ChatTestSupport.startServers();
    }

    @After
    public void signOut() throws Exception {
        if (home != null && home.xmppService != null) {
            home.xmppService.logout();
        }
        clearRoster();
    }

    /** Later tests find zhangsan's roster empty. */
    public static void clearRoster() throws Exception {
        Peer me = new Peer("zhangsan", "YOUR_XMPP_PASSWORD");
        for (RosterEntry entry : me.connection.getRoster().getEntries()) {
            me.connection.getRoster().removeEntry(entry);
        }
        me.close();
    }

    /** zhangsan's roster as another of his clients leaves it: Li Si (who accepts) and Wang Wu (asked). */
    public static void befriend(String... jids) throws Exception {
        Peer me = new Peer("zhangsan", "YOUR_XMPP_PASSWORD");
        Roster roster = me.connection.getRoster();
        for (String jid : jids) {
            roster.createEntry(jid, null, null);
        }
        me.close();
    }

    /** Logs zhangsan in to Home (IM signed in) and opens the contacts tab. */
    static Home contactsTab(String deviceSN) throws Exception {
        final Home home = HomeTestSupport.loginToHome(deviceSN, false, "zhangsan", "Zs#2026pass").get();
        ChatTestSupport.waitFor(() -> home.xmppService != null && home.xmppService.isAuthenticated());
        home.findViewById(R.id.line_communications).performClick();
        HomeTestSupport.instantPullToRefresh(home.getWindow().getDecorView());
        return home;
    }

    static ListView list(Home home) {
        return (ListView) home.currentFragment.getView().findViewById(R.id.swipeMenuListView);
    }

    /** The list position (the header is 0) of the row showing the name, or -1. */
    static int row(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 1; adapter != null && i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            TextView text = (TextView) v.findViewById(R.id.tv_username);
            if (name.equals(text.getText().toString()) && v.findViewById(R.id.tv_status).getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        return -1;
    }

    static String status(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_status)).getText().toString();
    }

    static void waitForRow(ListView list, String name) throws Exception {
        ChatTestSupport.waitFor(() -> {
            ChatTestSupport.advance(400);
            return row(list, name) > 0;
        });
    }

    @Test
    public void listFriendsWithStateAndChat() throws Exception {
        Peer lisi = new Peer("lisi", "im-lisi");
        befriend("lisi@pxh", "wangwu@pxh");
        home = contactsTab("EH-NEW-CONTACTS-1");
        ListView list = list(home);
        waitForRow(list, "Li Si");
        waitForRow(list, "Wang Wu");
        ChatTestSupport.waitFor(() -> "[在线]".equals(status(list, row(list, "Li Si"))));
        assertEquals("[离线]", status(list, row(list, "Wang Wu")));

        // a tap on the header row opens no chat and does not crash
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertNull(shadowOf(home).getNextStartedActivity());

        int at = row(list, "Li Si");
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChattingAct.class.getName(), chat.getComponent().getClassName());
        assertEquals("lisi@pxh", chat.getStringExtra("sessionId"));
        assertEquals("Li Si", chat.getStringExtra("username"));
        lisi.close();
    }

    @Test
    public void removeFriendsByLongPressAndSwipe() throws Exception {
        befriend("lisi@pxh", "wangwu@pxh");
        home = contactsTab("EH-NEW-CONTACTS-2");
        final ListView list = list(home);
        waitForRow(list, "Li Si");
        waitForRow(list, "Wang Wu");

        // the swipe menu's delete item
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        int index = row(list, "Wang Wu") - 1;
        ((SwipeMenuListView) list).smoothOpenMenu(index);
        ViewGroup swiped = (ViewGroup) rows.getView(index, null, list);
        ((ViewGroup) swiped.getChildAt(1)).getChildAt(0).performClick();
        ChatTestSupport.waitFor(() -> {
            ChatTestSupport.advance(400);
            return row(list, "Wang Wu") < 0 && row(list, "Li Si") > 0;
        });

        // long press, confirm
        int at = row(list, "Li Si");
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(at, null, list), at, at);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ChatTestSupport.waitFor(() -> !new FriendDao(home).isFriend("lisi@pxh"));

        // the roster kept on the server has neither any more
        Peer me = new Peer("zhangsan", "YOUR_XMPP_PASSWORD");
        assertNull(me.connection.getRoster().getEntry("lisi@pxh"));
        assertNull(me.connection.getRoster().getEntry("wangwu@pxh"));
        me.close();
    }

    /** The row of the unit or person named on the organisation screen, or null. */
    static View orgRow(OrgAct org, String name) {
        for (int id : new int[]{R.id.lv_next, R.id.lv_previous}) {
            ListView l = (ListView) org.findViewById(id);
            for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
                if (name.equals(((Contact) l.getAdapter().getItem(i)).getName())) {
                    return l.getAdapter().getView(i, null, l).findViewById(R.id.rl_organization_item);
                }
            }
        }
        return null;
    }

    /** Taps it once it shows and its list's refresh (2 s at least) is over. */
    static void openOrgRow(OrgAct org, String name) throws Exception {
        ChatTestSupport.waitFor(() -> {
            ChatTestSupport.advance(500);
            return orgRow(org, name) != null;
        });
        ChatTestSupport.advance(3000);
        orgRow(org, name).performClick();
        ChatTestSupport.advance(3000);
    }

    @Test
    public void searchAPersonAndOpenTheCard() throws Exception {
        home = contactsTab("EH-NEW-CONTACTS-3");
        // the people searched are those of the organisation tree seen before
        ChatTestSupport.advance(200);
        list(home).getAdapter().getView(0, null, list(home)).findViewById(R.id.rl_organization).performClick();
        Intent tree = shadowOf(home).getNextStartedActivity();
        OrgAct org = Robolectric.buildActivity(OrgAct.class, tree).setup().get();
        HomeTestSupport.instantPullToRefresh(org.getWindow().getDecorView());
        openOrgRow(org, "Head Office");
        openOrgRow(org, "IT Centre");
        ChatTestSupport.waitFor(() -> new OrgDao(org).searchUsers("Wang").size() == 1);

        home.currentFragment.getView().findViewById(R.id.rl_search).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ViewGroup content = (ViewGroup) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) content.getChildAt(0)).setText("wang");
        final ListView found = (ListView) content.getChildAt(1);
        ChatTestSupport.waitFor(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);

        Intent card = shadowOf(home).getNextStartedActivity();
        assertEquals(OrgUserAct.class.getName(), card.getComponent().getClassName());
        final OrgUserAct user = Robolectric.buildActivity(OrgUserAct.class, card).setup().get();
        ChatTestSupport.waitFor(() -> "13900000003".equals(((TextView) user.findViewById(R.id.tv_mobile_phone)).getText().toString()));
        assertEquals("Wang Wu", ((TextView) user.findViewById(R.id.tv_username)).getText().toString());

        // the card's other action: e-mail them, once confirmed
        user.findViewById(R.id.send_email).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ChatTestSupport.advance(0);
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("mailto:wangwu@mail.example", mail.getDataString());
    }
}
