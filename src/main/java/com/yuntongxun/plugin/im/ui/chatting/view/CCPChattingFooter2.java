/*
 * Builds the chat input footer: it inflates a layout with a footer bar (text box and the mode,
 * smiley, attach and send buttons) above a bottom panel that holds an app panel and a smiley panel
 * created only when first needed. Clicks from the bar arrive in mChattingFooterBarClickListener,
 * which switches panels through the setMode overloads and passes requests on to two outer
 * listeners, one for text and voice actions and one for panel items. Whether the keyboard or a
 * panel is showing is worked out from a screen height captured at first window focus minus the
 * bottom edge of the text box. Soft input mode changes happen only after setActivity has been
 * called. A list of mentioned names is kept alongside and saved as a JSON array in shared
 * preferences, so it survives a new instance.
 */
package com.yuntongxun.plugin.im.ui.chatting.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.utils.ECPreferenceSettings;
import com.yuntongxun.plugin.common.common.utils.ECPreferences;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.emoji.EmojiconEditText;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.kpswitch.widget.KPSwitchPanelFrameLayout;
import com.yuntongxun.plugin.im.ui.chatting.AppPanelControl;
import com.yuntongxun.plugin.im.ui.chatting.RecentImageBubble;
import com.yuntongxun.plugin.uikit.view.ChatFooterPanel;
import com.yuntongxun.plugin.uikit.view.EmojiGrid;
import com.yuntongxun.plugin.uikit.view.SmileyPanel;

import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * All three constructors end in the three-argument one, so every instance is fully built by
 * initChatFooter before it is returned.
 */
public class CCPChattingFooter2 extends LinearLayout {
    /**
     * The values 1 and 2 are also passed as bare ints to setMode, where 1 means keyboard and 2
     * means voice.
     */
    public static final int CHATTING_MODE_KEYBORD = 1;
    public static final int CHATTING_MODE_VOICE = 2;

    /**
     * The last mode set by switchChattingMode or displaySmileyPanel; chattingAttachClick and the
     * app panel branch of setMode read it to leave voice mode.
     */
    public int mChattingMode;

    public View mVoicePanel;
    /**
     * edit context
     */
    public EmojiconEditText mEditText;
    /**
     * mode button
     */
    private ImageButton mChattingModeButton;

    /**
     * Holds lastContent, someBody and insetPosition for the getter and setter pairs further down;
     * nothing in this class reads them for its own logic.
     */
    private InsertSomeone mInsertSomeone; // at somebody

    /**
     * Names restored from the saved JSON preference at init and appended by putSomebody; add does
     * not check for duplicates, so a name can appear twice.
     */
    private List<String> mAtSomeone;

    /**
     * footer view
     */
    public View mChattingFooterView;


    /**
     * bottom panel
     */
    public KPSwitchPanelFrameLayout mChattingBottomPanel;

    public AppPanel mAppPanel;

    public ChatFooterPanel mChatFooterPanel;

    /**
     * Every call on this listener is guarded by a null check, so events are dropped while it is
     * unset.
     */
    private CCPChattingFooterBar.OnChattingFooterListener mChattingFooterLinstener;
    /**
     * Same null-guard rule as the footer listener; onPanleItemClick falls back to false when this
     * is null.
     */
    private OnChattingPanelClickListener mChattingPanelClickListener;


    private boolean mShowKeyBord;

    /**
     * True only while setLastText runs mEditText.setText, so a text watcher fired during that call
     * sees isSetAtSomeoneing return true.
     */
    private boolean mSetAtSomeone = false;

    /**
     * When null, every soft input mode switch below is skipped and the window keeps whatever mode
     * it had.
     */
    private Activity thisActivity;

    /**
     * Scratch Rect overwritten by onWindowFocusChanged and getInputBottom on each call; its
     * contents are only valid right after one of them.
     */
    private Rect tmp = new Rect();
    /**
     * 屏幕高度
     */
    private int mScreenHeight;


    /**
     * app panel click listener
     */
    private final AppPanel.OnAppPanelItemClickListener mAppPanelItemClickListener =
            new AppPanel.OnAppPanelItemClickListener() {
                @Override
                public void OnTakingPictureClick() {
                    if (mChattingPanelClickListener != null) {
                        mChattingPanelClickListener.OnTakingPictureRequest();
                    }
                }

                @Override
                public void OnSelectImageClick() {
                    if (mChattingPanelClickListener != null) {
                        mChattingPanelClickListener.OnSelectImageReuqest();
                    }
                }

                @Override
                public void OnSelectFileClick() {
                    if (mChattingPanelClickListener != null) {
                        mChattingPanelClickListener.OnSelectFileRequest();
                    }
                }



                @Override
                public void OnSendRichTextClick() {
                    if (mChattingPanelClickListener != null) {
                        mChattingPanelClickListener.OnSendRichText();
                    }
                }

                @Override
                public void OnChangeBurnMode() {
                    if (mChattingPanelClickListener != null) {
                        mChattingPanelClickListener.OnChangeBurnMode();
                    }
                }

                @Override
                public void OnSelectPhotoClick() {
                    if (mChattingPanelClickListener != null) {
                        mChattingPanelClickListener.OnSelectPhotoRequest();
                    }
                }

                @Override
                public void onLocationClick() {
                    if (mChattingPanelClickListener != null) {
                        mChattingPanelClickListener.OnSelectLocationRequest();
                    }
                }

                @Override
                public boolean onPanleItemClick(int group, int pos, String key) {
                    if (mChattingPanelClickListener != null) {
                        return mChattingPanelClickListener
                                .onPanleItemClick(group, pos, key);
                    }
                    return false;
                }
            };

    /**
     * emoji click listener
     */
    private final EmojiGrid.OnEmojiItemClickListener mEmojiItemClickListener =
            new EmojiGrid.OnEmojiItemClickListener() {
                @Override
                public void onEmojiItemClick(int page, String name) {
                    input(mEditText,name);
                }

                @Override
                public void onEmojiDelClick() {
                    // Both ACTION_DOWN and ACTION_UP of KEYCODE_DEL go through the edit text's
                    // input connection, giving the same effect as one backspace press.
                    mEditText.getInputConnection().sendKeyEvent
                            (new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL));
                    mEditText.getInputConnection().sendKeyEvent
                            (new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_DEL));
                }
            };

    /**
     * Guards initSmileyPanel so the smiley panel's onResume runs only once; mChatFooterPanel is
     * used there without a null check, so it must already exist.
     */
    private boolean mInit = false;

    private RecentImageBubble mRecentImageBubble;



    /**
     * Set to true by chattingAttachClick when it opens the app panel from a hidden bottom panel;
     * nothing in this class clears it.
     */
    public boolean mPendingShowPlaceHolder;
    private Context mContext;

    public CCPChattingFooter2(Context context) {
        this(context, null);
    }

    public CCPChattingFooter2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * defStyle is accepted but not passed to super. The input method manager is fetched before
     * initChatFooter, which relies on it indirectly through later clicks.
     */
    public CCPChattingFooter2(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs);
        this.mContext = context;
        mInputMethodManager = (InputMethodManager) mContext.
                getSystemService(Context.INPUT_METHOD_SERVICE);
        this.initChatFooter(context);
    }

    public CCPChattingFooterBar getChattingFooterBar() {
        return chattingFooterBar;
    }

    /**
     * Used by the attach click and by setMode(1, …) to bring the keyboard up for mEditText with
     * flags 0.
     */
    public InputMethodManager mInputMethodManager;
    /**
     * init chatting bottom component
     *
     * @param context context
     */
    private void initChatFooter(Context context) {
        // Order matters: the layout is inflated first so findViewById finds the bar, text box and
        // panels, and initAppPanel runs before setBottomPanelHeight, which calls
        // mAppPanel.setPanelHeight.
        long startTime = System.currentTimeMillis();
        mChattingFooterView = inflate(context,
                R.layout.ccp_chatting_footer2, this);
        chattingFooterBar = (CCPChattingFooterBar) findViewById(R.id.chatting_foot_bar_group);
        chattingFooterBar.setChattingFooterBarClickListener(mChattingFooterBarClickListener);
        mVoicePanel = mChattingFooterView
                .findViewById(R.id.ll_voice_area);
        mEditText = (EmojiconEditText) findViewById(R.id.chatting_content_et);
        mEditText.setVerticalScrollBarEnabled(true);
        mChattingBottomPanel =
                (KPSwitchPanelFrameLayout) findViewById(R.id.chatting_bottom_panel);
        mChattingModeButton = (ImageButton) findViewById(R.id.chatting_mode_btn);
        mInsertSomeone = new InsertSomeone();
        mAtSomeone = new ArrayList<String>();
        // The preference holds a JSON array of names; an empty string means none were saved.
        String str = ECPreferences.getSharedPreferences().getString(
                ECPreferenceSettings.SETTINGS_AT_MEMBER.getId(), "");
        if (!TextUtils.isEmpty(str)) {
            // The parsed array is copied into a String[], so any element that is not a String
            // makes toArray throw ArrayStoreException.
            JSONArray jsonObject = JSONArray.parseArray(str);
            String[] objects = new String[jsonObject.size()];
            jsonObject.toArray(objects);
            mAtSomeone.addAll(Arrays.asList(objects));
        }
        chattingFooterBar.setVoiceRecordBtnTips(R.string.voice_press_speak);
        initAppPanel();
        // A height of -1 asks setBottomPanelHeight to derive the height from the screen
        // orientation.
        setBottomPanelHeight(-1);
        LogUtil.i(TAG, "init time:" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Also called lazily from the attach and setMode paths when mAppPanel is null. Height comes
     * from the saved keyboard height, defaulting to 320 dp: with density 2.0 that is 640 px.
     */
    private void initAppPanel() {
        mAppPanel = (AppPanel) findViewById(R.id.chatting_app_panel);
        float density = RongXinApplicationContext.getContext().getResources()
                .getDisplayMetrics().density;
        int padding = ECPreferences
                .getSharedPreferences()
                .getInt(ECPreferenceSettings.SETTINGS_KEYBORD_HEIGHT.getId(),
                        Math.round(320 * density));
        mAppPanel.setOnAppPanelItemClickListener(mAppPanelItemClickListener);
        mAppPanel.setPanelHeight(padding);
    }

    public final void initSmileyPanel() {
        if (!mInit) {
            mChatFooterPanel.onResume();
            mInit = true;
        }
    }

    /**
     * Each call builds a new bubble and replaces the previous one.
     */
    public void setRecentImageListener(RecentImageBubble.OnRecentImageClickListener listener) {
        mRecentImageBubble = new RecentImageBubble(getContext(), getRootView(), this, listener);
    }

    public RecentImageBubble getRecentImageBubble() {
        return mRecentImageBubble;
    }

    /**
     * 显示表情面板
     */
    public final void displaySmileyPanel() {
        // Keyboard mode is set first so the text box stays visible while the smiley panel opens.
        mChattingMode = CHATTING_MODE_KEYBORD;
        mEditText.setVisibility(View.VISIBLE);
        if (mChatFooterPanel != null) {
            mChatFooterPanel.reset();
        }
        // newStatus 2 with oldStatus 21 selects the smiley branch of the three-argument setMode.
        setMode(2, 21, true);
    }

    private void hideInputMethod() {
        // Hides the keyboard by window token, then records it as hidden.
        hideSoftInputFromWindow(this);
        setKeyBordShow(false);
    }

    /**
     * Any non-empty string only makes sure the smiley panel exists; the value itself is not
     * otherwise used.
     */
    public final void switchChattingPanel(String panel) {
        if (TextUtils.isEmpty(panel)) {
            return;
        }
        if (mChatFooterPanel == null) {
            initChattingFooterPanel();
        }
    }

    public void setActivity(Activity activity) {
        this.thisActivity = activity;
    }

    /**
     * Failures are printed and swallowed, and a missing input method service returns silently.
     */
    public void hideSoftInputFromWindow(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives every button and touch event from the footer bar and turns it into panel changes
     * and listener calls.
     */
    CCPChattingFooterBar.ChattingFooterBarClickListener
            mChattingFooterBarClickListener = new CCPChattingFooterBar.ChattingFooterBarClickListener() {
        @Override
        public void chattingModeBtnClick(ImageButton chatImageBtn) {
            // The mode button closes every panel, then reports a voice click with true.
            hideChatFooterPanel();
            if (mChattingFooterLinstener != null) {
                mChattingFooterLinstener.onChattingVoiceClick(true);
            }
        }

        @Override
        public void chattingSmileClick(ImageButton chatImageBtn) {
            // In burn mode the smiley button opens the image picker instead of the smiley panel.
            if (chattingFooterBar.isBurnMode()) {
                if (mChattingPanelClickListener != null) {
                    mChattingPanelClickListener.OnSelectImageReuqest();
                }
                return;
            }
            // when click smiley button, the app panel will be dismiss
            displaySmileyPanel();
        }

        @Override
        public void chattingSmileBurnClick(ImageButton chatImageBtn) {
            if (mChattingPanelClickListener != null) {
                mChattingPanelClickListener.OnSelectImageReuqest();
            }
        }

        @Override
        public void chattingSendBtnClick(Button chatImageBtn) {
            LogUtil.d(TAG, "send msg onClick");
            String cmds = mEditText.getText().toString();
            // Only non-empty text made entirely of whitespace is refused: "  " has length 2 and
            // trimmed length 0, so it stops here, while "" passes and is forwarded.
            if (cmds.trim().length() == 0 && cmds.length() != 0) {
                LogUtil.d(TAG, "empty message cant be sent");
                return;
            }
            if (mChattingFooterLinstener != null) {
                mChattingFooterLinstener.OnSendTextMessageRequest(cmds);
            }
            // clear edit text
            mEditText.clearComposingText();
            // clearComposingText runs first so the input method's pending composition is dropped
            // before the text is emptied.
            mEditText.setText("");
        }

        @Override
        public void chattingAttachClick(ImageButton chatImageBtn) {
            if (mChattingFooterLinstener != null) {
                mChattingFooterLinstener.onChattingAttachClick(chattingFooterBar.isBurnMode());
                mChattingFooterLinstener.OnInEditMode();
            }

            // In burn mode the attach button only closes the bottom panel.
            if (chattingFooterBar.isBurnMode()) {
                hideBottomPanel();
                return;
            }
            // Three cases: bottom panel hidden opens the app panel; smiley panel showing swaps it
            // for the app panel; otherwise the panels close and the keyboard returns.
            if (isButtomPanelNotVisibility()) {
                mPendingShowPlaceHolder = true;
                hideInputMethod();
                if (mAppPanel == null) {
                    initAppPanel();
                }
                mAppPanel.initFlipperRotateMe();
                mAppPanel.bringToFront();
                if (mChatFooterPanel != null) {
                    mChatFooterPanel.setVisibility(View.GONE);
                }
                if (thisActivity != null) {
                    // Each visibility change is bracketed by ADJUST_NOTHING and then
                    // ADJUST_RESIZE, so the window is not resized for the keyboard while panels
                    // swap, and resizing resumes afterwards.
                    thisActivity.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                }
                mAppPanel.setVisibility(View.VISIBLE);
                if (thisActivity != null) {
                    thisActivity.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
                requestFocusEditText(false);

                // Leaves voice mode so the bar shows the text box next to the open panel.
                if (mChattingMode == CHATTING_MODE_VOICE) {
                    // switch mode
                    switchChattingMode(CHATTING_MODE_KEYBORD);
                }
                if (thisActivity != null) {
                    thisActivity.getWindow()
                            .setSoftInputMode(WindowManager.LayoutParams
                                    .SOFT_INPUT_ADJUST_NOTHING);
                }
                mChattingBottomPanel.setVisibility(View.VISIBLE);
                mAppPanel.setVisibility(View.VISIBLE);
                if (thisActivity != null) {
                    thisActivity.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            } else if (mChatFooterPanel != null && mChatFooterPanel.getVisibility() == View.VISIBLE) {
                    if (thisActivity != null) {
                        thisActivity.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                    }
                    mChatFooterPanel.setVisibility(View.GONE);
                    mAppPanel.setVisibility(View.VISIBLE);
                    if (thisActivity != null) {
                        thisActivity.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }


                // With requestFocus false and oldStatus 22 nothing is hidden, and since 22 is not
                // 21 the emoji icon is turned off.
                setMode(0, 22, false);

                return;
            } else  {
                // Reached when the bottom panel shows the app panel: the panels close, focus
                // returns to the text box and the keyboard is requested.
                hideChatFooterPanel();
                requestFocusEditText(true);
                mInputMethodManager.showSoftInput(mEditText, 0);
            }
        }

        @Override
        public void chattingAttachBurnClick(ImageButton chatImageBtn) {
            if (mChattingFooterLinstener != null) {
                mChattingFooterLinstener.onChattingAttachClick(chattingFooterBar.isBurnMode());
                mChattingFooterLinstener.OnInEditMode();
            }

            // Burn attach always returns to keyboard mode, resets the voice button tip and forces
            // the keyboard up.
            switchChattingMode(CHATTING_MODE_KEYBORD);
            chattingFooterBar.setVoiceRecordBtnTips(R.string.voice_press_speak);
            showInputKeyBord();
        }

        @Override
        public void onEditTextTouch(View v, MotionEvent event) {

            // Both touch overloads do the same thing: report that the user is editing.
            if (mChattingFooterLinstener != null) {
                mChattingFooterLinstener.OnInEditMode();
            }
        }

        @Override
        public void onEditTextTouch(View v) {
            if (mChattingFooterLinstener != null) {
                mChattingFooterLinstener.OnInEditMode();
            }
        }
    };
    /**
     * ccp chatting bar
     */
    private CCPChattingFooterBar chattingFooterBar;

    /**
     * smiley panel init
     */
    private void initChattingFooterPanel() {
        // Both callers check that mChatFooterPanel is null first, so the panel is added to the
        // bottom panel once; -1, -1 is MATCH_PARENT in both directions.
        if (mChatFooterPanel == null) {
            mChatFooterPanel = new SmileyPanel(getContext(), null);
        }
        mChatFooterPanel.setOnEmojiItemClickListener(mEmojiItemClickListener);
        // 设置
        if (mChattingBottomPanel != null) {
            mChattingBottomPanel.addView(mChatFooterPanel, -1, -1);
        }
        if (mEditText.getText().length() <= 0) {
            return;
        }

    }

    /**
     *隐藏表情面板
     */
    private void hideChatFooterPanel() {
        // Hides the container and both panels and turns off the emoji icon. mAppPanel is used
        // unchecked, so this must not run after onDestroy.
        mChattingBottomPanel.setVisibility(View.GONE);
        mAppPanel.setVisibility(View.GONE);
        if (mChatFooterPanel != null) {
            mChatFooterPanel.setVisibility(View.GONE);
        }
        chattingFooterBar.setEmojiIconEnabled(false);
    }

    private void requestFocusEditText(boolean focus) {
        if (focus) {
            mEditText.requestFocus();
        } else {
            mEditText.clearFocus();
        }
    }

    /**
     * 文字重置
     */
    public final void clearEditText() {
        if (mEditText == null) {
            return;
        } else {
            mEditText.setText("");
        }
    }

    /**
     * 编辑器设置
     *
     * @param editText text
     */
    public final void setEditText(CharSequence editText) {
        // Text is set and read through the footer bar rather than mEditText directly.
        chattingFooterBar.setEditText(editText);
    }

    /**
     * 获取输入
     *
     * @return text
     */
    public final String getEditText() {
        return chattingFooterBar.getEditText();
    }

    /**
     * 设置键盘状态
     *
     * @param isShowKeyBord b
     */
    private void setKeyBordShow(boolean isShowKeyBord) {
        mShowKeyBord = isShowKeyBord;
        if (isShowKeyBord) {
            return;
        }
        LogUtil.d(TAG, "set Show KeyBord " + isShowKeyBord);
        this.mShowKeyBord = isShowKeyBord;
    }

    public void switchChattingMode(int mode) {
        // Keeps the field and the bar's own mode in step; any int is accepted, including values
        // other than 1 and 2.
        mChattingMode = mode;
        chattingFooterBar.switchChattingMode(mode);
    }


    public void showSmileIcon(boolean show) {
        chattingFooterBar.showSmileIcon(show);
    }

    public void showInputKeyBord() {
        InputMethodManager imm = (InputMethodManager) mContext.
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the keyboard even when the system would not show it on its own.
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
    }


    /**
     * 是否有面板
     *
     * @return boolean
     */
    public boolean isPanelVisible() {
        // The second clause needs a larger distance than the first whenever the panel height is
        // non-negative, so the result is a distance above 180 px with the bottom panel visible: a
        // screen height of 1920 and an input bottom of 1300 give 620, which is true when the panel
        // is visible.
        return (getDistanceFromInputToBottom() > DISTANCE_SLOP && !isButtomPanelNotVisibility()) ||
                (getDistanceFromInputToBottom() > mChattingBottomPanel.getHeight() + DISTANCE_SLOP && !isButtomPanelNotVisibility());
    }


    /**
     * 错误缓冲
     */
    public final int DISTANCE_SLOP = 180;

    /**
     * 键盘是否显示
     *
     * @return boolean
     */
    public boolean isKeyboardVisible() {
        /* 第一种情况表示界面元素处于" 收缩  "的状态 */
        return (getDistanceFromInputToBottom() > DISTANCE_SLOP && !isButtomPanelNotVisibility() ||
                (/* 第二种情况表示界面元素处于" 扩展 "状态 */
                        getDistanceFromInputToBottom() > mAppPanel.getHeight() + DISTANCE_SLOP &&
                                isButtomPanelNotVisibility()));
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // Captured only once, the first time the window gains focus; later size changes do not
            // update it.
            if (mScreenHeight <= 0) {
                mChattingFooterView.getGlobalVisibleRect(tmp);
                mScreenHeight = tmp.bottom;
            }
        }
    }

    /**
     * 距离输入框底部距离
     * @return int
     */
    public int getDistanceFromInputToBottom() {
        // Both values are global window coordinates, so the result is the pixel gap between the
        // text box and the captured bottom edge.
        return mScreenHeight - getInputBottom();
    }

    /**
     * 输入框边界
     * @return int
     */
    private int getInputBottom() {
        mEditText.getGlobalVisibleRect(tmp);
        return tmp.bottom;
    }

    /**
     * 是否可视
     * @return boolean
     */
    public boolean isButtomPanelNotVisibility() {
        // INVISIBLE and GONE both count as not visible.
        return mChattingBottomPanel.getVisibility() != View.VISIBLE;
    }

    /**
     * 设置面板高度
     * @param padding height
     */
    private void setBottomPanelHeight(int padding) {
        // For padding ≤ 0, landscape uses 250 dp and portrait uses the saved keyboard height,
        // defaulting to 250 dp; with density 3.0 the default is 750 px.
        if (padding <= 0) {
            int[] screenMetrics = getDisplayScreenMetrics();
            // Width ≥ height counts as landscape, so a square display takes the landscape height.
            if (screenMetrics[0] >= screenMetrics[1]) {
                // 如果是横屏
                float density = RongXinApplicationContext.getContext().getResources().getDisplayMetrics().density;
                padding = Math.round(density * 250);
            } else {
                // 竖屏的高度
                padding = ECPreferences
                        .getSharedPreferences()
                        .getInt(ECPreferenceSettings.SETTINGS_KEYBORD_HEIGHT.getId(),
                                Math.round(RongXinApplicationContext.getContext()
                                        .getResources().getDisplayMetrics().density * 250));
            }
        }
        if (padding > 0 && mChattingBottomPanel != null) {
            LogUtil.d(TAG, "set bottom panel height: " + padding);
            ViewGroup.LayoutParams localLayoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, padding);
            // The height is written into the panel's existing layout params when it has them.
            if (mChattingBottomPanel.getLayoutParams() != null){
                localLayoutParams = mChattingBottomPanel.getLayoutParams();
            }
            localLayoutParams.height = padding;
        }
        // The app panel gets the same height even when the bottom panel is null.
        mAppPanel.setPanelHeight(padding);
    }

    /**
     * 比例
     * @return int[]
     */
    private int[] getDisplayScreenMetrics() {
        // Returns {width, height} in pixels, through the activity's metrics when the context is an
        // Activity and through the default display otherwise.
        if (getContext() instanceof Activity) {
            DisplayMetrics localDisplayMetrics = new DisplayMetrics();
            Activity activity = (Activity) this.getContext();
            activity.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
            return new int[]{localDisplayMetrics.widthPixels, localDisplayMetrics.heightPixels};
        }
        WindowManager wm = (WindowManager) this.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        return new int[]{width, height};

    }

    public void displayAmplitude(double fraction) {

        // Does nothing after onDestroy has cleared the bar.
        if (chattingFooterBar == null) {
            return;
        }
        
        chattingFooterBar.displayAmplitude(fraction);
    }

    public void changeVoiceRecordMode(int mode) {
        if (chattingFooterBar == null) {
            return;
        }

        chattingFooterBar.changeVoiceRecordMode(mode);
    }

    private static final String TAG = LogUtil.getLogUtilsTag(CCPChattingFooter2.class);

    /**
     * OnDragListener exists only from API 11, hence the target annotation.
     */
    @TargetApi(11)
    public final void setOnEditTextDragListener(View.OnDragListener listener){
        mEditText.setOnDragListener(listener);
    }

    /***********************************************
     * 面板交互回调接口
     ************************************************/

    public final void setOnChattingFooterLinstener(CCPChattingFooterBar.OnChattingFooterListener chattingFooterLinstener) {
        this.mChattingFooterLinstener = chattingFooterLinstener;
    }

    public void setRecordVoiceListener(CCPChattingFooterBar.OnRecordVoiceListener listener) {
        chattingFooterBar.setRecordVoiceListener(listener);
    }


    /**
     * Each method matches one app panel item; onPanleItemClick's return value is handed back to
     * AppPanel unchanged.
     */
    public static interface OnChattingPanelClickListener {
        void OnTakingPictureRequest();

        void OnSelectImageReuqest();

        void OnSelectFileRequest();

        void OnSelectPhotoRequest();

        void OnSendRichText();

        void OnChangeBurnMode();

        void OnSelectLocationRequest();

        boolean onPanleItemClick(int page, int position, String key);
    }

    public final void setOnChattingPanelClickListener(
            OnChattingPanelClickListener chattingPanelClickListener) {
        this.mChattingPanelClickListener = chattingPanelClickListener;
    }

    public final void addTextChangedListener(TextWatcher watcher) {
        chattingFooterBar.addTextChangedListener(watcher);
    }

    public final void addTextFocusChangeListener(View.OnFocusChangeListener onFocusListener) {
        mEditText.setOnFocusChangeListener(onFocusListener);
    }

    public final void setEditTextNull() {
        mEditText.setText(null);
    }




    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    /**
     * Plain holder for mention state; as an inner class it keeps a reference to its footer.
     */
    public class InsertSomeone {
        String lastContent;
        String someBody;
        int insetPosition = 0;

        public InsertSomeone() {
        }
    }


    /**
     * 隐藏底部panel
     */
    public final void hideBottomPanel() {
        // requestFocus false with oldStatus 20 hides every panel, and since 20 is not 21 the emoji
        // icon is turned off too.
        setMode(2, 20, false);
    }
    public void setMode(int mode) {
        // Defaults to enabling send when there is text.
        setMode(mode, true);
    }
    public final void setMode(int mode, boolean enableSend) {


        // The mode is stored and passed to the bar before the switch, whatever its value.
        switchChattingMode(mode);

        switch (mode) {
            case CHATTING_MODE_KEYBORD:
                requestFocusEditText(true);
                hideChatFooterPanel();

                // Send is enabled only when enableSend is true and the text box is not empty.
                if (enableSend && mEditText.length() > 0) {
                    chattingFooterBar.enableChattingSend(true);
                } else {
                    chattingFooterBar.enableChattingSend(false);
                }
                break;
            case CHATTING_MODE_VOICE:
                chattingFooterBar.enableChattingSend(false);

                // oldStatus -1 leaves the panels as they are but turns off the emoji icon; the
                // case then falls through so the footer becomes visible.
                setMode(0, -1, false);
                // falls through

            default:
                setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * With requestFocus true, newStatus 1 brings up the keyboard, 2 opens the app panel for
     * oldStatus 22 or the smiley panel for oldStatus 21, and any other value shows the app panel;
     * with requestFocus false, oldStatus 20 hides the panels and any oldStatus but 21 turns off
     * the emoji icon.
     */
    private void setMode(int newStatus, int oldStatus, boolean requestFocus) {
        if (requestFocus) {
            switch (newStatus) {
                case 1:
                    requestFocusEditText(true);
                    mInputMethodManager.showSoftInput(mEditText,0);
                    break;
                case 2:
                    // This branch does not touch mChattingBottomPanel, so the app panel shows only
                    // if its container is already visible.
                    if (oldStatus == 22) {
                        // app panel
                        if (mAppPanel == null) {
                            initAppPanel();
                        }
                        mAppPanel.initFlipperRotateMe();
                        if (mChatFooterPanel != null) {
                            mChatFooterPanel.setVisibility(View.GONE);
                        }
                        if (thisActivity != null) {
                            thisActivity.getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                        }

                        mAppPanel.setVisibility(View.VISIBLE);
                        if (thisActivity != null) {
                            thisActivity.getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        }
                        requestFocusEditText(false);

                        if (mChattingMode == CHATTING_MODE_VOICE) {
                            // switch mode
                            switchChattingMode(CHATTING_MODE_KEYBORD);
                        }
                    } else if (oldStatus == 21) {
                        // smiley panel
                        if (mAppPanel != null) {
                            // The app panel is hidden so the smiley panel is the only child shown
                            // in the container.
                            mAppPanel.setVisibility(View.GONE);
                        }

                        if (mChatFooterPanel == null) {
                            initChattingFooterPanel();
                        }

                        mChatFooterPanel.onResume();
                        if (mChatFooterPanel != null) {
                            mChatFooterPanel.setVisibility(View.VISIBLE);
                        }
                        // The text box keeps focus for inserted smileys while the keyboard is
                        // hidden, and only then is the container shown.
                        chattingFooterBar.setEmojiIconEnabled(true);
                        requestFocusEditText(true);
                        hideInputMethod();
                        mChattingBottomPanel.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    // Only reached with requestFocus true, so the emoji icon goes off unless
                    // oldStatus is 21, and then the app panel and its container are shown.
                    if (requestFocus && oldStatus != 21) {
                        chattingFooterBar.setEmojiIconEnabled(false);
                    }

                    if (!requestFocus && newStatus == 0) {
                        chattingFooterBar.setEmojiIconEnabled(false);
                    }

                    if (thisActivity != null) {
                        thisActivity.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                    }
                    mAppPanel.setVisibility(View.VISIBLE);
                    mChattingBottomPanel.setVisibility(View.VISIBLE);
                    if (thisActivity != null) {
                        thisActivity.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                    break;
            }
        } else {
            if (oldStatus == 20) {
                // 传入隐藏面板
                hideChatFooterPanel();
            }

            if (oldStatus != 21) {
                chattingFooterBar.setEmojiIconEnabled(false);
            }
        }
    }

    public final void refreshAppPanel() {
        mAppPanel.refreshAppPanel();
    }



    /**
     * Only the smiley panel is paused; nothing happens if it was never created.
     */
    public final void onPause() {
        if (mChatFooterPanel != null) {
            mChatFooterPanel.onPause();
        }

    }

    public void onDestroy() {
        // Afterwards displayAmplitude, changeVoiceRecordMode and switc2BurnhMode do nothing, but
        // methods that use mAppPanel or chattingFooterBar unchecked must not be called.
        mAppPanel = null;
        if (mChatFooterPanel != null) {
            mChatFooterPanel.onDestroy();
            mChatFooterPanel = null;
        }
        if (chattingFooterBar != null) {
            chattingFooterBar.release();
            chattingFooterBar = null;
        }
        mChattingModeButton.setOnClickListener(null);
        mChattingModeButton = null;
        mChattingFooterLinstener = null;
        mChattingPanelClickListener = null;
    }

    /**
     * Does nothing once onDestroy has cleared the bar.
     */
    public void switc2BurnhMode(boolean openned) {
        if (chattingFooterBar != null) {
            chattingFooterBar.switchBurnMode(openned);
        }
    }

    public char getCharAtCursor() {
        // Returns 'x' when the cursor is at the start or there is no selection (-1); with text
        // "ab" and the cursor at 2 it returns 'b'.
        int selectionStart = getSelectionStart();
        if (selectionStart <= 0) {
            return 'x';
        }

        return getLastText().charAt(selectionStart - 1);
    }

    public int getSelectionStart() {
        return mEditText.getSelectionStart();
    }

    public final  String getLastText() {
        // Returns "" when there is no text box.
        if(mEditText == null){
            return "";
        }else{
            return  mEditText.getText().toString();
        }
    }

    public void setLastText(String editText) {
        // An index of -1 places the cursor at the end of the new text.
        setLastText(editText, -1, true);


    }

    public void setLastText(String editText, int idx, boolean usable) {
        // When usable is true, a null or empty text just clears the box.
        if (usable && (editText == null || editText.length() == 0 || mEditText == null)) {
            mEditText.setText("");
            return;
        }

        mSetAtSomeone = true;
        mEditText.setText(editText);

        mSetAtSomeone = false;
        // An index inside 0..length is used as is; anything else moves the cursor to the end. For
        // "hello", 2 lands between "e" and "l", while 9 lands at 5.
        if (idx >= 0 && idx <= mEditText.getText().length()) {
            mEditText.setSelection(idx);
        } else {
            mEditText.setSelection(mEditText.getText().length());
        }
    }

    public void setLastContent(String lastContent) {
        mInsertSomeone.lastContent = lastContent;
    }

    public String getLastContent() {
        return mInsertSomeone.lastContent;
    }

    public int getInsertPos() {
        return mInsertSomeone.insetPosition;
    }

    public void setInsertPos(int insertPos) {
        mInsertSomeone.insetPosition = insertPos;
    }

    public boolean isSetAtSomeoneing() {
        return mSetAtSomeone;
    }

    public String getAtSomebody() {
        return mInsertSomeone.someBody;
    }

    public void clearSomeBody() {
        // An empty list returns early, so the saved preference is not rewritten.
        if (mAtSomeone == null || mAtSomeone.isEmpty()) {
            return;
        }
        mAtSomeone.clear();
        try {
            // Failure to save is printed only; the in-memory list is already cleared.
            ECPreferences.savePreference(ECPreferenceSettings.SETTINGS_AT_MEMBER, "", true);
        } catch (InvalidClassException e) {
            e.printStackTrace();
        }
    }

    public void setAtSomebody(String ser) {
        mInsertSomeone.someBody = ser;
    }

    public void putSomebody(String userName) {
        // The whole list, not just the new name, is rewritten to the preference as a JSON array on
        // every call.
        mAtSomeone.add(userName);
        if (mAtSomeone.size() > 0) {
            List<Object> s = new ArrayList<Object>();
            s.addAll(mAtSomeone);
            JSONArray jsonArray = new JSONArray(s);
            try {
                ECPreferences.savePreference(ECPreferenceSettings.SETTINGS_AT_MEMBER, jsonArray.toString(), true);
            } catch (InvalidClassException e) {
                e.printStackTrace();
            }
        }
    }

    public String[] getAtSomeBodyArray() {
        // Returns null rather than an empty array when no names are held.
        if (mAtSomeone == null || mAtSomeone.isEmpty()) {
            return null;
        }
        String[] obj = new String[mAtSomeone.size()];
        for (int i = 0; i < mAtSomeone.size(); i++) {
            String s = mAtSomeone.get(i);
            // "" + s turns a null entry into "null", so only empty names are skipped, and they
            // leave null at their index: ["a", "", "b"] gives ["a", null, "b"].
            if (TextUtils.isEmpty("" + s)) {
                continue;
            }
            obj[i] = "" + s;
        }

        return obj;
    }

    public void addItems(AppPanelControl.Item ... items) {
        mAppPanel.addItems(items);
    }

    public void addItems(List<AppPanelControl.Item> items) {
        mAppPanel.addItems(items);
    }

    public int getMode() {
        return 0;
    }

    public static void input(EditText editText, String symbol) {
        if (editText == null || symbol == null) {
            return;
        }

        // Start and end may be reversed for a backward selection; min and max order them. For
        // "abcd" with selection 3..1, ":)" replaces positions 1..3, giving "a:)d".
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0) {
            // 无光标，追加到末尾
            editText.append(symbol);
        } else {
            editText.getText().replace(Math.min(start, end),
                    Math.max(start, end), symbol, 0, symbol.length());
        }
    }
}
