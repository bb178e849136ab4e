/*
 * Edit box that reruns emoji formatting over its own editable text on every change, using a size
 * and a system-default flag read from the Emojicon styleable attributes. It keeps the
 * InputConnection handed to the keyboard so callers can reach it through getInputConnection. It
 * swaps the cursor drawable by writing TextView internals through reflection, and falls back to
 * the editor object's cursor field if the first field can't be written.
 */
package cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.EmojiAttrs;
import cn.com.galnevan.EnterpriseHall.R;

import java.lang.reflect.Field;

/**
 * EditText for Emoji
 */
public class EmojiconEditText extends AppCompatEditText {

    private int emojiconSize;
    private int defaultTextSize;
    private boolean useSystemDefault = true;
    
    public InputConnection inputConnection;

    /**
     * This constructor reads no attributes: both sizes come from the current text size, and
     * useSystemDefault stays true.
     */
    public EmojiconEditText(Context context) {
        super(context);
        emojiconSize = (int) getTextSize();
        defaultTextSize = (int) getTextSize();
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, EmojiAttrs.Styleable.Emojicon);
        // Index 0 is the emoji size, defaulting to the text size; index 3 is the system-default
        // flag.
        emojiconSize = (int) a.getDimension(0, getTextSize());
        useSystemDefault = a.getBoolean(3, true);
        a.recycle();
        defaultTextSize = (int) getTextSize();
        // Re-setting the current text fires onTextChanged, so text given in XML is formatted with
        // the values just read.
        setText(getText());
        applyCursorDrawable(R.drawable.cursor_drawable);
    }
    
    @Override
    protected void onTextChanged(CharSequence text, int start,
                                 int lengthBefore, int lengthAfter) {
        // The whole Editable is formatted in place, not just the changed range.
        updateEmojis();
    }

    /**
     * Set the size of emojicon in pixels.
     */
    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
        // This reformats at once so existing emoji take the new size; setUseSystemDefault, by
        // contrast, takes effect only on the next text change.
        updateEmojis();
    }

    private void updateEmojis() {
        EmojiTextFormatter.addEmojis(getContext(), getText(), emojiconSize, defaultTextSize, useSystemDefault);
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        this.useSystemDefault = useSystemDefault;
    }
    
    @Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
    	// Kept so getInputConnection returns the connection last handed to the input method; it is
    	// null before one is created.
    	inputConnection = super.onCreateInputConnection(outAttrs);
		return inputConnection;
	}
    
    public InputConnection getInputConnection() {
		return inputConnection;
	}
    
    /**
     * 通过反射改变编辑框光标的样式
     */
    private void applyCursorDrawable(int resId) {
		// A resource id of 0 means no drawable, so nothing is changed.
		if (resId != 0) {
			try {
				Field cursorDrawableRes = TextView.class
						.getDeclaredField("mCursorDrawableRes");
				cursorDrawableRes.setAccessible(true);
				cursorDrawableRes.set(this, resId);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				// Fallback for when the field is absent or cannot be accessed.
				setCursorDrawable(this, resId);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
				setCursorDrawable(this, resId);
			}
		}
	}
    
    public void setCursorDrawable(EditText editText, int resId) {
    	try {  
    	    Field f = TextView.class.getDeclaredField("mEditor");  
    	    f.setAccessible(true);  
    	    Object obj = f.get(editText);  
    	    f = obj.getClass().getDeclaredField("mCursorDrawable");  
    	    f.setAccessible(true);  
    	    // Both slots of the two-element cursor array get the same drawable; any failure along
    	    // this chain is swallowed and the default cursor stays.
    	    f.set(obj, new Drawable[] { editText.getContext().getResources().getDrawable(resId), editText.getContext().getResources().getDrawable(resId) });  
    	} catch (Throwable t) {  
    	}   
    	
    }

}
