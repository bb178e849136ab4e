package immore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.yuntongxun.plugin.gallery.PickerActivity;
import com.yuntongxun.plugin.gallery.ui.ClipImageActivity;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.chatting.SendRichPhotoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;

import cn.com.galnevan.ydpt.home.MPApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A picture is picked from the phone's gallery for a picture with a caption (the chat's rich-text
 * message), and a picture is cropped to a square (into the plug-in's avatar folder).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class PicturePickTest {

    @After
    public void close() {
        ImMoreSupport.closeAll();
    }

    @Before
    public void login() throws Exception {
        ImMoreSupport.startHomeAndLogin();
    }

    private static File photo(String name, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF2F80ED);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void pickFromTheGalleryForAPictureWithCaption() throws Exception {
        File photo = photo("IMG_0001.png", 40, 30);
        MediaSupport.cameraAlbum(photo);

        SendRichPhotoActivity rich = ImMoreSupport.open(SendRichPhotoActivity.class,
                new Intent().setClassName(RuntimeEnvironment.getApplication(), SendRichPhotoActivity.class.getName()));
        GridView images = rich.findViewById(R.id.imageGridView);
        images.performItemClick(images.getChildAt(0), 0, 0);
        Intent pick = shadowOf(rich).getNextStartedActivity();
        assertEquals(PickerActivity.class.getName(), pick.getComponent().getClassName());

        PickerActivity picker = ImMoreSupport.open(PickerActivity.class, pick);
        View root = picker.getWindow().getDecorView();
        assertTrue(MediaSupport.texts(root), MediaSupport.withText(root, "所有图片 ▾") != null);
        MediaSupport.grid(root).getChildAt(0).performClick();
        MediaSupport.withText(root, "使用(1)").performClick();
        shadowOf(rich).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        ((EditText) rich.findViewById(R.id.shareContent)).setText("Our new office");
        assertEquals("136", ((TextView) rich.findViewById(R.id.countWords)).getText().toString());
        rich.onOptionsItemSelected(new RoboMenuItem(0));
        assertEquals(9, shadowOf(rich).getResultCode());
        Intent result = shadowOf(rich).getResultIntent();
        assertEquals(photo.getAbsolutePath(), result.getStringExtra(SendRichPhotoActivity.PATH));
        assertEquals("Our new office", result.getStringExtra(SendRichPhotoActivity.CONTENT));
    }

    @Test
    public void cropGivesASquareJpeg() throws Exception {
        File photo = photo("portrait.png", 300, 500);
        ClipImageActivity clip = ImMoreSupport.open(ClipImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClipImageActivity.class).putExtra("clip_image_path", photo.getAbsolutePath()));
        clip.onOptionsItemSelected(new RoboMenuItem(0));
        ImMoreSupport.waitFor(clip::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        Uri out = shadowOf(clip).getResultIntent().getParcelableExtra("OUT_PUT");
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out.getPath(), o);
        // Saved in the plug-in's avatar folder, which the IM set-up made, not in the root folder.
        assertEquals(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "rongxin/avatar").getPath(), new File(out.getPath()).getParent());
        assertTrue(out.getPath().endsWith(".jpg"));
        assertTrue(o.outWidth > 1);
        assertEquals(o.outWidth, o.outHeight);
    }
}
