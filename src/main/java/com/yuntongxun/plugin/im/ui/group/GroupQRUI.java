package com.yuntongxun.plugin.im.ui.group;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.plugin.common.common.utils.Base64;
import com.yuntongxun.plugin.common.ui.ECSuperActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A group's join code as a QR code, which others scan to join; the host may share the code.
 */
public class GroupQRUI extends ECSuperActivity {

    private static OnGroupShareCodeListerner sShareListener;

    private String mShareCode;

    public static void setOnGroupShareCodeListerner(OnGroupShareCodeListerner listener) {
        sShareListener = listener;
    }

    /**
     * The text of the group's join code: {"type":"joinGroup","data":Base64({"groupid","owner","name","count"})}
     * (the confirm screen shows the name and count; joining by the code names the owner).
     */
    public static String buildShareCode(ECGroup group) {
        try {
            JSONObject data = new JSONObject().put("groupid", group.getGroupId()).put("owner", group.getOwner())
                    .put("name", group.getName()).put("count", group.getCount());
            return new JSONObject().put("type", "joinGroup")
                    .put("data", Base64.encode(data.toString().getBytes(StandardCharsets.UTF_8))).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public View getContentLayoutView() {
        ECGroup group = getIntent().getParcelableExtra("extra_group_id");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView name = new TextView(this);
        name.setTextSize(18);
        name.setGravity(Gravity.CENTER);
        layout.addView(name);
        ImageView qr = new ImageView(this);
        layout.addView(qr, new LinearLayout.LayoutParams(dp(240), dp(240)));
        Button share = new Button(this);
        share.setText("分享");
        layout.addView(share);
        if (group != null) {
            name.setText(group.getName());
            mShareCode = buildShareCode(group);
            qr.setImageBitmap(encode(mShareCode, dp(240)));
        }
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sShareListener != null && mShareCode != null) sShareListener.onGroupShareCode(GroupQRUI.this, mShareCode);
            }
        });
        return layout;
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /** The text as a QR code bitmap of the given size. */
    public static Bitmap encode(String text, int size) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) bmp.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
            return bmp;
        } catch (WriterException e) {
            return null;
        }
    }

    public String getShareCode() {
        return mShareCode;
    }
}
