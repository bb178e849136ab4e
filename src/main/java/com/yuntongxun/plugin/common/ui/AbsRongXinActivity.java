/*
 * Base activity that adds swipe-back navigation, suppression of repeated launches, a shared
 * progress dialog and broadcast dispatch for the screens built on it. onCreate registers two
 * receivers: one for kick-off, Bluetooth headset and subclass actions, and one for connectivity
 * changes. onDestroy unregisters both. initSwipeLayout moves the window content into a
 * SwipeBackLayout, which then drives onScrollParent, notifySettle and onSwipeBack. onPause and
 * onResume push and pop this activity with SwipeActivityManager and switch the gesture off and on.
 * Subclasses customise the behaviour through hooks such as getReceiverAction, handleKickOffAction,
 * onHandleReceiver, isEnableSwipe and enableConvertFromTranslucent.
 */
package com.yuntongxun.plugin.common.ui;

import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.booter.CCPReceivers;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.SDKCoreHelper;
import com.yuntongxun.plugin.common.common.AnimatorUtils;
import com.yuntongxun.plugin.common.common.SDKVersionUtils;
import com.yuntongxun.plugin.common.common.SwipTranslucentMethodUtils;
import com.yuntongxun.plugin.common.common.SwipeActivityManager;
import com.yuntongxun.plugin.common.common.dialog.RXProgressDialog;
import com.yuntongxun.plugin.common.common.utils.LanguageSettingUtil;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.SupportSwipeModeUtils;
import com.yuntongxun.plugin.common.common.view.SwipeBackLayout;
import com.yuntongxun.plugin.common.ui.base.RXDialogMgr;
import com.yuntongxun.plugin.common.ui.tools.DoubleTapFilter;

/**
 * 提供基础框架的封装的父Activity，这个对象一般不会直接使用，而是使用
 * 各个产品模块封装之后的父Activity对象
 *
 */
public abstract class AbsRongXinActivity extends PermissionActivity
        implements SwipeActivityManager.SwipeListener,
        SwipeBackLayout.OnSwipeGestureDelegate {

    private static final String TAG = "RongXin.AbsRongXinActivity";
    /**
     * Single progress dialog shared by every showPostingDialog overload; it is created lazily and
     * set back to null by dismissDialog, so the next show builds a new one.
     */
    private RXProgressDialog mPostingDialog;

    /**
     * Both receivers are created once in onCreate and registered there; onDestroy unregisters
     * them.
     */
    private InternalReceiver internalReceiver;
    private CCPReceivers.ConnectionReceiver mConnectionReceiver;

    /**
     * Stays null unless onActivityCreate ran with swipe support, so every use below checks it for
     * null first.
     */
    public SwipeBackLayout mSwipeBackLayout;
    /**
     * Set by onDragging and cleared by onCancel and onSwipeBack, so it is true only while a swipe
     * gesture is in progress.
     */
    public boolean mOnDragging;

    private static class WindowAnimation {
        static int activityOpenEnterAnimation;
        static int activityOpenExitAnimation;
        static int activityCloseEnterAnimation;
        static int activityCloseExitAnimation;

        static {
            // The pop-in/pop-out set, where the activity underneath does not move, is used only
            // when SDKVersionUtils.isSmallerVersion(19) and swipe mode both hold; every other case
            // gets the horizontal slide set.
            if (SDKVersionUtils.isSmallerVersion(19) && SupportSwipeModeUtils.isEnable()) {
                activityOpenEnterAnimation = R.anim.pop_in;
                activityOpenExitAnimation = R.anim.anim_not_change;
                activityCloseEnterAnimation = R.anim.anim_not_change;
                activityCloseExitAnimation = R.anim.pop_out;
            } else {
                activityOpenEnterAnimation = R.anim.slide_right_in;
                activityOpenExitAnimation = R.anim.slide_left_out;
                activityCloseEnterAnimation = R.anim.slide_left_in;
                activityCloseExitAnimation = R.anim.slide_right_out;
            }
        }

        /**
         * Each instance copies the class-wide values chosen once in the static block.
         */
        int openEnter = activityOpenEnterAnimation;
        int openExit = activityOpenExitAnimation;
        public int closeEnter = activityCloseEnterAnimation;
        public int closeExit = activityCloseExitAnimation;
    }

    private WindowAnimation mAnimation = new WindowAnimation();

    /**
     * Subclass hook; isSupperSwipe needs this and the global swipe mode to both be true.
     */
    protected boolean isEnableSwipe() {
        return true;
    }

    @Override
    public boolean isEnableGesture() {
        return false;
    }

    @Override
    public void onDealDecorView() {

    }

    /**
     * The double-tap registration runs before super.onCreate, so it is in place before any other
     * setup of this screen.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // The class name stays in DoubleTapFilter for 800 ms, or until finish or onDestroy removes
        // it earlier; onPreStartActivityAction asks the same filter about launch targets.
        if (onDoubleTapEnable()) {
            final String cls = getClass().getName();
            DoubleTapFilter.put(cls);
            ECHandlerHelper.postDelayedRunnOnUI(new Runnable() {
                @Override
                public void run() {
                    DoubleTapFilter.remove(cls);
                }
            }, 800); // 0.8 秒防抖动
        }

        super.onCreate(savedInstanceState);
        // With the default enableConvertFromTranslucent of false, the window is converted to
        // opaque here.
        if (!enableConvertFromTranslucent()) {
            SwipTranslucentMethodUtils.convertActivityFromTranslucent(this);
        }
        String[] actions = getReceiverAction();

        // The fixed actions always go to InternalReceiver; any actions from getReceiverAction are
        // added to the same filter, and a null array adds nothing.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yuntongxun.Intent_ACTION_KICK_OFF");
        intentFilter.addAction("com.egfbank.imhengxin_spped_atten_dance");
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);

        if(actions != null) {
            for(String action : actions) {
                intentFilter.addAction(action);
            }

        }

        if(internalReceiver == null) {
            internalReceiver = new InternalReceiver();
        }
        if(mConnectionReceiver == null) {
            mConnectionReceiver = new CCPReceivers.ConnectionReceiver();
        }

        this.registerReceiver(internalReceiver, intentFilter);

        // Connectivity changes go to a separate SDK receiver instead of dispatchBroadcast.
        IntentFilter connectionFilter = new IntentFilter();
        connectionFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(mConnectionReceiver, connectionFilter);

    }

    /**
     * Returns false, which cancels the launch, only when the intent names a component and
     * DoubleTapFilter reports that class name as a double tap; a null intent or an implicit intent
     * always passes.
     */
    private boolean onPreStartActivityAction(Intent intent) {
        ComponentName componentName = null;
        if (intent != null) {
            componentName = intent.getComponent();
        }

        boolean filter = componentName != null && DoubleTapFilter.isDoubleTap(componentName.getClassName());
        return !filter;
    }

    protected boolean onDoubleTapEnable() {
        return true;
    }

    /**
     * Returns true only when the content was moved into a SwipeBackLayout.
     */
    public final boolean initSwipeLayout() {
        SDKVersionUtils.isGreatThanOrEqualTo(19);
        return onActivityCreate();
    }

    /**
     * Expects the decor view to already hold its content as child 0. That child is detached, given
     * a transparent background and re-added inside SwipeBackLayout, which becomes the decor view's
     * child in its place. The window and decor backgrounds are cleared so that the activity
     * underneath shows through while swiping.
     */
    private boolean onActivityCreate() {
        if (isSupperSwipe()) {
            final ViewGroup contentView = (ViewGroup) getWindow().getDecorView();
            mSwipeBackLayout = (SwipeBackLayout) LayoutInflater.from(this)
                    .inflate(R.layout.swipeback_layout, contentView, false);
            mSwipeBackLayout.init();
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().getDecorView().setBackgroundDrawable(null);
            ViewGroup content = (ViewGroup) contentView.getChildAt(0);
            content.setBackgroundResource(R.color.transparent);
            contentView.removeView(content);
            mSwipeBackLayout.addView(content);
            mSwipeBackLayout.setContentView(content);
            contentView.addView(mSwipeBackLayout);
            mSwipeBackLayout.setSwipeGestureDelegate(this);
            return true;
        } else {
            // Without swipe support, the window background is transparent if the subclass keeps
            // translucency and white otherwise.
            if (enableConvertFromTranslucent()) {
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            } else {
                // 白色背景
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            }

            return false;
        }
    }

    /**
     * 是否支持侧滑
     * @return
     */
    private boolean isSupperSwipe() {
        return SupportSwipeModeUtils.isEnable() && isEnableSwipe();
    }

    /**
     * Removes this class from the double-tap filter right away, without waiting for the 800 ms
     * timer.
     */
    @Override
    public void finish() {
        DoubleTapFilter.remove(getClass().getName());
        super.finish();
    }


    /**
     * The dismiss and unregister steps sit in the same try block as super.onDestroy; any exception
     * is only logged.
     */
    @Override
    protected void onDestroy() {

        DoubleTapFilter.remove(getClass().getName());

        try {
            super.onDestroy();
            
            if (mPostingDialog != null && mPostingDialog.isShowing()) {
                mPostingDialog.dismiss();
            }
            unregisterReceiver(internalReceiver);
            unregisterReceiver(mConnectionReceiver);
            
        } catch (Exception e) {
            LogUtil.e(TAG, e.getLocalizedMessage());
        }

    }

    public void showPostingDialog() {
        showPostingDialog(R.string.loading_press);
    }

    public void showPostingDialog(int resid) {
        showPostingDialog(getString(resid));
    }

    /**
     * Set by the two-argument overloads and kept afterwards, so later one-argument calls reuse the
     * last value.
     */
    private boolean isNotCancleHandle;

    public void showPostingDialog(int resid, boolean isNotCancleHandle) {
        this.isNotCancleHandle = isNotCancleHandle;
        showPostingDialog(getString(resid));
    }

    public void showPostingDialog(String msg, boolean isNotCancleHandle) {
        this.isNotCancleHandle = isNotCancleHandle;
        showPostingDialog(msg);
    }

    /**
     * Does nothing once the activity is finishing. When the dialog exists and is hidden, it is
     * shown with the new message. When it is already showing, only the message and cancelability
     * change. Cancelability is the inverse of isNotCancleHandle: passing true makes the dialog
     * non-cancelable.
     */
    public void showPostingDialog(String msg) {
        if(isFinishing()) {
            return;
        }
        
        // initDialog builds the dialog through RXDialogMgr, and either branch below then updates
        // the message.
        if (mPostingDialog == null) {
            initDialog(msg);
        }

        if (mPostingDialog != null && !mPostingDialog.isShowing()) {
            mPostingDialog.setMessage(msg);
            mPostingDialog.setCancelable(!(isNotCancleHandle == true ? true : false));
            mPostingDialog.show();
            return;
        } else if (mPostingDialog != null) {
            mPostingDialog.setMessage(msg);
        }
        mPostingDialog.setCancelable(!(isNotCancleHandle == true ? true : false));
    }

    public void initDialog(int id) {
        initDialog(getResources().getString(id));
    }

    /**
     * 显示对话框
     *
     * @param msg
     */
    public void initDialog(String msg) {
        // Reuses an existing dialog by only changing its text, so it never creates a second
        // instance.
        if (mPostingDialog == null) {
            mPostingDialog = RXDialogMgr.showProgress(this, msg, null);
        } else {
            mPostingDialog.setMessage(msg);
        }
    }

    /**
     * The reference is cleared only when the dialog was showing; a hidden dialog is kept for
     * reuse.
     */
    public void dismissDialog() {
        if (mPostingDialog != null && mPostingDialog.isShowing()) {
            mPostingDialog.dismiss();
            mPostingDialog = null;
        }
    }



    /**
     * While a swipe-back is in progress, BACK is consumed so that finish is not triggered twice;
     * otherwise the event takes the normal path.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (isSupperSwipe()) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && (mSwipeBackLayout != null && mSwipeBackLayout.isSwipeBacking())) {
                LogUtil.d(TAG, "IS SwipeBack ING, ignore KeyBack Event");
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }


    /**
     * The gesture is disabled while the activity is paused. A non-finishing activity is pushed
     * onto SwipeActivityManager so it can follow the swipe of the screen above it.
     */
    @Override
    protected void onPause() {
        LogUtil.d(TAG, "onPause--->" + getClass().getName());
        super.onPause();
            if (mSwipeBackLayout != null) {
                mSwipeBackLayout.setEnableGesture(false);
        }
        if (!isFinishing()) {
            SwipeActivityManager.pushCallback(this);
        }
    }

    /**
     * Undoes onPause: pops the callback, resets the content offset with a value of 1.0, re-enables
     * the gesture and clears the scrolling flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
            SwipeActivityManager.popCallback(this);
            onScrollParent(1.0F);

            if (mSwipeBackLayout != null) {
                mSwipeBackLayout.setEnableGesture(true);
                mSwipeBackLayout.mScrolling = false;
        }
        // While the app is active, the SDK is initialised again if it is not initialised or not
        // connected.
        if (AppMgr.isActive()) {
            if (!ECDevice.isInitialized() || !SDKCoreHelper.isConnected()) {
                SDKCoreHelper.init(getApplicationContext());
            }
        }
        
    }

    /**
     * Shifts this activity's content while the screen above is being swiped; current runs toward 1
     * as that screen leaves.
     */
    @Override
    public void onScrollParent(float current) {
        LogUtil.v(TAG, "on swipe " + current + " ,duration " + 240);
        View child = getWindow().getDecorView();
        if (child instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) child;
            if (group.getChildCount() > 0) {
                child = group.getChildAt(0);
            }
        }

        // Any value of 1 or more puts the content back at 0.
        if (Float.compare(1f, current) <= 0) {
            AnimatorUtils.startViewAnimation(child, 0f);
            return;
        }
        // The offset grows linearly to a quarter of the width. With a width of 1080 and current
        // 0.4, offset is -270 and the shift is -270 × 0.6 = -162.
        float offset = -1f * child.getWidth() / 4;
        AnimatorUtils.startViewAnimation(child, offset * (1f - current));
    }

    /**
     * Runs when the swipe of the screen above settles. A positive x velocity halves the animation
     * time from 240 ms to 120 ms. swipeBack returns the content to 0; otherwise it goes back to
     * the parked position a quarter width to the left.
     */
    @Override
    public void notifySettle(boolean swipeBack, int xVel) {
        LogUtil.v(TAG, "on settle " + swipeBack + ", speed " + xVel);
        View child = getWindow().getDecorView();
        if (child instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) child;
            if (group.getChildCount() > 0) {
                child = group.getChildAt(0);
            }
        }

        long duration = xVel > 0 ? 120 : 240;
        if (swipeBack) {
            AnimatorUtils.updateViewAnimation(child, duration, 0, null);
            return;
        }
        // Integer division here: with a width of 1081, -1081 / 4 yields -270.
        float offset = -1 * child.getWidth() / 4;
        AnimatorUtils.updateViewAnimation(child, duration, (int) offset, null);
    }

    /**
     * 如果SwipeMode 开启，滑动动作完成回退
     */
    @Override
    public void onSwipeBack() {
        // The keyboard is hidden before finish; the finishing check keeps a second swipe callback
        // from calling finish again.
        if (!isFinishing()) {
            hideSoftKeyboard();
            finish();
        }
        mOnDragging = false;
    }

    @Override
    public void onDragging() {
        mOnDragging = true;
    }

    @Override
    public void onCancel() {
        mOnDragging = false;
    }


    /**
     * Only this overload, the two-argument startActivity and the two-argument
     * startActivityForResult check onPreStartActivityAction and may drop the launch.
     */
    @Override
    public void startActivityFromFragment(@NonNull Fragment fragment, Intent intent, int requestCode) {
        if(!onPreStartActivityAction(intent)) {
            return;
        }
        super.startActivityFromFragment(fragment, intent, requestCode);
        onStartActivityAction(intent);
    }

    /**
     * With several intents there is no single target, so the post-launch hook receives null.
     */
    @Override
    public void startActivities(Intent[] intents) {
        super.startActivities(intents);
        onStartActivityAction(null);
    }

    @Override
    public void startActivities(Intent[] intents, @Nullable Bundle options) {
        super.startActivities(intents, options);
        onStartActivityAction(null);
    }

    @Override
    public void startActivity(Intent intent) {
        if(!onPreStartActivityAction(intent)) {
            return;
        }

        super.startActivity(intent);
        onStartActivityAction(intent);
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        super.startActivity(intent, options);
        onStartActivityAction(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if(!onPreStartActivityAction(intent)) {
            return;
        }
        super.startActivityForResult(intent, requestCode);
        onStartActivityAction(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        onStartActivityAction(intent);
    }

    /**
     * Empty post-launch hook, called after every launch overload.
     */
    private void onStartActivityAction(Intent intent) {

    }

    /**
     * Hides the keyboard only when a view has focus and is attached to a window, since
     * hideSoftInputFromWindow needs its token.
     */
    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View view = getCurrentFocus();
        if (view != null && view.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Drops broadcasts that have no action before dispatching them on this activity.
     */
    private class InternalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null || intent.getAction() == null) {
                return;
            }
            dispatchBroadcast(context, intent);
        }
    }

    /**
     * 目前广播几种：被踢下线、蓝牙耳机连接
     * @param context
     * @param intent
     */
    private void dispatchBroadcast(Context context, Intent intent) {
        // Kick-off and Bluetooth headset changes are handled here and return early. Every other
        // action, including the second fixed action and subclass actions, falls through to
        // onHandleReceiver.
        if (intent == null) {
            return;
        }

        LogUtil.v(TAG, "dispatchBroadcast action " + intent.getAction());

        if ("com.yuntongxun.Intent_ACTION_KICK_OFF".equals(intent.getAction())) {
            handleKickOffAction(intent);
            return;

        }else if(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
            // 蓝牙耳机连接后关闭扬声器
            BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // A missing state extra reads as -1, which never matches STATE_CONNECTED.
            int status = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
            // Only a connection that carries a device turns the speaker off; disconnection leaves
            // the speaker setting unchanged.
            if (status == BluetoothProfile.STATE_CONNECTED) {
                if (bluetoothDevice == null) {
                    return;
                }

                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                audioManager.setSpeakerphoneOn(false);
            }
            return;
        }

        onHandleReceiver(context, intent);

    }

    /**
     * 蓝牙耳机是否连接，是否需要设置扬声器
     */
    public void getHeadSetStatus() {

        // Only ever turns the speaker off, never on: first for a wired headset, then when any of
        // the three Bluetooth profiles reports a connection.
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        //有线耳机
        boolean isHeadsetIsConnected = audioManager.isWiredHeadsetOn();
        if(isHeadsetIsConnected) {
            audioManager.setSpeakerphoneOn(false);
        }

        //蓝牙耳机
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            int a2dp = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
            int headset = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            int health = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH);

            // The chain keeps the first connected profile in the order A2DP, HEADSET, HEALTH; only
            // whether it differs from -1 is used.
            int action = -1;
            if (a2dp == BluetoothProfile.STATE_CONNECTED) {
                action = a2dp;
            }else if (headset == BluetoothProfile.STATE_CONNECTED) {
                action = headset;
            }else if (health == BluetoothProfile.STATE_CONNECTED) {
                action = health;
            }

            if(action != -1) {
                audioManager.setSpeakerphoneOn(false);
            }
        }
    }

    /**
     * 处理被踢下线广播，默认直接finish。需要特殊处理的需要重写
     * @param intent
     */
    public void handleKickOffAction(Intent intent) {
        // Default kick-off handling closes only this activity; subclasses override it for other
        // behaviour.
        finish();
    }

    /**
     * 通过监听到的广播需要自己处理的逻辑，而不是全部finish时，需要重写
     * @param context
     * @param intent
     */
    protected void onHandleReceiver(Context context, Intent intent) {
        // Delegates to handleReceiver, so a subclass can override either name; the default does
        // nothing.
        handleReceiver(context, intent);
    }

    /** The same hook under the name the screens of the chat use. */
    protected void handleReceiver(Context context, Intent intent) {
    }

    /**
     * 设置需要监听的广播
     * @return
     */
    protected String[] getReceiverAction() {
        // Extra actions to listen for; they are read once in onCreate, and null adds none.
        return null;
    }
    
    /**
     * Wraps the base context with LanguageSettingUtil so resources follow the language setting it
     * applies.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageSettingUtil.attachBaseContext(newBase));
    }

    /**
     * 是否保持Activity的透明化处理，返回false时会转换为不透明
     */
    public boolean enableConvertFromTranslucent() {
        // Read in onCreate and in onActivityCreate; true keeps the window translucent and, without
        // swipe, gives it a transparent background.
        return false;
    }
}
