/*
 * Lets the user pick one photo and type a caption, then hands both back to the caller. Tapping the
 * grid opens the photo picker (request 1). A result on request 3023 copies the captured file into
 * the image directory and rotates it if needed. Either route replaces the single selected photo
 * and refreshes the grid adapter, which shares mSelectedPhoto. Send requires both a caption and a
 * photo, saves the path to preferences and returns PATH and CONTENT with result code 9; leaving
 * with input in place asks for confirmation first.
 */
package com.yuntongxun.plugin.im.ui.chatting;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.yuntongxun.plugin.common.common.dialog.RXAlertDialog;
import com.yuntongxun.plugin.common.common.utils.DemoUtils;
import com.yuntongxun.plugin.common.common.utils.ECPreferenceSettings;
import com.yuntongxun.plugin.common.common.utils.ECPreferences;
import com.yuntongxun.plugin.common.common.utils.FileAccessor;
import com.yuntongxun.plugin.common.common.utils.FileUtils;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.common.ui.ECSuperActivity;
import com.yuntongxun.plugin.common.ui.base.RXDialogMgr;
import com.yuntongxun.plugin.emoji.CCPEditText;
import com.yuntongxun.plugin.gallery.PhotoPicker;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.circle.adapter.NewCircleImageGridAdapter;
import com.yuntongxun.plugin.im.ui.circle.model.CircleImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SendRichPhotoActivity extends ECSuperActivity implements AdapterView.OnItemClickListener {

    /**
     * Intent extra keys for the returned image path and caption text.
     */
    public static final String PATH = "path";
    public static final String CONTENT = "content";

    private GridView imageGridView;
    /**
     * Shared with the grid adapter, which reads it on each notifyDataSetChanged; it holds at most
     * one entry because every new pick clears it first.
     */
    private ArrayList<CircleImageInfo> mSelectedPhoto = new ArrayList<CircleImageInfo>();
    private NewCircleImageGridAdapter mAdapter;
    /**
     * Caption length limit, enforced by the input filter and counted down in countWords.
     */
    private int shareContentTotalCount = 150;
    private int maxSelectPhoto = 1;
    private TextView countWords;
    private CCPEditText shareContent;
    private String path;
    /**
     * Source file read on request 3023, then overwritten with the path of the copied image.
     */
    private String mFilePath ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.ytx_send_rich_image));
        setOnBackItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendRichPhotoActivity.this.hideSoftKeyboard();
                doQuitEdit();
            }
        });
        setActionMenuItem(0, getString(R.string.app_send), new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onSendRichPhoto();
                return true;
            }
        });
        initView();
    }

    /**
     * Index given to the next CircleImageInfo; reset to 0 whenever the selection is cleared, so it
     * is 1 after each pick.
     */
    private int selectIndex = 0;

    private void initView() {
        shareContent = (CCPEditText) findViewById(R.id.shareContent);
        shareContent.addTextChangedListener(mShareContentTextWatcher);

        // Caps the caption at 150 characters.
        InputFilter[] filters = {new InputFilter.LengthFilter(shareContentTotalCount)};
        shareContent.setFilters(filters);

        countWords = (TextView) findViewById(R.id.countWords);
        countWords.setText("" + shareContentTotalCount);

        imageGridView = (GridView) findViewById(R.id.imageGridView);
        imageGridView.setOnItemClickListener(this);
        /** 九宫图 */
        mAdapter = new NewCircleImageGridAdapter(this, mSelectedPhoto, maxSelectPhoto);
        imageGridView.setAdapter(mAdapter);
    }


    private TextWatcher mShareContentTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Shows the characters left: 40 typed leaves 150 - 40 = 110.
        @Override
        public void afterTextChanged(Editable s) {
            int count = shareContentTotalCount - s.length();
            countWords.setText("" + count);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_circle_log;
    }

    /**
     * 完成信息编辑，返回图片路径和文字内容
     */
    public void onSendRichPhoto() {
        hideSoftKeyboard();

        // A true result from checkSendCondition means sending is blocked and a toast has already
        // been shown.
        if (checkSendCondition()) {
            return;
        }

        try {
            // Stores the image path and a preview flag before returning. The activity finishes
            // even if this block throws, and in that case no result is set.
            ECPreferences.savePreference(ECPreferenceSettings.SETTINGS_CROPIMAGE_OUTPUTPATH, path, true);
            ECPreferences.savePreference(ECPreferenceSettings.SETTINGS_PREVIEW_SELECTED, true, true);

            Intent captureIntent = new Intent();
            captureIntent.putExtra(PATH, path);
            captureIntent.putExtra(CONTENT, shareContent.getText().toString());
            setResult(9, captureIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * 检查发送条件
     */
    private boolean checkSendCondition() {
        // Requires both a non-blank caption and a selected photo; whitespace-only text counts as
        // empty.
        if (TextUtils.isEmpty(shareContent.getText().toString().trim())
                || mSelectedPhoto.size() <= 0) {
            ToastUtil.showMessage(R.string.tip_input_photo_text);
            return true;
        }
        return false;
    }

    /**
     * 对正在编辑的状态其做详细处理 当没有输入内容直接关闭改正页面 如果有输入内容选择是否放弃本次编辑
     */
    private void doQuitEdit() {
        // Any text, even whitespace, or a selected photo brings up the confirm dialog. Its
        // positive button finishes the activity, and no listener is set for the other button.
        if (!TextUtils.isEmpty(shareContent.getText()) || mSelectedPhoto.size() > 0) {
            RXAlertDialog dialog = RXDialogMgr
                    .showDialog(this, null, getString(R.string.tip_exit_eit_rich_text), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            finish();
                        }
                    }, null);
            if (dialog != null) {
                dialog.show();
            }
        } else {
            finish();
        }
    }

    /**
     * Any cell opens the picker, limited to the remaining slots: 1 - 0 = 1 with nothing selected.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    /** 图片选择 */
        PhotoPicker.builder().showCamera(true).isSendRichPhoto(true).
                limit(maxSelectPhoto - mSelectedPhoto.size()).start(this, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选择图片
        if ( requestCode == 1 ) {

            if ( data == null ) return;
            // Type 1 delivers one Uri under OUT_PUT and type 1024 a list under OUT_PUT_IMAGES; any
            // other type leaves the list empty and nothing changes.
            int type = data.getIntExtra( "MEDIA_TYPE", -1 );
            List<Uri> files = new ArrayList<Uri>();
            if ( type == 1 ) {
                files.add(( Uri ) data.getParcelableExtra( "OUT_PUT" ));
            } else if ( type == 1024 ) {
                files = data.getParcelableArrayListExtra( "OUT_PUT_IMAGES" );
            }
            if ( files != null && !files.isEmpty() ) {
                Iterator<Uri> iterator = files.iterator();

                while ( iterator.hasNext() ) {
                    Uri file = iterator.next();
                    // Each absolute Uri clears the previous selection before adding itself, so
                    // with several Uris only the last remains and path points to it.
                    if ( file != null && file.isAbsolute() ) {
                        path = file.getPath();

                        CircleImageInfo circleImageInfo = new CircleImageInfo(file.getPath(), "",selectIndex);
                        if ( mSelectedPhoto.size() > 0 ) {
                            mSelectedPhoto.clear();
                            selectIndex = 0;
                        }
                        mSelectedPhoto.add(circleImageInfo);
                        selectIndex ++;
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
            return;
        }
        if (requestCode == 3023) {
            File file = new File(mFilePath);
            if (!file.exists()){
                return ;
            }
            // The copy is named by an MD5 of the current time plus the source path, so repeated
            // results get distinct files.
            int degrees = DemoUtils.getBitmapDegrees(mFilePath);
            String mFileName = DemoUtils.md5(System.currentTimeMillis() + mFilePath);
            String fileName = mFileName + ".jpg";
            String outDir = FileAccessor.getImagePathName().getAbsolutePath();
            FileUtils.copyFile(outDir, mFileName, ".jpg",
                    FileUtils.readFlieToByte(mFilePath, 0, FileUtils.decodeFileLength(mFilePath)));
            // When getBitmapDegrees reports a rotation, the copy is rewritten rotated. If that
            // fails, the method returns and the selection is left unchanged.
            if (degrees != 0) {
                if (!DemoUtils.rotateCreateBitmap(outDir + File.separator + fileName,
                        degrees, Bitmap.CompressFormat.JPEG, outDir, fileName)) {
                    return;
                }
            }

            // From here on, both mFilePath and the path sent back refer to the copy in the image
            // directory.
            mFilePath = outDir + File.separator + fileName;
            path = mFilePath;
            CircleImageInfo circleImageInfo = new CircleImageInfo(mFilePath, "",selectIndex);
            if ( mSelectedPhoto.size() > 0 ) {
                mSelectedPhoto.clear();
                selectIndex = 0;
            }
            mSelectedPhoto.add(circleImageInfo);
            selectIndex ++;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The hardware back key goes through the same confirm-before-quit check as the action bar back
     * button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doQuitEdit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
