/*
 * Implements a chat input bar: it inflates a footer layout, then wires a text field, a voice/text
 * mode toggle, emoji, attach and send buttons, a second pair of burn-mode buttons, and a
 * press-to-record voice button. Typing flows through a wrapping TextWatcher that sets
 * mDisableEnterKey, and enableChattingSend uses that flag to swap the send and attach buttons with
 * short pop animations. Voice recording is a loop between the record button's touch listener,
 * which calls OnRecordVoiceListener, and the host, which calls changeVoiceRecordMode to show the
 * popup, run a 60-second countdown and dismiss it. Account flags from setAccountStatus gate the
 * main buttons, and after release the cleared view fields are null, so methods that use them must
 * not be called.
 */
package com.yuntongxun.plugin.im.ui.chatting.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.StatFs;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;
import com.yuntongxun.plugin.common.common.utils.ECPreferenceSettings;
import com.yuntongxun.plugin.common.common.utils.ECPreferences;
import com.yuntongxun.plugin.common.common.utils.FileAccessor;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.emoji.EmojiconEditText;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginManager;

import java.io.File;

/**
 * 会话底部栏，支持聊天模式切换，文本输入， 自定义表情，语音输入等功能。
 */
public final class CCPChattingFooterBar extends LinearLayout {

    /**
     * Toggles between text and voice input. switchChattingMode and switchBurnMode change its icon,
     * and setChattingFooterBar disables it during recording.
     */
    private ImageButton mChattingModeButton;
    private EmojiconEditText mEditText;

    private ImageButton mEmojiIconBtn;
    private ChattingInputTextWatcher mChattingInputTextWatcher;
    private InputMethodManager mInputMethodManager;

    private ImageButton mChattingAttachBtn;
    private Button mChattingSend;
    /**
     * Starts false, so setEmojiIconEnabled(false) does nothing until a true call has been made.
     */
    private boolean mEmojiIconEnabled;
    private OnRecordVoiceListener recordVoiceListener;
    private LinearLayout mRootView;
    /**
     * Only setKeyBordShow writes this, and hideInputMethod is the only caller, always passing
     * false.
     */
    private boolean mShowKeyBord;
    private RecordVoicePopupWindow popupWindow;

    /**
     * Picks the burn-mode drawables and colours in setVoiceRecordBtnTips, switchChattingMode and
     * switchBurnMode. It also keeps enableChattingSend from showing the normal attach button.
     */
    private boolean burnMode = false;

    private final static String TAG = "CCPChattingFooterBar";
    private CountDownTimer mCountdownTimer;

    private Button audioRecordButton;

    private ImageButton mBurnEmojiIconBtn;
    private ImageButton mBurnChattingAttach;
    /**
     * Timestamp compared against the current time in the record touch listener. It is written only
     * inside the branch that drops an event.
     */
    private long currentTimeMillis = 0;
    /**
     * True when the text field holds at least one non-whitespace character. The text watcher sets
     * it, init loads it from a preference, and it decides whether enableChattingSend shows the
     * send button or the attach button.
     */
    private boolean mDisableEnterKey = false;

    /**
     * Set on ACTION_DOWN only when a record listener exists, and cleared on ACTION_UP and
     * ACTION_CANCEL. It lets a gesture already under way finish even if a call starts meanwhile.
     */
    private boolean isRecording = false;
    /**
     * Distance in pixels above the record button's top edge. Dragging past it, or past either side
     * edge, puts the popup into cancel mode (3).
     */
    private static final int VOICE_CANCEL_DISTANCE = 60;
    /**
     * Every path returns false except a repeated ACTION_DOWN while recording. Returning false
     * leaves the button's own touch handling, such as its pressed state, in effect.
     */
    private final OnTouchListener mOnVoiceRecTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(!FileAccessor.isExistExternalStore()) {
                ToastUtil.showMessage(R.string.media_ejected);
                return false;
            }

            // getAvailaleSize reports whole megabytes, so recording is refused when less than 10
            // MB of external storage is free.
            if(getAvailaleSize() < 10) {
                LogUtil.d(LogUtil.getLogUtilsTag(CCPChattingFooter2.class), "sdcard no memory ");
                ToastUtil.showMessage(R.string.media_no_memory);
                return false;
            }

            long currentTimeSpan = System.currentTimeMillis() - currentTimeMillis;
            if(currentTimeSpan <= 1000) {
                LogUtil.d(LogUtil.getLogUtilsTag(CCPChattingFooter2.class), "Invalid click ");
                currentTimeMillis = System.currentTimeMillis();
                return false;
            }

            // No recording starts while any meeting or VoIP call is active: the events are ignored
            // then, unless a recording is already under way, so that it can still end.
            if(!isRecording
                    && (IMPluginManager.getManager().isVideoMetting()
                    || IMPluginManager.getManager().isVocieMetting()
                    || IMPluginManager.getManager().isVoiceVoIPCalling()
                    || IMPluginManager.getManager().isVideoVoIPCalling())) {
                return false;
            }
            // ACTION_UP and ACTION_CANCEL both read popupWindow. They rely on
            // changeVoiceRecordMode(1) having created it earlier in the gesture.
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                    if(isRecording) {
                        return true;
                    }
                    // With no listener set, isRecording stays false and nothing starts, but later
                    // events still pass through this switch.
                    if (recordVoiceListener != null) {
                        isRecording = true;
                        recordVoiceListener.onPrepareRecordVoice();
                        recordVoiceListener.onRecordVoiceInitRequest();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                isRecording = false;
                setVoiceRecordBtnTips(R.string.voice_press_speak);
                // The popup's cancel state, set by the drag handling below, decides whether this
                // release cancels the recording or stops and keeps it.
                if (popupWindow.isCancel()) {
                    if (recordVoiceListener != null) {
                        recordVoiceListener.onVoiceRecordCancelRequest();
                    }
                } else {
                    if (recordVoiceListener != null) {
                        recordVoiceListener.onVoiceRecordStopRequest();
                    }
                }
                break;
            // Treated exactly like ACTION_UP, so a gesture the system takes away still ends the
            // recording.
            case MotionEvent.ACTION_CANCEL:
                isRecording = false;
                setVoiceRecordBtnTips(R.string.voice_press_speak);
                if (popupWindow.isCancel()) {
                    if (recordVoiceListener != null) {
                        recordVoiceListener.onVoiceRecordCancelRequest();
                    }
                } else {
                    if (recordVoiceListener != null) {
                        recordVoiceListener.onVoiceRecordStopRequest();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Coordinates are relative to the button. Example with a 300 px wide button: (150,
                // -80) has y <= -60, so mode 3 (cancel); (150, -30) gives mode 2; (310, 10) has x
                // >= 300, so mode 3.
                if (event.getX() <= 0 || event.getY() <= -VOICE_CANCEL_DISTANCE || event.getX() >= audioRecordButton.getWidth()) {
                    popupWindow.changeRecordMode(3);
                }else
                    popupWindow.changeRecordMode(2);
                break;
            default:
                break;
            }
            return false;
        }
    };

    /**
     * Multiplies available blocks by block size and divides by 1024 twice, truncating. Example:
     * 2000 blocks × 4096 bytes = 8,192,000 bytes → 8000 KB → 7 MB, which is under the 10 MB limit.
     */
    private long getAvailaleSize() {
        File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return (availableBlocks * blockSize) / 1024 / 1024;// 至少能存储多少M
    }

    /**
     * Sets the label, and also the text colour and background for the current burnMode, so a mode
     * switch takes effect at the next call.
     */
    public void setVoiceRecordBtnTips(int res) {
        audioRecordButton.setText(res);
        audioRecordButton.setTextColor(getResources().getColor(burnMode ?
                R.color.burn_remind_tips_color : R.color.base_text_dark_color));
        audioRecordButton.setBackgroundResource(burnMode ?
                R.drawable.burn_voice_record_btn_bg : R.drawable.voice_record_btn_bg);
    }

    public void resetVoiceRecordBtnTips() {

        setVoiceRecordBtnTips(R.string.voice_press_speak);
    }

    /**
     * 切换聊天输入模式。
     *
     * @param mode 1 : 文本输入 <br/>
     *             2 : 语音输入 <br/>
     */
    public void switchChattingMode(int mode) {
        // Any mode other than 1 or 2 changes nothing.
        switch (mode) {
            case 1: {
                audioRecordButton.setVisibility(View.GONE);
                mEditText.setVisibility(View.VISIBLE);
                mChattingModeButton.setImageResource(burnMode ?
                        R.drawable.burn_mode_voice : R.drawable.chatting_mode_voice_btn);
                break;
            }

            case 2: {
                // INVISIBLE rather than GONE keeps the text field's space in the layout while the
                // record button is shown.
                mEditText.setVisibility(View.INVISIBLE);
                audioRecordButton.setVisibility(View.VISIBLE);
                mChattingModeButton.setImageResource(burnMode ?
                        R.drawable.chatting_burn_mode_keyboard_btn : R.drawable.chatting_mode_keyboard_btn);
                break;
            }
        }
    }

    /**
     * 显示聊天表情键盘。
     *
     * @param showEmojiIcon true : 表情图标 <br/>
     *                      false : 键盘图标 <br/>
     */
    public void showSmileIcon(boolean showEmojiIcon) {
        if (showEmojiIcon) {
            mEmojiIconBtn.setImageResource(R.drawable.chatting_mode_biaoqing_btn);
        } else {
            mEmojiIconBtn.setImageResource(R.drawable.chatting_mode_keyboard_btn);
        }
    }

    /**
     * Forwards the level to the popup, so it is only valid after changeVoiceRecordMode(1) has
     * created it.
     */
    public void displayAmplitude(double db) {
        popupWindow.displayAmplitude(db);
    }

    /**
     * Host-driven recording states: 1 creates the popup lazily, shows it anchored to this bar and
     * disables the side buttons; 2 notifies start, starts the countdown and relabels the button; 4
     * stops and shows the popup's end state for 500 ms before dismissing; 5 dismisses at once.
     * Mode 3 is set only by the drag handling, and other values do nothing.
     */
    public void changeVoiceRecordMode(int mode) {
        switch (mode) {
            case 1: {
                if (popupWindow == null) {
                    popupWindow = new RecordVoicePopupWindow(getContext());
                }

                popupWindow.changeRecordMode(1);
                popupWindow.show(this);
                setChattingFooterBar(false);
            }
            break;

            case 2: {

                // The start notification is sent here, not from the touch listener, so recording
                // begins only when the host moves the bar into mode 2.
                if (recordVoiceListener != null) {
                    recordVoiceListener.onRecordVoiceStartRequest();
                }

                popupWindow.changeRecordMode(2);
                startClocking();
                setVoiceRecordBtnTips(R.string.voice_up_end);
                setChattingFooterBar(false);
            }
            break;

            case 4: {
                stopClocking();
                popupWindow.changeRecordMode(4);
                setVoiceRecordBtnTips(R.string.voice_press_speak);
                ECHandlerHelper.postDelayedRunnOnUI(new Runnable() {
                    @Override
                    public void run() {
                        // The runnable fires 500 ms later. By then release may have nulled these
                        // fields, and this check stops it from touching them.
                        if (popupWindow == null || audioRecordButton == null) {
                            return;
                        }
                        popupWindow.dismiss();
                        audioRecordButton.setEnabled(true);
                        setChattingFooterBar(true);
                    }
                }, 500);
            }
            break;

            case 5: {
                stopClocking();
                popupWindow.dismiss();
                setVoiceRecordBtnTips(R.string.voice_press_speak);
                setChattingFooterBar(true);
            }
            break;
        }
    }

    /**
     * Only the mode, attach and emoji buttons change; the send, burn-mode and record buttons keep
     * their state.
     */
    private void setChattingFooterBar(boolean enabled) {
        mChattingModeButton.setEnabled(enabled);
        mChattingAttachBtn.setEnabled(enabled);
        mEmojiIconBtn.setEnabled(enabled);
    }

    public void startClocking() {
        // Counts down 60,000 ms in 1,000 ms steps and passes the remaining milliseconds to the
        // popup on each tick. onFinish does nothing.
        mCountdownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (popupWindow != null) {
                    popupWindow.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
            }
        }
                .start();

    }

    /**
     * Calls the empty onFinish, cancels the timer and drops the reference, so a second call is a
     * no-op.
     */
    public void stopClocking() {
        if (mCountdownTimer != null) {
            mCountdownTimer.onFinish();
            mCountdownTimer.cancel();
            mCountdownTimer = null;
        }
    }

    /**
     * 聊天输入模式监听接口。
     */
    public interface OnChattingFooterListener {

        /**
         * 表情编辑框处于编辑模式。
         */
        void OnInEditMode();

        /**
         * 更新文本输入框请求。
         *
         * @param message 需要显示的信息
         */
        void OnUpdateTextOutBoxRequest(CharSequence message);

        /**
         * 发送文本消息请求。
         *
         * @param message 要发送的信息内容
         */
        void OnSendTextMessageRequest(CharSequence message);

        /**
         * 发送自定义表情请求。
         */
        void OnSendCustomEmojiRequest(int emojiId, String emojiPrefix);

        /**
         * 自定义表情删除请求。
         */
        void OnEmojiDelRequest();

        /**
         * 释放资源。
         */
        void release();

        /**
         * 恢复资源。
         */
        void onResume();

        /**
         * 暂停资源。
         */
        void onPause();

        /**
         * 语音和文字切换监听。
         *
         * @param showKeyBord 显示键盘为true  显示语音图标为false
         */
        void onChattingVoiceClick(boolean showKeyBord);

        /**
         * 附件菜单栏弹出。
         *
         * @param showKeyBord 显示键盘为true  显示语音图标为false
         */
        void onChattingAttachClick(boolean showKeyBord);


    }


    /**
     * Loaded on first use in enableChattingSend and reused after that, each with its duration
     * forced to 150 ms.
     */
    private Animation inDoorAnimation;
    private Animation outDoorAnimation;

    /**
     * The outcome depends on mDisableEnterKey, not on hasText: true shows send and hides attach,
     * false does the reverse.
     */
    public void enableChattingSend(boolean hasText) {
        if (inDoorAnimation == null) {
            inDoorAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.pop_in);
            inDoorAnimation.setDuration(150);
        }

        if (outDoorAnimation == null) {
            outDoorAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.pop_out);
            outDoorAnimation.setDuration(150);
        }

        // release nulls both buttons, so a text change arriving afterwards returns here.
        if (mChattingAttachBtn == null || mChattingSend == null)
            return;
        // Skips the swap when the bar is already in the target state, so animations do not replay
        // on every keystroke. Example: typing a second letter finds send already visible and
        // returns.
        if ((!mDisableEnterKey && mChattingAttachBtn.getVisibility() == View.VISIBLE)
                || mDisableEnterKey && mChattingSend.getVisibility() == View.VISIBLE) {
            return;
        }

        if (mDisableEnterKey) {
            mChattingSend.startAnimation(inDoorAnimation);
            mChattingSend.setVisibility(View.VISIBLE);

            mChattingAttachBtn.startAnimation(outDoorAnimation);
            mChattingAttachBtn.setVisibility(View.GONE);
        } else {
            mChattingSend.startAnimation(outDoorAnimation);
            mChattingSend.setVisibility(View.GONE);


            // In burn mode the normal attach button stays hidden, because burn mode shows its own
            // attach button.
            if (!isBurnMode()) {
                mChattingAttachBtn.startAnimation(inDoorAnimation);
                mChattingAttachBtn.setVisibility(View.VISIBLE);
            }

        }

        LogUtil.d(LogUtil.getLogUtilsTag(this.getClass()), "mDisableEnterKey " + mDisableEnterKey);
        mChattingSend.getParent().requestLayout();
    }

    /**
     * 显示输入文本。
     *
     * @param message 需要显示的信息
     */
    public final void setEditText(CharSequence message) {
        // Puts the caret after the last character. The send button is shown even for empty text;
        // if a watcher is attached, the change also goes through it and may swap the buttons back.
        mEditText.setText(message);
        if (!TextUtils.isEmpty(message)) {
            mEditText.setSelection(message.length());
            mEditText.requestFocus();
        }
        mChattingAttachBtn.setVisibility(View.GONE);
        mChattingSend.setVisibility(View.VISIBLE);
    }

    /**
     * 获取输入框内容。
     *
     * @return 返回文本输入框内容
     */
    public final String getEditText() {
        // Returns an empty string once release has nulled the field.
        if (mEditText == null)
            return "";
        return mEditText.getText().toString();
    }

    /**
     * 设置表情按钮是否可用。
     *
     * @param emojiIconEnabled true 可用
     */
    public void setEmojiIconEnabled(boolean emojiIconEnabled) {
        if (mEmojiIconBtn == null) {
            return;
        }
        // Returns when the requested state equals the stored one, so the drawable is reloaded only
        // on a real change.
        if ((mEmojiIconEnabled && emojiIconEnabled)
                || (!mEmojiIconEnabled && !emojiIconEnabled)) {
            return;
        }

        mEmojiIconEnabled = emojiIconEnabled;
        if (emojiIconEnabled) {
            mEmojiIconBtn.setImageDrawable(getContext().getResources().getDrawable(R.drawable.im_expression_icon));
        } else {
            mEmojiIconBtn.setImageDrawable(getContext().getResources().getDrawable(R.drawable.chatting_mode_biaoqing_btn));
        }
    }

    /**
     * 获取表情图标。
     *
     * @return {@link ImageButton}
     */
    public ImageButton getEmojiIconBtn() {
        return mEmojiIconBtn;
    }

    /**
     * 获取更多图标。
     *
     * @return {@link ImageButton}
     */
    public ImageButton getChattingAttachBtn() {
        return mChattingAttachBtn;
    }

    /**
     * 隐藏输入法。
     */
    private void hideInputMethod() {
        // Besides closing the keyboard, records it as hidden through setKeyBordShow.
        hideSoftInputFromWindow(this);
        setKeyBordShow(false);
    }

    /**
     * close input panel.
     *
     * @param contentView
     */
    public void hideSoftInputFromWindow(View contentView) {
        // Uses the given view's window token. A missing service returns quietly, and any exception
        // is printed and swallowed.
        try {
            final InputMethodManager inputManager = (InputMethodManager) contentView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager == null) {
                return;
            }
            inputManager.hideSoftInputFromWindow(contentView.getApplicationWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //记录键盘显示状态
    private void setKeyBordShow(boolean show) {
        // On both paths mShowKeyBord ends up equal to show.
        this.mShowKeyBord = show;
        if (show) {
            return;

        }
        this.mShowKeyBord = show;
    }

    /**
     * Wraps the caller's watcher so the send/attach toggle runs after it. Each call adds another
     * wrapper, but the field keeps only the latest, and release removes only that one.
     */
    public final void addTextChangedListener(TextWatcher watcher) {
        mChattingInputTextWatcher = new ChattingInputTextWatcher(watcher);
        mEditText.addTextChangedListener(mChattingInputTextWatcher);
    }


    /**
     * 输入监听。
     */
    private class ChattingInputTextWatcher implements TextWatcher {

        /**
         * Receives every callback first, before this wrapper acts.
         */
        private TextWatcher mTextWatcher;

        public ChattingInputTextWatcher(TextWatcher watcher) {
            this.mTextWatcher = watcher;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            mTextWatcher.beforeTextChanged(s, start, count, after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            mTextWatcher.onTextChanged(s, start, before, count);
        }

        @Override
        public void afterTextChanged(Editable s) {
            mTextWatcher.afterTextChanged(s);
            // Whitespace-only text counts as empty. Example: "   " trims to length 0, so attach is
            // shown; " hi" trims to "hi", so send is shown.
            if (s.length() > 0 && s.toString().trim().length() > 0) {
                mDisableEnterKey = true;
                enableChattingSend(true);
            } else {
                mDisableEnterKey = false;
                enableChattingSend(false);
            }
        }

    }


    /**
     * Call order: onPrepareRecordVoice then onRecordVoiceInitRequest on touch-down,
     * onRecordVoiceStartRequest from changeVoiceRecordMode(2), then exactly one of stop or cancel
     * on release.
     */
    public interface OnRecordVoiceListener {

        void onPrepareRecordVoice();

        void onRecordVoiceInitRequest();

        void onRecordVoiceStartRequest();

        void onVoiceRecordStopRequest();

        void onVoiceRecordCancelRequest();
    }

    /**
     * 构造函数。
     *
     * @param context {@link Context}
     * @param attrs   相关参数属性 {@link android.util.AttributeSet}
     */
    public CCPChattingFooterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    /**
     * 构造函数。
     *
     * @param context Activity 详见 {@link android.app.Activity}
     */
    public CCPChattingFooterBar(Context context) {
        super(context);
        init();
    }

    /**
     * Inflation must come before every findViewById. Each listener set here reads fields at event
     * time, so later changes to the flags or the listener apply without rewiring.
     */
    private void init() {
        mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inflate(getContext(), R.layout.ccpchatting_footerbar, this);
        mRootView = (LinearLayout) findViewById(R.id.chatting_footer_bar);

        // Consumes every touch on the bar's background and moves focus to the text field.
        mRootView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mEditText.requestFocus();

                return true;
            }
        });
        mEditText = (EmojiconEditText) findViewById(R.id.chatting_content_et);
        // Caps input at 1024 characters; longer pasted text is cut off there.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1024)});
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the Enter key (IME_NULL) or the send action; a key event counts only on
                // key-down, so one press sends once.
                if ((actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEND)
                        && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                    mChattingSend.performClick();
                    return true;
                }
                return false;
            }
        });
        // A frozen or departed account gets a toast, and the touch is consumed. isCanChat being
        // true also consumes it silently. Returning false otherwise lets the text field take focus
        // and place the caret as usual.
        mEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isFreeze) {
                    ToastUtil.showMessage(R.string.chatting_already_isFreeze);
                    return true;
                }
                if(isDeparture) {
                    ToastUtil.showMessage(R.string.chatting_already_departure);
                    return true;
                }
                if(isCanChat) {
                    return true;
                }
                if (chattingFooterBarClickListener != null) {
                    chattingFooterBarClickListener.onEditTextTouch(v, event);
                }
                return false;
            }
        });
        // Mode, emoji and attach clicks all check the account flags in the same order (freeze,
        // departure, isCanChat) before doing anything.
        mChattingModeButton = (ImageButton) findViewById(R.id.chatting_mode_btn);
        mChattingModeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isFreeze) {
                    ToastUtil.showMessage(R.string.chatting_already_isFreeze);
                    return;
                }

                if(isDeparture) {
                    ToastUtil.showMessage(R.string.chatting_already_departure);
                    return;
                }
                if(isCanChat) {
                    return;
                }
                // The keyboard is closed before the host is told about the mode change.
                hideInputMethod();

                if (chattingFooterBarClickListener != null) {
                    chattingFooterBarClickListener.chattingModeBtnClick(mChattingModeButton);
                }
            }
        });

        mEmojiIconBtn = (ImageButton) findViewById(R.id.chatting_smiley_btn);
        mEmojiIconBtn.setVisibility(VISIBLE);
        mEmojiIconBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isFreeze) {
                    ToastUtil.showMessage(R.string.chatting_already_isFreeze);
                    return;
                }
                if(isDeparture) {
                    ToastUtil.showMessage(R.string.chatting_already_departure);
                    return;
                }
                if(isCanChat) {
                    return;
                }

                // Voice mode leaves the text field INVISIBLE, so it is made visible again before
                // the emoji panel is requested.
                mEditText.setVisibility(View.VISIBLE);

                if (chattingFooterBarClickListener != null) {
                    chattingFooterBarClickListener.chattingSmileClick(mEmojiIconBtn);
                }
            }
        });

        mChattingAttachBtn = (ImageButton) findViewById(R.id.chatting_attach_btn);
        mChattingAttachBtn.setVisibility(VISIBLE);
        mChattingAttachBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isFreeze) {
                    ToastUtil.showMessage(R.string.chatting_already_isFreeze);
                    return;
                }
                if(isDeparture) {
                    ToastUtil.showMessage(R.string.chatting_already_departure);
                    return;
                }
                if(isCanChat) {
                    return;
                }

                // Leaves burn mode first, so the host sees the normal button layout.
                if (burnMode) {
                    switchBurnMode(false);
                }

                if (chattingFooterBarClickListener != null) {
                    chattingFooterBarClickListener.chattingAttachClick(mChattingAttachBtn);
                }
            }
        });

        mChattingSend = (Button) findViewById(R.id.chatting_send_btn);
        mChattingSend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String msg = mEditText.getText().toString();
                // Blocks only whitespace-only text. Example: "" passes, "  " is blocked, " a"
                // passes.
                if (msg.trim().length() != 0 || msg.length() == 0) {
                    if (chattingFooterBarClickListener != null) {
                        chattingFooterBarClickListener.chattingSendBtnClick(mChattingSend);
                    }


                }
            }
        });

        // Neither burn-mode button checks the account flags.
        mBurnEmojiIconBtn = (ImageButton) findViewById(R.id.chatting_smiley_burn_btn);
        mBurnEmojiIconBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chattingFooterBarClickListener != null) {
                    chattingFooterBarClickListener.chattingSmileBurnClick(mBurnEmojiIconBtn);
                }
            }
        });

        // Ends with burnMode false, whatever the listener does. The view changes from
        // switchBurnMode(false) only run when the bar was in burn mode on entry.
        mBurnChattingAttach = (ImageButton) findViewById(R.id.chatting_attach_burn_btn);
        mBurnChattingAttach.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (burnMode) {
                    switchBurnMode(false);
                }
                if (chattingFooterBarClickListener != null) {
                    chattingFooterBarClickListener.chattingAttachBurnClick(mBurnChattingAttach);
                    burnMode = isBurnMode();
                }
                burnMode = false;
            }
        });

        audioRecordButton = (Button) findViewById(R.id.audioRecord);
        audioRecordButton.setOnTouchListener(mOnVoiceRecTouchListener);
        // Runs while mDisableEnterKey is still false and attach is visible, so it returns at the
        // state check. The preference read next sets the flag, and the first text change
        // overwrites it.
        enableChattingSend(false);
        mDisableEnterKey = ECPreferences.getSharedPreferences().getBoolean(ECPreferenceSettings.SETTINGS_ENABLE_ENTER_KEY.getId(),
                (Boolean) ECPreferenceSettings.SETTINGS_ENABLE_ENTER_KEY.getDefaultValue());
    }

    public boolean isBurnMode() {
        return burnMode;
    }

    /**
     * Resets the record button first so its colours follow the new mode, then swaps the normal and
     * burn button sets and restyles the mode and send buttons.
     */
    public void switchBurnMode(boolean isBurn) {

        this.burnMode = isBurn;
        resetVoiceRecordBtnTips();
        if (burnMode) {
            mBurnEmojiIconBtn.setVisibility(View.VISIBLE);
            mBurnChattingAttach.setVisibility(View.VISIBLE);
            mEmojiIconBtn.setVisibility(View.GONE);
            mChattingAttachBtn.setVisibility(View.GONE);

            mBurnEmojiIconBtn.setImageResource(R.drawable.ytx_chatting_burn_setmode_pic_btn);
            mBurnChattingAttach.setImageResource(R.drawable.ytx_chatting_burn_setmode_exit_btn);

            mChattingModeButton.setImageResource(R.drawable.ytx_chatting_burn_setmode_voice_btn);
            mChattingSend.setBackgroundResource(R.drawable.ytx_chat_send_btn);
            mChattingSend.setTextColor(getResources().getColor(R.color.ytx_burn_send_color));
        } else {

            mBurnEmojiIconBtn.setVisibility(View.GONE);
            mBurnChattingAttach.setVisibility(View.GONE);
            mEmojiIconBtn.setVisibility(View.VISIBLE);
            mChattingAttachBtn.setVisibility(View.VISIBLE);

            mEmojiIconBtn.setImageResource(R.drawable.chatting_mode_biaoqing_btn);
            mChattingAttachBtn.setImageResource(R.drawable.type_select_btn);

            mChattingModeButton.setImageResource(R.drawable.chatting_mode_voice_btn);
            mChattingSend.setBackgroundResource(R.drawable.ytx_chat_send_btn);
            mChattingSend.setTextColor(getResources().getColor(R.color.footer_text_color));
        }

        // Entering burn mode also fires the normal attach callback, passing the now-hidden normal
        // attach button.
        if(burnMode && chattingFooterBarClickListener != null) {
            chattingFooterBarClickListener.chattingAttachClick(mChattingAttachBtn);
        }
    }

    /**
     * 设置语音监听事件。
     *
     * @param l {@link CCPChattingFooterBar.OnRecordVoiceListener}
     */
    public void setRecordVoiceListener(OnRecordVoiceListener l) {
        recordVoiceListener = l;
    }


    /**
     * Declares two onEditTextTouch overloads; this class calls only the one with a MotionEvent.
     */
    interface ChattingFooterBarClickListener {
        void chattingModeBtnClick(ImageButton modeButton);

        void chattingSmileClick(ImageButton smileButton);

        void chattingSmileBurnClick(ImageButton burnSmileButton);

        void chattingAttachClick(ImageButton attachButton);

        void chattingAttachBurnClick(ImageButton burnAttachButton);

        void chattingSendBtnClick(Button sendButton);

        void onEditTextTouch(View v, MotionEvent event);

        void onEditTextTouch(View v);
    }

    /**
     * 设置聊天界面点击事件监听。
     */
    public void setChattingFooterBarClickListener(ChattingFooterBarClickListener l) {
        this.chattingFooterBarClickListener = l;
    }

    private ChattingFooterBarClickListener chattingFooterBarClickListener;

    /**
     * Drops the popup reference without dismissing it. It clears listeners on the record, send,
     * text and attach views and nulls them, while the mode, emoji and burn buttons keep theirs.
     */
    public void release() {
        popupWindow = null;
        audioRecordButton.setOnTouchListener(null);
        audioRecordButton.setOnKeyListener(null);
        audioRecordButton = null;
        mChattingSend.setOnClickListener(null);
        mChattingSend = null;

        if (mEditText != null) {
            mEditText.miInputConnection = null;
            mEditText.setOnEditorActionListener(null);
            mEditText.setOnTouchListener(null);
            mEditText.removeTextChangedListener(mChattingInputTextWatcher);
            mEditText.clearComposingText();
            mEditText = null;
        }
        mChattingInputTextWatcher = null;

        mChattingAttachBtn.setOnClickListener(null);

        mChattingAttachBtn = null;

    }

    /**
     * Written together by setAccountStatus and read at each click or touch; false for all three
     * leaves the bar unrestricted.
     */
    private boolean isFreeze = false;
    private boolean isCanChat = false;
    private boolean isDeparture = false;

    public void setAccountStatus(boolean isFreeze, boolean isCanChat, boolean isDeparture) {
        this.isFreeze = isFreeze;
        this.isCanChat = isCanChat;
        this.isDeparture = isDeparture;

    }
}
