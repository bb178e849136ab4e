package cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.common;

import android.content.Context;
import android.widget.LinearLayout;

import cn.com.galnevan.EnterpriseHall.util.DensityUtils;
import cn.com.galnevan.EnterpriseHall.xmpp.util.EmojiManager;
import cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.emoji.EmojiGrid;

/**
 * The emoji panel of the chat footer: the first page of emojis in a grid of 7 columns.
 */
public class SmileyPanel extends LinearLayout {

    public static final int DEFAULT_TYPE = 0;
    private static final int PAGE_SIZE = 20;

    private final EmojiGrid grid;

    public SmileyPanel(Context context, int type) {
        super(context);
        setOrientation(VERTICAL);
        if (EmojiManager.getEmojiCount() == 0) {
            EmojiManager.loadEmojis();
        }
        grid = new EmojiGrid(context);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        grid.configure(PAGE_SIZE, 0, 1, 1, 7, width);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 200)));
    }

    public void setOnEmojiItemClickListener(EmojiGrid.EmojiClickListener listener) {
        grid.setOnEmojiItemClickListener(listener);
    }

    public void release() {
        grid.release();
    }
}
