package immore;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.group.ConfirmJoinGroupActivity;
import com.yuntongxun.plugin.im.ui.chatting.ChattingActivity;
import com.yuntongxun.plugin.im.ui.group.GroupInfoActivity;
import com.yuntongxun.plugin.im.ui.group.GroupQRUI;
import com.yuntongxun.plugin.zxing.CustomScannerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import cn.com.galnevan.ydpt.home.MPApplication;

import static immore.GroupSupport.LISI;
import static immore.GroupSupport.ME;
import static immore.GroupSupport.WANGWU;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A group's QR code is shown on its info page (GroupQRUI); a code scanned (the image decoded by
 * zxing core, the result handed to the scanner screen as the library hands it) leads to the confirm
 * screen (ConfirmJoinGroupActivity), and confirming joins the group. A code in a picture of the
 * album, picked from the scanner, leads there too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class GroupQrCodeTest {

    @Before
    public void login() throws Exception {
        ImMoreSupport.startHomeAndLogin();
    }

    @After
    public void close() {
        ImMoreSupport.closeAll();
    }

    /** What a camera reads off the image: zxing core decodes the bitmap. */
    private static Result scan(Bitmap bmp) throws Exception {
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px))));
    }

    private static Bitmap shownImage(View v) {
        if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
            return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Bitmap b = shownImage(((ViewGroup) v).getChildAt(i));
                if (b != null) return b;
            }
        }
        return null;
    }

    private static JSONObject payload(String code) throws Exception {
        String data = new JSONObject(code).getString("data");
        return new JSONObject(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8));
    }

    /** The info page's "QR code" shows a code that scans to the group, its owner and name. */
    @Test
    public void infoPageShowsTheGroupsCode() throws Exception {
        String groupId = GroupSupport.group(LISI, "QR team", ME);
        GroupInfoActivity info = GroupSupport.openInfo(groupId, 2);
        GroupSupport.footer(info).findViewById(R.id.group_qr_code).performClick();
        Intent show = shadowOf(info).getNextStartedActivity();
        assertEquals(GroupQRUI.class.getName(), show.getComponent().getClassName());
        GroupQRUI qr = ImMoreSupport.open(GroupQRUI.class, show);
        JSONObject p = payload(scan(shownImage(qr.getWindow().getDecorView())).getText());
        assertEquals(groupId, p.getString("groupid"));
        assertEquals(LISI, p.getString("owner"));
        assertEquals("QR team", p.getString("name"));
    }

    /** Scanning Li Si's code for a group I am not in, then confirming, makes me a member and opens its chat. */
    @Test
    public void scanConfirmAndJoin() throws Exception {
        String groupId = ImMoreSupport.groupWith(LISI, "Open day", WANGWU);
        ECGroup group = ECGroup.fromJson(GroupSupport.detail(LISI, groupId).getJSONObject("group"));
        Bitmap onLisisPhone = GroupQRUI.encode(GroupQRUI.buildShareCode(group), 480);
        String[] rest = GroupSupport.pointRest();
        try {
            CustomScannerActivity scanner = ImMoreSupport.open(CustomScannerActivity.class, null);
            scanner.onScanResult(scan(onLisisPhone));
            Intent confirm = shadowOf(scanner).getNextStartedActivity();
            assertEquals(ConfirmJoinGroupActivity.class.getName(), confirm.getComponent().getClassName());

            ConfirmJoinGroupActivity join = ImMoreSupport.open(ConfirmJoinGroupActivity.class, confirm);
            assertEquals("Open day", String.valueOf(((TextView) join.findViewById(R.id.group_name)).getText()));
            assertFalse(GroupSupport.roles(groupId).containsKey(ME));
            join.findViewById(R.id.group_join).performClick();
            ImMoreSupport.waitFor(() -> GroupSupport.roles(groupId).containsKey(ME));
            ImMoreSupport.waitFor(join::isFinishing);
            Intent chat = shadowOf(join).getNextStartedActivity();
            assertNotNull(chat);
            assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals(groupId, chat.getStringExtra("recipients"));
        } finally {
            GroupSupport.restoreRest(rest);
        }
    }

    /** The scanner's album button picks a picture of Li Si's code; it is read and the confirm screen opens. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void scanACodeFromTheAlbum() throws Exception {
        String groupId = ImMoreSupport.groupWith(LISI, "Album day", WANGWU);
        ECGroup group = ECGroup.fromJson(GroupSupport.detail(LISI, groupId).getJSONObject("group"));
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            GroupQRUI.encode(GroupQRUI.buildShareCode(group), 480).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaSupport.cameraAlbum(picture);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        CustomScannerActivity scanner = ImMoreSupport.open(CustomScannerActivity.class, null);
        scanner.findViewById(R.id.turn_album).performClick();
        Intent pick = shadowOf(scanner).getNextStartedActivity();
        com.yuntongxun.plugin.gallery.PickerActivity picker = ImMoreSupport.open(com.yuntongxun.plugin.gallery.PickerActivity.class, pick);
        View root = picker.getWindow().getDecorView();
        MediaSupport.grid(root).getChildAt(0).performClick();
        MediaSupport.withText(root, "使用(1)").performClick();
        shadowOf(scanner).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        final Intent[] confirm = new Intent[1];
        ImMoreSupport.waitFor(() -> (confirm[0] = shadowOf(scanner).getNextStartedActivity()) != null);
        assertEquals(ConfirmJoinGroupActivity.class.getName(), confirm[0].getComponent().getClassName());
        assertEquals(groupId, payload(confirm[0].getStringExtra("result")).getString("groupid"));
    }
}
