/*
 * Screen that lets the user crop an image and returns the result to the caller. onCreate reads the
 * source path from the "clip_image_path" extra and hands it to the ClipImageLayout. It also
 * registers a menu button that shows a progress dialog, clips and saves the bitmap in a runnable
 * handed to ECHandlerHelper, and stores the file Uri under "OUT_PUT". The result is set before
 * setResultCallback posts the dialog dismissal and finish() to the UI thread. Cancelling through
 * the back item or the back key finishes with RESULT_CANCELED.
 */
package com.yuntongxun.plugin.gallery.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.common.dialog.RXProgressDialog;
import com.yuntongxun.plugin.common.common.menu.ActionMenuItem;
import com.yuntongxun.plugin.common.common.utils.BitmapUtil;
import com.yuntongxun.plugin.common.common.utils.FileAccessor;
import com.yuntongxun.plugin.common.ui.ECSuperActivity;
import com.yuntongxun.plugin.common.ui.base.RXDialogMgr;
import com.yuntongxun.plugin.gallery.clip.ClipImageLayout;

import java.io.File;
import java.io.IOException;

public class ClipImageActivity extends ECSuperActivity {

  /**
   * Assigned only after a non-empty path is found, and read later by the clip runnable.
   */
  private ClipImageLayout mClipImageLayout;
  /**
   * Created lazily by showPostingdialog and set back to null on dismissal, so each show after a
   * dismissal builds a new dialog.
   */
  private RXProgressDialog mPostingdialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setActionBarTitle("");
    setOnBackItemClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
      }
    });
    setActionMenuItem(0, getString(R.string.ytx_picker_use), new MenuItem.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem menuItem) {
        showPostingdialog();
        // The clip, save and result steps run inside this runnable, and the UI work afterwards
        // goes through setResultCallback.
        new ECHandlerHelper().postRunnOnThead(new Runnable() {
          @Override
          public void run() {
            Bitmap bitmap = mClipImageLayout.clip();
            /*先保存再获取*/
            String mPreviewImageFilePath = null;
            try {
              // Built from the same folder and file name passed to saveImageFile below, so the
              // returned Uri names the file just written, for example IMESSAGE_AVATAR + "/u1.jpg"
              // for user id u1.
              mPreviewImageFilePath = FileAccessor.IMESSAGE_AVATAR + "/" + AppMgr.getUserId() + ".jpg";
              BitmapUtil.saveImageFile(bitmap, 100, Bitmap.CompressFormat.JPEG, FileAccessor.IMESSAGE_AVATAR, AppMgr.getUserId() + ".jpg");
              Intent data = new Intent();
              Bundle bundle = new Bundle();
              bundle.putParcelable("OUT_PUT", Uri.fromFile(new File(mPreviewImageFilePath)));
              data.putExtras(bundle);
              setResult(RESULT_OK, data);
            } catch (RuntimeException e) {
              // Only a RuntimeException from the clip or save turns the outcome into a cancel, and
              // finishing still goes ahead.
              setResult(RESULT_CANCELED);
            }
            // Called on both paths so the dialog is always dismissed and the activity finished
            // after the result is set.
            setResultCallback();
          }
        });
        return false;
      }
    }, ActionMenuItem.ActionType.BUTTON);
    String path = getIntent().getExtras().getString("clip_image_path");

    // An empty or null path ends the screen before the layout is looked up, with no explicit
    // result set.
    if (TextUtils.isEmpty(path)) {
      finish();
      return;
    }

    mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
    mClipImageLayout.setOnClipImageLayoutListener(new ClipImageLayout.OnClipImageLayoutListener() {
      @Override
      public void onClipImageLayout() {

      }
    });
    mClipImageLayout.setParams(path);
  }

  @Override
  public int getLayoutId() {
    return R.layout.ytx_picker_clip_image;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only the first key-down of a back press is handled, so a held key does not set the result
    // twice. The event still goes on to super.
    if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) {
      setResult(RESULT_CANCELED);
      finish();
    }
    return super.onKeyDown(keyCode, event);
  }

  private void setResultCallback() {
    ECHandlerHelper.postRunnOnUI(new Runnable() {
      @Override
      public void run() {
        dismissPostingdialog();
        finish();
      }
    });
  }

  private void showPostingdialog() {
    if (mPostingdialog == null) {
      mPostingdialog = RXDialogMgr.showProgress(this, "", null);
    }
    mPostingdialog.show();
  }

  private void dismissPostingdialog() {
    // Dismisses only a dialog that is actually showing, then drops the reference.
    if (mPostingdialog != null && mPostingdialog.isShowing()) {
      mPostingdialog.dismiss();
      mPostingdialog = null;
    }
  }
}
