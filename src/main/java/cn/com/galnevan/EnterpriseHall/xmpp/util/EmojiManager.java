package cn.com.galnevan.EnterpriseHall.xmpp.util;

import cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.emoji.EmojiItem;

import java.util.ArrayList;

/**
 * The emojis of the smiley panel: the Unicode faces and gestures the system font draws.
 */
public class EmojiManager {

    private static final int[][] RANGES = {{0x1F600, 0x1F637}, {0x1F44D, 0x1F44F}};
    private static final EmojiManager INSTANCE = new EmojiManager();
    private final ArrayList<EmojiItem> emojis = new ArrayList<EmojiItem>();

    public static EmojiManager getInstance() {
        return INSTANCE;
    }

    public static synchronized void loadEmojis() {
        if (INSTANCE.emojis.isEmpty()) {
            for (int[] range : RANGES) {
                for (int cp = range[0]; cp <= range[1]; cp++) {
                    INSTANCE.emojis.add(new EmojiItem(cp));
                }
            }
        }
    }

    public static int getEmojiCount() {
        return INSTANCE.emojis.size();
    }

    public ArrayList<EmojiItem> getEmojis() {
        return emojis;
    }

    /** Whether the code point is one of the panel's emojis. */
    public static boolean isEmoji(int codePoint) {
        for (int[] range : RANGES) {
            if (codePoint >= range[0] && codePoint <= range[1]) {
                return true;
            }
        }
        return false;
    }
}
