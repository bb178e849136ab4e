package com.yuntongxun.plugin.uikit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The emoji panel of the chat footer.
 */
public class SmileyPanel extends ChatFooterPanel {

    private static final String[] EMOJIS = {
            "\uD83D\uDE00", "\uD83D\uDE01", "\uD83D\uDE02", "\uD83D\uDE03", "\uD83D\uDE04", "\uD83D\uDE05", "\uD83D\uDE06",
            "\uD83D\uDE09", "\uD83D\uDE0A", "\uD83D\uDE0B", "\uD83D\uDE0D", "\uD83D\uDE0E", "\uD83D\uDE18", "\uD83D\uDE1C",
            "\uD83D\uDE22", "\uD83D\uDE2D", "\uD83D\uDE31", "\uD83D\uDE20", "\uD83D\uDC4D", "\uD83D\uDC4F", "\uD83C\uDF39"};

    private EmojiGrid mGrid;
    private ScrollView mScroll;

    public SmileyPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroll = new ScrollView(context);
        mGrid = new EmojiGrid(context, 0, EMOJIS);
        mScroll.addView(mGrid);
        addView(mScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setOnEmojiItemClickListener(EmojiGrid.OnEmojiItemClickListener listener) {
        super.setOnEmojiItemClickListener(listener);
        mGrid.setOnEmojiItemClickListener(listener);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        mGrid.setOnEmojiItemClickListener(null);
    }

    @Override
    public void reset() {
        mScroll.scrollTo(0, 0);
    }
}
