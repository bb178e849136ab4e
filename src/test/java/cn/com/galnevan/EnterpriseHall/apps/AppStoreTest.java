package cn.com.galnevan.EnterpriseHall.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.AppDescriptionAct;
import cn.com.galnevan.EnterpriseHall.action.AppsManagerAct;
import cn.com.galnevan.EnterpriseHall.action.ImageGalleryAct;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** Browse the app store by category, read an app's details and open a screenshot. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStoreTest {

    @BeforeClass
    public static void server() throws Exception {
        AppsTestSupport.startServer();
    }

    @Test
    public void browseByCategoryAndReadDetails() throws Exception {
        AppsTestSupport.login("ptr/zhangsan", "Zs#2026pass");
        AppsTestSupport.refreshApps();
        AppsManagerAct store = Robolectric.buildActivity(AppsManagerAct.class).setup().get();
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        final GridView grid = (GridView) store.findViewById(R.id.grid_uninstalled_apps);
        // four apps for this user; the finance app is only for another account
        assertEquals(4, grid.getAdapter().getCount());

        store.findViewById(R.id.line_selected_category).performClick();
        ListView categories = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_category);
        assertEquals("办公", categories.getAdapter().getItem(1));
        shadowOf(categories).performItemClick(1);
        assertEquals("办公", ((TextView) store.findViewById(R.id.tv_selected_category)).getText().toString());
        assertEquals(3, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(store).getNextStartedActivity();
        assertEquals("cn.com.galnevan.mail", detail.getStringExtra("BundleId"));
        final AppDescriptionAct page = Robolectric.buildActivity(AppDescriptionAct.class, detail).setup().get();
        AppsTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) page.findViewById(R.id.tv_version)).length() > 0;
            }
        });
        assertEquals("企业邮箱", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("2.1.0", ((TextView) page.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("3MB", ((TextView) page.findViewById(R.id.tv_size)).getText().toString());
        LinearLayout images = (LinearLayout) page.findViewById(R.id.line_images);
        assertEquals(2, images.getChildCount());

        // a screenshot opens in the gallery once it is in the disk cache
        final android.view.View shot = images.getChildAt(0).findViewById(R.id.iv_promotion);
        AppsTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                java.io.File f = com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache()
                        .get((String) shot.getTag());
                return f != null && f.exists();
            }
        });
        shot.performClick();
        Intent gallery = shadowOf(page).getNextStartedActivity();
        assertEquals(ImageGalleryAct.class.getName(), gallery.getComponent().getClassName());
        assertNotNull(gallery.getStringExtra("pic_file_path"));
        Robolectric.buildActivity(ImageGalleryAct.class, gallery).setup();
    }
}
