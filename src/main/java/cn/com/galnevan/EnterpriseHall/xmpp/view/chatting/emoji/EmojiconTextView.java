/*
 * Text view that passes every non-empty text set on it through EmojiTextFormatter before display.
 * Its size, alignment, emoji limit and system-default options come from the Emojicon styleable
 * attributes. Setter methods change these options, but only setEmojiconSize reformats the current
 * text.
 */
package cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.com.galnevan.EnterpriseHall.EmojiAttrs;

/**
 * TextView for Emoji
 */
public class EmojiconTextView extends AppCompatTextView {

	private int emojiconSize;
	private int emojiAlignment = 0;
	/**
	 * -1 is also the default used when the attribute is absent.
	 */
	private int maxEmojis = -1;
	private int defaultTextSize;
	private boolean useSystemDefault = true;

	public EmojiconTextView(Context context) {
		super(context);
		initAttributes(null);
	}

	public EmojiconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs);
	}

	public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(attrs);
	}

	private void initAttributes(AttributeSet attrs) {
		defaultTextSize = (int) getTextSize();
		if (attrs == null) {
			emojiconSize = (int) getTextSize();
		} else {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					EmojiAttrs.Styleable.Emojicon);
			emojiconSize = (int) a.getDimension(0, getTextSize());
			emojiAlignment = a.getInteger(1, 0);
			maxEmojis = a.getInteger(2, -1);
			useSystemDefault = a.getBoolean(3, true);
			a.recycle();
		}
		// Re-setting the current text routes it through the overridden setText, so text given in
		// XML gets formatted.
		setText(getText());
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Null or empty text goes to the superclass unchanged.
		if (!TextUtils.isEmpty(text)) {
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			EmojiTextFormatter.addEmojis(getContext(), builder, emojiconSize,
					defaultTextSize, emojiAlignment, maxEmojis,
					useSystemDefault);
			text = builder;
		}
		super.setText(text, type);
	}

	/**
	 * Set the size of emojicon in pixels.
	 */
	public void setEmojiconSize(int pixels) {
		emojiconSize = pixels;
		// The one-argument setText delegates to the overridden two-argument form, so the current
		// text is reformatted with the new size.
		super.setText(getText());
	}

	public void setUseSystemDefault(boolean useSystemDefault) {
		this.useSystemDefault = useSystemDefault;
	}
}
