package cn.com.galnevan.EnterpriseHall.chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.SpecialAttentionAct;
import cn.com.galnevan.EnterpriseHall.db.OrgDao;
import cn.com.galnevan.EnterpriseHall.fragment.SpecialAttentionFragment;
import cn.com.galnevan.EnterpriseHall.view.swipe.menu.SwipeMenuListView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job E7: keep a special-attention list: add friends picked, remove one by its swipe menu. */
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
}
