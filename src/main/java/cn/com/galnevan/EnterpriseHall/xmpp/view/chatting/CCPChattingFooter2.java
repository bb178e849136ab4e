package cn.com.galnevan.EnterpriseHall.xmpp.view.chatting;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.common.SmileyPanel;
import cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.emoji.EmojiGrid;
import cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.emoji.EmojiconEditText;

/**
 * The chat input bar: text with emojis and a send button, a hold-to-talk button for voice, and a
 * panel of extras (camera, picture, file) or emojis.
 */
public class CCPChattingFooter2 extends LinearLayout {

    /** Input events of the footer. */
    public interface OnChattingFooterListener {
        void onRecordStart();

        void startRecording();

        void onRecordRelease();

        void onRecordCancel();

        void onTextSend(CharSequence text);

        void onInputFocus();

        void onPause();
    }

    /** The buttons of the extras panel. */
    public interface OnChattingPanelClickListener {
        void onCameraClick();

        void onPictureClick();

        void onEmojiClick();

        void onExtraClick();

        void onFileClick();
    }

    public EmojiconEditText editText;
    private Button voiceButton;
    private Button talkButton;
    private Button emojiButton;
    private Button moreButton;
    private Button sendButton;
    private LinearLayout extrasPanel;
    private SmileyPanel smileyPanel;
    private TextView recordingView;
    private OnChattingFooterListener footerListener;
    private OnChattingPanelClickListener panelListener;
    private String lastContent = "";
    private int insertPos = -1;
    private boolean voiceMode;
    private int recordPopupHeight;

    public CCPChattingFooter2(Context context) {
        this(context, null);
    }

    public CCPChattingFooter2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    private Button button(int textRes, OnClickListener listener) {
        Button b = new Button(getContext());
        b.setText(textRes);
        b.setOnClickListener(listener);
        return b;
    }

    /** Builds the bar; called once the fragment has set its listeners. */
    public void initFooter() {
        if (editText != null) {
            return;
        }
        recordingView = new TextView(getContext());
        recordingView.setGravity(Gravity.CENTER);
        recordingView.setVisibility(GONE);
        addView(recordingView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout bar = new LinearLayout(getContext());
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        voiceButton = button(R.string.chat_footer_voice, new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVoiceMode(!voiceMode);
            }
        });
        editText = new EmojiconEditText(getContext());
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && footerListener != null) {
                    hidePanel();
                    footerListener.onInputFocus();
                }
            }
        });
        talkButton = new Button(getContext());
        talkButton.setText(R.string.voice_hold_to_talk);
        talkButton.setVisibility(GONE);
        talkButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (footerListener == null) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        footerListener.onRecordStart();
                        footerListener.startRecording();
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (event.getY() < -v.getHeight()) {
                            footerListener.onRecordCancel();
                        } else {
                            footerListener.onRecordRelease();
                        }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        footerListener.onRecordCancel();
                        return true;
                    default:
                        return true;
                }
            }
        });
        emojiButton = button(R.string.chat_footer_emoji, new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel(smileyPanel);
                if (panelListener != null) {
                    panelListener.onEmojiClick();
                }
            }
        });
        moreButton = button(R.string.chat_footer_more, new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel(extrasPanel);
            }
        });
        sendButton = button(R.string.send, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (footerListener != null) {
                    footerListener.onTextSend(editText.getText().toString());
                }
                setEditTextNull();
            }
        });
        voiceButton.setId(R.id.chatting_voice_btn);
        talkButton.setId(R.id.chatting_talk_btn);
        emojiButton.setId(R.id.chatting_emoji_btn);
        moreButton.setId(R.id.chatting_more_btn);
        sendButton.setId(R.id.chatting_send_btn);
        bar.addView(voiceButton);
        bar.addView(editText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(talkButton, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(emojiButton);
        bar.addView(moreButton);
        bar.addView(sendButton);
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        extrasPanel = new LinearLayout(getContext());
        extrasPanel.setOrientation(HORIZONTAL);
        extrasPanel.addView(button(R.string.chat_footer_camera, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panelListener != null) panelListener.onCameraClick();
            }
        }));
        extrasPanel.addView(button(R.string.chat_footer_picture, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panelListener != null) panelListener.onPictureClick();
            }
        }));
        extrasPanel.addView(button(R.string.chat_footer_file, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panelListener != null) panelListener.onFileClick();
            }
        }));
        extrasPanel.setVisibility(GONE);
        addView(extrasPanel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (smileyPanel != null) {
            addView(smileyPanel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        for (TextWatcher watcher : pendingWatchers) {
            editText.addTextChangedListener(watcher);
        }
        pendingWatchers.clear();
    }

    private final java.util.List<TextWatcher> pendingWatchers = new java.util.ArrayList<TextWatcher>();

    /** Makes the emoji panel; an emoji tap inserts it, the delete cell removes one character. */
    public void initSmileyPanel(int type) {
        smileyPanel = new SmileyPanel(getContext(), type);
        smileyPanel.setVisibility(GONE);
        smileyPanel.setOnEmojiItemClickListener(new EmojiGrid.EmojiClickListener() {
            @Override
            public void onDeleteSelected() {
                Editable text = editText.getText();
                int end = editText.getSelectionStart();
                if (end > 0) {
                    int start = Character.isLowSurrogate(text.charAt(end - 1)) && end > 1 ? end - 2 : end - 1;
                    text.delete(start, end);
                }
            }

            @Override
            public void onEmojiSelected(int id, String path) {
                int pos = Math.max(editText.getSelectionStart(), 0);
                editText.getText().insert(pos, path);
            }
        });
        if (editText != null) {
            addView(smileyPanel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void togglePanel(View panel) {
        if (panel == null) {
            return;
        }
        boolean show = panel.getVisibility() != VISIBLE;
        hidePanel();
        if (show) {
            hideKeyboard();
            panel.setVisibility(VISIBLE);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    private void setVoiceMode(boolean voice) {
        voiceMode = voice;
        talkButton.setVisibility(voice ? VISIBLE : GONE);
        editText.setVisibility(voice ? GONE : VISIBLE);
        sendButton.setVisibility(voice ? GONE : VISIBLE);
        voiceButton.setText(getContext().getString(voice ? R.string.chat_footer_keyboard : R.string.chat_footer_voice));
        hidePanel();
    }

    public void setOnChattingFooterLinstener(OnChattingFooterListener listener) {
        footerListener = listener;
    }

    public void setOnChattingPanelClickListener(OnChattingPanelClickListener listener) {
        panelListener = listener;
    }

    public void addTextChangedListener(TextWatcher watcher) {
        if (editText != null) {
            editText.addTextChangedListener(watcher);
        } else {
            pendingWatchers.add(watcher);
        }
    }

    public void hidePanel() {
        if (extrasPanel != null) extrasPanel.setVisibility(GONE);
        if (smileyPanel != null) smileyPanel.setVisibility(GONE);
    }

    public boolean isPanelHidden() {
        return (extrasPanel == null || extrasPanel.getVisibility() != VISIBLE)
                && (smileyPanel == null || smileyPanel.getVisibility() != VISIBLE);
    }

    public void setRecordPopupHeight(int height) {
        recordPopupHeight = height;
    }

    public void showRecordingView() {
        recordingView.setText(R.string.voice_recording);
        recordingView.setVisibility(VISIBLE);
    }

    public void hideRecordingView() {
        recordingView.setVisibility(GONE);
    }

    /** Shows the input level as a bar of up to ten blocks. */
    public void showVoiceAmplitude(Double amplitude) {
        int level = amplitude == null ? 0 : (int) Math.max(0, Math.min(10, amplitude / 10));
        StringBuilder bar = new StringBuilder(getContext().getString(R.string.voice_recording)).append(' ');
        for (int i = 0; i < level; i++) {
            bar.append('|');
        }
        recordingView.setText(bar);
    }

    public void showTooShortTip() {
        recordingView.setText(R.string.voice_too_short);
        recordingView.setVisibility(VISIBLE);
        recordingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideRecordingView();
            }
        }, 1000);
    }

    public char getCharAtCursor() {
        int pos = editText.getSelectionStart();
        return pos > 0 ? editText.getText().charAt(pos - 1) : '\0';
    }

    public int getSelectionStart() {
        return editText.getSelectionStart();
    }

    public String getLastText() {
        return editText.getText().toString();
    }

    public void setLastText(String text) {
        editText.setText(text);
    }

    public String getLastContent() {
        return lastContent;
    }

    public void setLastContent(String content) {
        lastContent = content;
    }

    public void setInsertPos(int pos) {
        insertPos = pos;
    }

    public boolean isInsertingAt() {
        return insertPos >= 0 && insertPos <= getLastText().length() && insertPos > 0
                && getLastText().charAt(insertPos - 1) == '@';
    }

    public void setEditTextNull() {
        editText.setText("");
        lastContent = "";
        insertPos = -1;
    }

    public void destroy() {
        if (footerListener != null) {
            footerListener.onPause();
        }
        if (smileyPanel != null) {
            smileyPanel.release();
        }
        footerListener = null;
        panelListener = null;
    }
}
