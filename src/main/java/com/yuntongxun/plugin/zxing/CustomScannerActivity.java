/*
 * Hosts a live camera barcode scanner inside the app's activity frame, and also lets the user pick
 * one photo from the gallery to decode instead. The CaptureManager runs the camera scan and
 * receives every lifecycle, state-saving and permission call. The torch button mirrors the torch
 * state that the scanner view reports back. Photo decoding goes through ZXingHelper with this
 * activity as its listener: onScanStart shows a progress dialog, onScanResult hands readable text
 * to ZXingHelper.startQRCodeResult and closes the activity, and failures show a toast.
 */
package com.yuntongxun.plugin.zxing;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.Size;
import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.common.ui.ECSuperActivity;
import com.yuntongxun.plugin.gallery.PhotoPicker;

public class CustomScannerActivity extends ECSuperActivity implements DecoratedBarcodeView.TorchListener,
        View.OnClickListener , OnScanQRCodeListener {

    private CaptureManager capture;
    private ImageView switchFlashlightButton;
    private ImageView photoButton;
    /**
     * Set only by onTorchOn and onTorchOff, so it holds the torch state the view last confirmed
     * rather than the last request made by switchFlashlight.
     */
    private boolean mTorch = false;

    /**
     * Passed to the photo picker and matched again in onActivityResult to recognise the picked
     * image.
     */
    public static final int REQUEST_CODE_LOAD_IMAGE = 4;

    private DecoratedBarcodeView barcodeScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(R.string.main_zxing);

        barcodeScannerView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        barcodeScannerView.setTorchListener(this);

        BarcodeView barcodeView = barcodeScannerView.getBarcodeView();
        if(barcodeView != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            // The scan frame is a square at three quarters of the shorter screen side, with 320
            // used if the metrics report zero. A 1080 by 1920 screen gives min 1080, then 3 * 1080
            // / 4 = 810, so an 810 by 810 frame; the fallback gives 240.
            screenHeight = screenWidth < screenHeight ? screenWidth : screenHeight;
            if(screenHeight <= 0 ) {
                screenHeight = 320;
            }
            screenHeight = 3 * screenHeight / 4;
            barcodeView.setFramingRectSize(new Size(screenHeight , screenHeight));
        }

        switchFlashlightButton = (ImageView) findViewById(R.id.turn_light);
        photoButton = (ImageView) findViewById(R.id.turn_album);

        // On devices without a camera flash the torch button is hidden, so onClick can't reach
        // switchFlashlight from it.
        if (!hasFlash()) {
            switchFlashlightButton.setVisibility(View.GONE);
        }

        switchFlashlightButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);

        // The capture manager reads scan options from the launching intent and restores any saved
        // state; decode then starts scanning camera frames.
        capture = new CaptureManager(this, barcodeScannerView);
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    /**
     * Forwards permission answers so the capture manager can go on once camera access is granted
     * or refused.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view sees each key first, and only keys it doesn't consume fall through to
        // the default handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ytx_activity_captrue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(getClass().getName(), "onActivityResult...     requestCode=" + requestCode + ", resultCode="+resultCode);
        // Only result code 100 together with REQUEST_CODE_LOAD_IMAGE leads anywhere. The picked
        // image arrives as a Uri in the OUT_PUT extra, and its path is decoded by ZXingHelper with
        // this activity receiving the scan callbacks. Missing data, a missing Uri or an empty path
        // ends without any message.
        switch (resultCode) {
            // result code returned by the photo picker
            case 100:
                switch (requestCode) {
                    case REQUEST_CODE_LOAD_IMAGE:
                        if (null == data) {
                            return;
                        }
                        Uri uri = data.getParcelableExtra("OUT_PUT");
                        if (uri == null) {
                            return;
                        }
                        String path = uri.getPath();
                        if (!TextUtil.isEmpty(path)) {
                            ZXingHelper.getInstance().startScanQRCode(this, path, this);
                        }

                        break;
                }
                break;

            default:
                break;
        }
    }

    private boolean hasFlash() {
        return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Asks the view for the opposite of the last reported state; the icon and mTorch change only
     * when the view calls back.
     */
    public void switchFlashlight() {
        if(this.mTorch) {
            this.barcodeScannerView.setTorchOff();
        } else {
            this.barcodeScannerView.setTorchOn();
        }

    }

    @Override
    public void onTorchOn() {
        this.mTorch = true;
        this.switchFlashlightButton.setImageResource(R.drawable.ytx_turn_off_light);
    }

    @Override
    public void onTorchOff() {
        this.mTorch = false;
        this.switchFlashlightButton.setImageResource(R.drawable.ytx_turn_on_light);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.turn_light) {
            switchFlashlight();
        } else if (id == R.id.turn_album) {
            // Opens the gallery picker for a single image, without its camera option; the choice
            // comes back through onActivityResult.
            PhotoPicker.builder()
                    .showCamera(false) // 是否显示拍照
                    .limit(1) // 最多选择数
                    .start(this, REQUEST_CODE_LOAD_IMAGE);
        }
    }

    /**
     * ZXingHelper calls this from its IO worker thread, so the progress dialog has to be posted to
     * the UI thread.
     */
    @Override
    public void onScanStart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPostingDialog(R.string.ytx_zxing_decode_bitmap);
            }
        });
    }

    @Override
    public void onScanResult(Result result) {
        dismissDialog();
        // Runs on the main thread. A result with text is routed by ZXingHelper.startQRCodeResult,
        // which may open a web page or notify a listener, before this activity finishes. A null
        // result or empty text only shows the decode-error toast, and the scanner stays open.
        if(result != null && !TextUtil.isEmpty(result.getText())) {
            ZXingHelper.getInstance().startQRCodeResult(this, result);
            finish();
        } else {
            ToastUtil.showMessage(R.string.ytx_zxing_decode_error);
        }
    }

    @Override
    public void onScanError(Throwable throwable) {
        dismissDialog();
        ToastUtil.showMessage(R.string.ytx_zxing_decode_error);
    }

}
