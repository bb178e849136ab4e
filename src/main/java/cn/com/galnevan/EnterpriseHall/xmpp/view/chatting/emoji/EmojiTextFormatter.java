package cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.emoji;

import android.content.Context;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;

import cn.com.galnevan.EnterpriseHall.xmpp.util.EmojiManager;

/**
 * Sizes the emojis in a text: each panel emoji gets the emoji size unless the system default
 * (the text size) is wanted; at most {@code maxEmojis} are sized (-1 for all).
 */
public class EmojiTextFormatter {

    public static void addEmojis(Context context, Spannable text, int emojiSize, int textSize, boolean useSystemDefault) {
        addEmojis(context, text, emojiSize, textSize, 0, -1, useSystemDefault);
    }

    public static void addEmojis(Context context, Spannable text, int emojiSize, int textSize, int alignment,
                                 int maxEmojis, boolean useSystemDefault) {
        if (text == null) {
            return;
        }
        for (AbsoluteSizeSpan old : text.getSpans(0, text.length(), AbsoluteSizeSpan.class)) {
            text.removeSpan(old);
        }
        if (useSystemDefault || emojiSize == textSize) {
            return;
        }
        int count = 0;
        int i = 0;
        while (i < text.length() && (maxEmojis < 0 || count < maxEmojis)) {
            int cp = Character.codePointAt(text, i);
            int len = Character.charCount(cp);
            if (EmojiManager.isEmoji(cp)) {
                text.setSpan(new AbsoluteSizeSpan(emojiSize), i, i + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                count++;
            }
            i += len;
        }
    }
}
