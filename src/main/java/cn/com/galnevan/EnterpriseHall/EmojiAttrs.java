package cn.com.galnevan.EnterpriseHall;

/**
 * The attributes of the emoji text views (declare-styleable Emojicon: emojiconSize,
 * emojiconAlignment, emojiconMaxEmojis, emojiconUseSystemDefault).
 */
public class EmojiAttrs {

    public static class Styleable {
        public static final int[] Emojicon = R.styleable.Emojicon;
        public static final int[] setting_info = R.styleable.setting_info;
    }
}
