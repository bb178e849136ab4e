package com.yuntongxun.plugin.gallery;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yuntongxun.plugin.gallery.Utils.MediaController;
import com.yuntongxun.plugin.gallery.data.MediasLogic;
import com.yuntongxun.plugin.gallery.ui.ImageFolderMgrView;
import com.yuntongxun.plugin.gallery.widget.BackupImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The picture picker PhotoPicker opens: a grid of the chosen album's pictures (the album switched
 * with the folder list), up to PARAM_IMAGE_SZIE of them picked (9 when not given). "Use" returns
 * one picture as MEDIA_TYPE 1 with its Uri in OUT_PUT, several as MEDIA_TYPE 1024 with their Uris
 * in OUT_PUT_IMAGES.
 */
public class PickerActivity extends AppCompatActivity implements ImageFolderMgrView.OnImageFolderCallback {

    /** The result code of a pick, the one its callers read (CustomScannerActivity acts on 100 only). */
    public static final int RESULT_PICKED = 100;

    private final List<MediaController.PhotoEntry> mPhotos = new ArrayList<>();
    private final ArrayList<String> mSelected = new ArrayList<>();
    private int mLimit;
    private TextView mTitleView;
    private TextView mUseView;
    private GridAdapter mAdapter;
    private ImageFolderMgrView mFolderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gallery.init(this);
        mLimit = getIntent().getIntExtra("PARAM_IMAGE_SZIE", 9);
        MediasLogic.getInstance().setAlbums(MediaController.loadAlbums(this, false, "所有图片"));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(Color.parseColor("#1E88E5"));
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        mTitleView = new TextView(this);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFolderView.startSwitch();
            }
        });
        bar.addView(mTitleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        mUseView = new TextView(this);
        mUseView.setTextColor(Color.WHITE);
        mUseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelected();
            }
        });
        bar.addView(mUseView);
        root.addView(bar);

        FrameLayout body = new FrameLayout(this);
        GridView grid = new GridView(this);
        grid.setNumColumns(4);
        grid.setHorizontalSpacing(4);
        grid.setVerticalSpacing(4);
        mAdapter = new GridAdapter();
        grid.setAdapter(mAdapter);
        body.addView(grid);
        mFolderView = new ImageFolderMgrView(this, null);
        mFolderView.setOnImageFolderCallback(this);
        body.addView(mFolderView);
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        showAlbum(MediasLogic.getInstance().getChosen());
    }

    private void showAlbum(MediaController.AlbumEntry album) {
        mPhotos.clear();
        if (album != null) {
            mPhotos.addAll(album.photos);
            mTitleView.setText(album.bucketName + " ▾");
        } else {
            mTitleView.setText("所有图片");
        }
        mAdapter.notifyDataSetChanged();
        updateUse();
    }

    @Override
    public void onFolder(MediaController.AlbumEntry folder) {
        showAlbum(folder);
        mFolderView.startSwitch();
    }

    private void updateUse() {
        mUseView.setText("使用(" + mSelected.size() + ")");
        mUseView.setEnabled(!mSelected.isEmpty());
    }

    private void toggle(String path) {
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() < mLimit) {
            mSelected.add(path);
        }
        mAdapter.notifyDataSetChanged();
        updateUse();
    }

    private void returnSelected() {
        if (mSelected.isEmpty()) {
            return;
        }
        Intent data = new Intent();
        if (mSelected.size() == 1) {
            data.putExtra(PhotoPicker.MEDIA_TYPE, PhotoPicker.MEDIA_PICTURE);
            data.putExtra(PhotoPicker.OUT_PUT, Uri.fromFile(new File(mSelected.get(0))));
        } else {
            ArrayList<Uri> uris = new ArrayList<>();
            for (String path : mSelected) {
                uris.add(Uri.fromFile(new File(path)));
            }
            data.putExtra(PhotoPicker.MEDIA_TYPE, PhotoPicker.MEDIA_MULTI);
            data.putParcelableArrayListExtra(PhotoPicker.OUT_PUT_IMAGES, uris);
        }
        setResult(RESULT_PICKED, data);
        finish();
    }

    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPhotos.size();
        }

        @Override
        public Object getItem(int position) {
            return mPhotos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(PickerActivity.this);
                int size = parent.getWidth() > 0 ? parent.getWidth() / 4 : 180;
                cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                cell.addView(new BackupImageView(PickerActivity.this));
                TextView check = new TextView(PickerActivity.this);
                check.setTextColor(Color.WHITE);
                check.setPadding(8, 4, 8, 4);
                cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            }
            final MediaController.PhotoEntry photo = mPhotos.get(position);
            ((BackupImageView) cell.getChildAt(0)).setImage(photo.path, null, null);
            TextView check = (TextView) cell.getChildAt(1);
            int index = mSelected.indexOf(photo.path);
            check.setText(index >= 0 ? String.valueOf(index + 1) : "○");
            check.setBackgroundColor(index >= 0 ? Color.parseColor("#2E7D32") : Color.TRANSPARENT);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(photo.path);
                }
            });
            return cell;
        }
    }
}
