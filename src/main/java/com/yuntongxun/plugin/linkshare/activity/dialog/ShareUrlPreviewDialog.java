package com.yuntongxun.plugin.linkshare.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows how a shared link will look (its picture, title and description) and asks to confirm;
 * it opens as soon as it is made.
 */
public class ShareUrlPreviewDialog {

    public interface OnPreviewOperateListener {
        void onPreviewOperate();

        void cancelPreviewOperate();
    }

    public ShareUrlPreviewDialog(Context context, String imagePath, String title, String description,
                                 final OnPreviewOperateListener listener) {
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.HORIZONTAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        body.setPadding(pad, pad, pad, pad);
        if (!TextUtils.isEmpty(imagePath)) {
            ImageView image = new ImageView(context);
            image.setImageBitmap(BitmapFactory.decodeFile(imagePath));
            body.addView(image, new LinearLayout.LayoutParams(pad * 4, pad * 4));
        }
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad / 2, 0, 0, 0);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        texts.addView(titleView);
        TextView descView = new TextView(context);
        descView.setText(description);
        texts.addView(descView);
        body.addView(texts);
        new AlertDialog.Builder(context)
                .setView(body)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onPreviewOperate();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.cancelPreviewOperate();
                        }
                    }
                })
                .show();
    }
}
