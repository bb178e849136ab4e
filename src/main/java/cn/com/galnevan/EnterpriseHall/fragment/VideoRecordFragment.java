/*
 * Records a short MP4 clip from the device camera into a VideoView surface, then lets the user
 * replay it, retry, or hand the file back to the caller. The camera is opened by openCamera
 * whenever the camera field is null (on resume, on surface creation, on new arguments and on
 * retry) and previews on the shared surfaceHolder. When recording starts, prepareRecorder hands
 * the camera to a new MediaRecorder. Recording ends through stopRecording: by the stop button, by
 * the 30-second limit reported to onInfo, by a recorder error, or by leaving the fragment.
 * stopRecording releases both recorder and camera, so the next preview must reopen the camera.
 * Null in the camera and mediaRecorder fields marks "released" for every callback that shares
 * them.
 */
package cn.com.galnevan.EnterpriseHall.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.VideoView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.util.AppEnvironment;
import cn.com.galnevan.EnterpriseHall.util.ToastUtil;
import cn.com.galnevan.EnterpriseHall.view.widget.CommonTopBar;
import cn.com.galnevan.EnterpriseHall.xmpp.util.FileUtil;
import cn.com.galnevan.EnterpriseHall.xmpp.util.MimeTypeUtils;

import in.srain.cube.util.CLog;

import java.io.File;
import java.io.IOException;

public class VideoRecordFragment extends BaseFragment implements View.OnClickListener,
        MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener, SurfaceHolder.Callback,
        CommonTopBar.OnLeftClickListener, CommonTopBar.OnRightClickListener {

    /**
     * Holds a Camera.CameraInfo facing constant. Its initial 0 equals CAMERA_FACING_BACK, so
     * recording starts on the back camera. switchCamera flips it and onArgsReceived resets it, and
     * openCamera and prepareRecorder read it to pick the camera and the orientation hint.
     */
    private int cameraFacing = 0;
    private CommonTopBar topBar;
    private ImageView thumbnailView;
    private Chronometer timer;
    private VideoView videoView;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private Button switchButton;
    private Button startButton;
    private View retryButton;
    private View playButton;
    private Button stopButton;
    /**
     * True only after mediaRecorder.start() has returned in startRecording, until the next
     * stopRecording. The retry button does nothing while it is true.
     */
    private boolean recording;
    /**
     * Output file of the latest recording, replaced on every prepareRecorder call. It is kept
     * after stopRecording, so the thumbnail, playback and send steps can still read it.
     */
    private File videoFile;

    // 简单防止快速点击
    private long startTime;
    /**
     * endTime only holds the time of the click being checked. A startTime of zero means no guarded
     * click has been seen, so the next one is accepted at once.
     */
    private long endTime;
    /**
     * Frame taken from the recorded file after stopping; onLeave recycles it.
     */
    private Bitmap thumbnail;

    @Override
    public int getLayoutId() {
        return R.layout.video_record_fragment;
    }

    /**
     * Binds the views and registers this fragment as the surface callback, so the camera preview
     * starts in surfaceCreated once the surface exists.
     */
    @Override
    public void initContentView(View contentView) {
        topBar = (CommonTopBar) contentView.findViewById(R.id.commonTopBar);
        if (getBaseActivity().deviceInfo.isPad) {
            topBar.setLeftImage(R.drawable.back_pad);
        } else {
            topBar.setLeftImage(R.mipmap.back);
        }

        topBar.setTitle(R.string.video_record);
        topBar.setRightButtonVisible();
        topBar.setRightButtonText(R.string.send);
        topBar.setOnLeftClickListener(this);
        topBar.setOnRightClickListener(this);
        // Send stays disabled until a recording has been stopped, either by the stop button or by
        // reaching the maximum duration.
        topBar.rightButton.setEnabled(false);

        thumbnailView = (ImageView) contentView.findViewById(R.id.imageview);
        timer = (Chronometer) contentView.findViewById(R.id.chronometer);

        // VideoView
        videoView = (VideoView) contentView.findViewById(R.id.surface_video_record);
        surfaceHolder = videoView.getHolder();
        surfaceHolder.addCallback(this);
        // Push-buffer surfaces were required for camera preview on old Android releases; newer
        // releases ignore this setting.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        stopButton = (Button) contentView.findViewById(R.id.stop);
        stopButton.setOnClickListener(this);

        switchButton = (Button) contentView.findViewById(R.id.switch_btn);
        switchButton.setOnClickListener(this);

        playButton = contentView.findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);

        retryButton = contentView.findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(this);

        startButton = (Button) contentView.findViewById(R.id.start);
        startButton.setOnClickListener(this);
    }

    /**
     * Resets the screen to its pre-recording layout each time new arguments arrive, so the
     * fragment can be reused for another clip. Nothing happens while topBar is still null, that
     * is, before initContentView has bound the views.
     */
    @Override
    public void onArgsReceived(Object mParamsObj) {
        super.onArgsReceived(mParamsObj);

        if (topBar != null) {
            //字段初始化，以便多次拍照
            startTime = 0;
            endTime = 0;
            cameraFacing = 0;
            videoView.setMediaController(null);

            thumbnailView.setVisibility(View.GONE);

            videoView.setVisibility(View.VISIBLE);
            switchButton.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.INVISIBLE);
            stopButton.setVisibility(View.INVISIBLE);
            retryButton.setVisibility(View.INVISIBLE);

            // The camera may have been released by an earlier stopRecording. It is reopened here;
            // if that fails the preview is skipped and only the reset layout remains.
            if (camera == null && !openCamera()) {
                return;
            }

            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (IOException e) {
                CLog.v("BaseFragment", "Could not start the preview");
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the click guard so the first tap after resuming is accepted at once. If no camera can
     * be opened, the fragment navigates back through onLeftClick.
     */
    @Override
    public void onResume() {
        super.onResume();
        startTime = 0;
        endTime = 0;
        if (camera == null && !openCamera()) {
            //摄像头打开失败
            onLeftClick();
        }
    }

    /**
     * Frees the thumbnail bitmap, then stops any recording and releases the recorder and camera so
     * neither stays held while the fragment is away.
     */
    @Override
    public void onLeave() {
        super.onLeave();
        try{
            if(thumbnail != null && !thumbnail.isRecycled()){
                thumbnail.recycle();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        stopRecording();//停止录像 释放资源
    }

    /**
     * Any recorder error stops recording and releases the recorder and camera, then shows a toast.
     * The buttons are not switched to the stopped layout here.
     */
    @Override
    public void onError(MediaRecorder mediaRecorder, int i, int i1) {
        CLog.d("BaseFragment","onError...");
        stopRecording();
        ToastUtil.showToast("视频录制发出异常，停止录制");
    }

    /**
     * Reacts only to MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, which fires after the 30000 ms
     * limit set in prepareRecorder. It then applies the same stopped layout as the stop branch of
     * onClick, except that the thumbnail view is shown only when videoFile exists.
     */
    @Override
    public void onInfo(MediaRecorder mediaRecorder, int i, int i1) {
        Log.d("BaseFragment","onInfo...");
        if(i == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
            CLog.i("BaseFragment","record max duration reached...");
            stopRecording();
            retryButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.INVISIBLE);

            videoView.setVisibility(View.GONE);
            switchButton.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
            topBar.rightButton.setEnabled(true);
            timer.stop();
            if(videoFile != null) {
                thumbnailView.setVisibility(View.VISIBLE);
                thumbnail = FileUtil.getVideoThumbnail(videoFile.getAbsolutePath());
                if (thumbnail != null) {
                    thumbnailView.setImageBitmap(thumbnail);
                }
            }
        }
    }

    /**
     * The preview can only start once the surface exists, so the camera is reopened here if needed
     * and bound to the stored surfaceHolder.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        CLog.d("BaseFragment", "surfaceCreated... ");
        if (camera == null && !openCamera()) {
            return;
        }
        try {
            this.camera.setPreviewDisplay(this.surfaceHolder);
            this.camera.startPreview();
        } catch (IOException e) {
            CLog.v("BaseFragment", "Could not start the preview");
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        CLog.d("BaseFragment","surfaceChanged: Width x Height = "+i1+"x"+i2);
    }

    /**
     * With the surface gone the preview has nowhere to draw, so the camera is stopped and
     * released; the next surfaceCreated reopens it.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        CLog.d("BaseFragment","surfaceDestroyed ");
        if(this.camera != null ) {
            this.camera.stopPreview();
            releaseCamera();
        }
    }

    /**
     * Works in two passes. The first switch applies a 1.5-second guard to start, stop and retry;
     * the second switch performs the action. For example, a start at t=0 stores startTime; a stop
     * at t=1000 gives 1000 < 1500 and is dropped; a stop at t=2000 passes and becomes the new
     * startTime. Switch and play are not guarded.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.start:
            case R.id.stop:
            case R.id.btn_retry:
                if(startTime == 0){
                    startTime = System.currentTimeMillis();
                }else {
                    endTime = System.currentTimeMillis();
                    if (endTime - startTime < 1500) {
                        return;
                    }
                    startTime = System.currentTimeMillis();
                }
                break;
        }
        switch (v.getId()){
            case R.id.start:
                startRecording();
                switchButton.setVisibility(View.INVISIBLE);
                startButton.setVisibility(View.INVISIBLE);
                stopButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.INVISIBLE);
                // Setting the base to the current elapsedRealtime makes the chronometer count from
                // zero.
                timer.setBase(SystemClock.elapsedRealtime());//计时器清零
                timer.start();
                // Send is disabled while recording, so a file still being written cannot be sent.
                topBar.rightButton.setEnabled(false);
                break;
            case R.id.stop:
                // stopRecording also releases the camera, so the preview stays off until retry
                // reopens it.
                stopRecording();
                retryButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.INVISIBLE);

                videoView.setVisibility(View.GONE);
                switchButton.setVisibility(View.INVISIBLE);
                playButton.setVisibility(View.VISIBLE);
                topBar.rightButton.setEnabled(true);
                timer.stop();
                thumbnailView.setVisibility(View.VISIBLE);
                if (videoFile != null) {
                    thumbnail = FileUtil.getVideoThumbnail(videoFile.getAbsolutePath());
                    if (thumbnail != null) {
                        thumbnailView.setImageBitmap(thumbnail);
                    }
                }
                break;
            case R.id.switch_btn:
                switchCamera();
                break;
            case R.id.btn_play:
                if(videoFile != null) {
                    openVideo(videoFile.getAbsolutePath());
                }
                break;
            case R.id.btn_retry:
                // While not recording, retry restores the same layout as onArgsReceived and
                // restarts the preview on a reopened camera.
                if (!recording) {
                    videoView.setMediaController(null);

                    thumbnailView.setVisibility(View.GONE);

                    videoView.setVisibility(View.VISIBLE);
                    switchButton.setVisibility(View.VISIBLE);
                    startButton.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.INVISIBLE);
                    stopButton.setVisibility(View.INVISIBLE);
                    retryButton.setVisibility(View.INVISIBLE);

                    if (camera == null && !openCamera()) {
                        break;
                    }

                    try {
                        camera.setPreviewDisplay(surfaceHolder);
                        camera.startPreview();
                    } catch (IOException e) {
                        CLog.v("BaseFragment", "Could not start the preview");
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Sends only when the send button is enabled, which happens after a recording has stopped.
     */
    @Override
    public void onRightClick() {
        if(topBar.rightButton.isEnabled()){
            sendVideo();
        }
    }

    /**
     * On phones the activity goes back. On tablets the parent's content pane is swapped back to
     * ChattingFragment, using the container id of whichever parent hosts this fragment; any other
     * parent leaves the screen unchanged.
     */
    @Override
    public void onLeftClick() {
        if (!getBaseActivity().deviceInfo.isPad) {
            getBaseActivity().goBack();
        } else {
            if (getParentFragment() instanceof MessageFragment) {
                ((MessageFragment) getParentFragment()).replaceFragment(R.id.fl_message_content, ChattingFragment.class, null);
            } else if(getParentFragment() instanceof ContactsFragment) {
                ((ContactsFragment) getParentFragment()).replaceFragment(R.id.fl_contacts_content, ChattingFragment.class, null);
            }
        }
    }

    /**
     * Opens the back or front camera according to cameraFacing and re-registers the surface
     * callback. It sets the preview rotation to 90 on phones; on tablets it is 0 in requested
     * landscape and 180 otherwise. It returns false after logging any RuntimeException, such as a
     * busy or absent camera.
     */
    @SuppressWarnings({"deprecation", "deprecated"})
    private boolean openCamera() {
        try {
            // Open and Initialize the camera
            if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            } else {
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            }
            camera.lock();

            surfaceHolder = videoView.getHolder();
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            if (getBaseActivity().deviceInfo.isPad) {
                if (getBaseActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    camera.setDisplayOrientation(0);
                } else {
                    camera.setDisplayOrientation(180);
                }
            } else {
                camera.setDisplayOrientation(90);
            }
            return true;
        } catch (RuntimeException e) {
            CLog.v("BaseFragment", "初始化相机失败...");
            e.printStackTrace();
            return false;
        }
    }

    //开始录制前的准备工作
    @SuppressWarnings({"deprecated", "deprecation"})
    private void prepareRecorder() {
        // Builds the recorder in the order MediaRecorder requires: camera, sources, orientation
        // hint, output format, encoders, output file, duration limit, preview surface, then
        // prepare. If prepare throws, the recorder is released and left null, which startRecording
        // checks.
        if (camera == null && !openCamera()) {
            return;
        }

        videoView.setVisibility(View.VISIBLE);
        thumbnailView.setVisibility(View.GONE);
        startButton.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.INVISIBLE);

        // The camera's own preview is stopped because the recorder drives the preview through
        // setPreviewDisplay from here on.
        camera.stopPreview();
        
        mediaRecorder = new MediaRecorder();

        // The camera must be unlocked before setCamera so that MediaRecorder can take it over.
        camera.unlock();

        mediaRecorder.setCamera(camera);

        // Set sources
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // The hint tags the file with a rotation for players. On phones it is 90 for the back
        // camera and 270 for the front. On tablets it depends on facing and requested orientation:
        // for example, the front camera in landscape gets 180 and the back camera in landscape
        // gets 0.
        if (getBaseActivity().deviceInfo.isPad) {
            if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                if (getBaseActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    mediaRecorder.setOrientationHint(180);
                } else {
                    mediaRecorder.setOrientationHint(0);
                }
            } else {
                if (getBaseActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    mediaRecorder.setOrientationHint(0);
                } else {
                    mediaRecorder.setOrientationHint(180);
                }
            }
        } else {
            if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mediaRecorder.setOrientationHint(270);
            } else {
                mediaRecorder.setOrientationHint(90);
            }
        }

        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // Each preparation creates a new file, so after a retry videoFile points to the fresh
        // recording.
        videoFile = FileUtil.createFile(AppEnvironment.getStoragePath("/./AppHall2017/Video"));

        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(videoFile.getPath());
        // At 30000 ms the recorder stops on its own and reports
        // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED to onInfo.
        mediaRecorder.setMaxDuration(30 * 1000); // Set max duration 30 sec.

        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            // This is thrown if the previous calls are not called with the
            // proper order
            e.printStackTrace();
            releaseRecorder();
        } catch (IOException e) {
            e.printStackTrace();
            releaseRecorder();
        }
    }

    /**
     * Reuses an already prepared recorder or prepares a new one. The second null check catches a
     * failed preparation. The listeners are attached just before start, so limit and error events
     * reach this fragment.
     */
    public void startRecording(){
        if (mediaRecorder == null) {
            prepareRecorder();
        }
        if (mediaRecorder == null) {
            return;
        }

        mediaRecorder.setOnInfoListener(this);
        mediaRecorder.setOnErrorListener(this);

        mediaRecorder.start();

        recording = true;
    }

    /**
     * Listeners are detached first so no callback fires during teardown. MediaRecorder.stop throws
     * a RuntimeException when no valid data was recorded, for example when stop comes right after
     * start; that case is logged and ignored. Every step checks for null, so the method can also
     * be called when nothing is open.
     */
    public void stopRecording() {
        if (mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.setOnInfoListener(null);
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                CLog.d("BaseFragment", "Got RuntimeException in stopRecording");
            }
        }
        releaseRecorder();
        if (camera != null) {
            camera.stopPreview();
            releaseCamera();
        }
        recording = false;
    }
    
    /**
     * Setting the field to null marks the camera as released, so the next preview path reopens it
     * through openCamera.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Setting the field to null makes startRecording prepare a new recorder next time.
     */
    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Puts the file name and absolute path into an Intent. On phones it becomes the activity
     * result with RESULT_OK, followed by going back. On tablets it also carries requestCode 6 and
     * is handed to ChattingFragment through the parent's replaceFragment.
     */
    @SuppressWarnings("deprecation")
    private void sendVideo() {
        if(videoFile != null) {
            Intent intent = new Intent();
            intent.putExtra("file_name", videoFile.getName());
            intent.putExtra("file_url", videoFile.getAbsolutePath());
            if(getBaseActivity().deviceInfo.isPad){
                intent.putExtra("requestCode",6);
                if (getParentFragment() instanceof MessageFragment) {
                    ((MessageFragment) getParentFragment()).replaceFragment(R.id.fl_message_content, ChattingFragment.class, intent);
                } else if(getParentFragment() instanceof ContactsFragment) {
                        ((ContactsFragment) getParentFragment()).replaceFragment(R.id.fl_contacts_content, ChattingFragment.class, intent);
                }
            }else{
                getBaseActivity().setResult(Activity.RESULT_OK,intent);
                onLeftClick();
            }
        }
    }

    /**
     * Runs only with at least two cameras, and the switch button is disabled during the swap. It
     * releases the current camera, opens the other facing, applies the same display rotation as
     * openCamera, and binds the preview. On a failure the camera is released and left null.
     */
    @SuppressWarnings("deprecation")
    public void switchCamera() {
        if (camera == null) {
            return;
        }

        if (Camera.getNumberOfCameras() >= 2) {
            switchButton.setEnabled(false);

            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }

            try {
            switch (cameraFacing) {
                case Camera.CameraInfo.CAMERA_FACING_BACK:
                    camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                    cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                    break;
                case Camera.CameraInfo.CAMERA_FACING_FRONT:
                    camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                    cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
                default:
                    break;
            }
                camera.lock();
                if (getBaseActivity().deviceInfo.isPad) {
                    if (getBaseActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        camera.setDisplayOrientation(0);
                    } else {
                        camera.setDisplayOrientation(180);
                    }
                } else {
                    camera.setDisplayOrientation(90);
                }
                camera.setPreviewDisplay(videoView.getHolder());
                camera.startPreview();
            } catch (IOException e) {
                camera.release();
                camera = null;
            } catch (RuntimeException e) {
                releaseCamera();
            }
            switchButton.setEnabled(true);
        }
    }

    /**
     * Opens the recorded file in an external viewer with ACTION_VIEW and its MIME type.
     * FLAG_ACTIVITY_NEW_TASK is added; any exception, such as no app handling the type, is printed
     * and ignored.
     */
    private void openVideo(String path) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 设置文件的mime-type类型，不同类型的文件，对应的mime-type也有不同
            intent.setAction(android.content.Intent.ACTION_VIEW);
            String type = MimeTypeUtils.getMimeType(getFragmentContext(), path);
            intent.setDataAndType(Uri.fromFile(new File(path)), type);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
