package immore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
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
 * Issue 13 job 5: a picture is picked from the phone's gallery for a picture with a caption (the
 * chat's rich-text message), and a picture is cropped to a square.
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

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static GridView grid(View v) {
        if (v instanceof GridView) return (GridView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GridView g = grid(((ViewGroup) v).getChildAt(i));
                if (g != null) return g;
            }
        }
        return null;
    }

    @Test
    public void pickFromTheGalleryForAPictureWithCaption() throws Exception {
        File photo = photo("IMG_0001.png", 40, 30);
        // The phone's media store holds one photo of the camera album.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new android.content.ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
                if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                    c.addRow(new Object[]{1, 7, "Camera", photo.getAbsolutePath(), System.currentTimeMillis()});
                }
                return c;
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);

        SendRichPhotoActivity rich = ImMoreSupport.open(SendRichPhotoActivity.class,
                new Intent().setClassName(RuntimeEnvironment.getApplication(), SendRichPhotoActivity.class.getName()));
        GridView images = rich.findViewById(R.id.imageGridView);
        images.performItemClick(images.getChildAt(0), 0, 0);
        Intent pick = shadowOf(rich).getNextStartedActivity();
        assertEquals(PickerActivity.class.getName(), pick.getComponent().getClassName());

        PickerActivity picker = ImMoreSupport.open(PickerActivity.class, pick);
        View root = picker.getWindow().getDecorView();
        assertTrue(MediaSupport.texts(root), withText(root, "所有图片 ▾") != null);
        grid(root).getChildAt(0).performClick();
        withText(root, "使用(1)").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(rich).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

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
        assertTrue(out.getPath().endsWith(".jpg"));
        assertTrue(o.outWidth > 1);
        assertEquals(o.outWidth, o.outHeight);
    }
}
