/*
 * An EditText that shows its right-hand compound drawable as a clear icon while it holds text, and
 * empties itself when that icon is tapped. init captures the drawable from the layout once and
 * then hides it. The text watcher and the focus listener show or hide it again through
 * setClearDrawableVisible. Each text change goes to the optional status listener, the search
 * listener and the search adapter's filter, and the Enter key-down is swallowed. Cursor styling
 * writes private TextView and editor fields by reflection, with errors caught.
 */
package cn.com.galnevan.EnterpriseHall.view.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.view.dialog.UserPickerDialog;

import java.lang.reflect.Field;

/**
 * 自定义EditText, 可清除文本
 *
 */
public class CleanableEditText extends AppCompatEditText implements View.OnKeyListener{
    /**
     * The right compound drawable taken from the layout at construction, kept so it can be put
     * back after being hidden.
     */
    private Drawable clearDrawable;
    private boolean hasFocus;
    private OnStatusChangeListener statusListener;             //监听输入框的文字是否改变
    private OnSearchKeyListener searchKeyListener;       //当输入框文字被搜索的时候响应监听器
    /**
     * When set, its filter is run with the full new text on every change.
     */
    private UserPickerDialog.SearchAdapter searchListAdapter;              //联系人搜索过滤

    public CleanableEditText(Context context) {
        super(context);
        init();
    }

    public CleanableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CleanableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Order matters: the drawable must be captured before setClearDrawableVisible(false) removes
     * it, or the reference would be null and the icon could never reappear.
     */
    private void init() {
        clearDrawable = getCompoundDrawables()[2];
        setOnFocusChangeListener(new FocusChangeListener());
        addTextChangedListener(new SearchTextWatcher());
        setOnKeyListener(this);
        setClearDrawableVisible(false);
        applyCursorDrawable(R.drawable.cursor_drawable);
    }

    /**
     * Sets TextView's private cursor resource id by reflection. If that field is missing or cannot
     * be accessed, it falls back to setCursorDrawable, which puts the drawables into the editor
     * directly. A resId of 0 does nothing.
     */
    private void applyCursorDrawable(int resId) {
        if(resId!=0){
            try {
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                f.set(this, resId);
            } catch (IllegalAccessException ie) {
                ie.printStackTrace();
                setCursorDrawable(this, resId);
            } catch (NoSuchFieldException ne) {
                ne.printStackTrace();
                setCursorDrawable(this, resId);
            }
        }
    }

    /**
     * 当手指抬起的位置在clean的图标的区域, 则清楚文本
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tap zone is the strip between the right padding and the total right padding, which
        // is the drawable plus its padding. For width 300, paddingRight 10 and total right padding
        // 50, a lift at x between 250 and 290 clears the text. Without a right drawable the two
        // paddings are equal, so the zone is empty.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight()) &&
                        event.getX() < (getWidth() - getPaddingRight());
                if (touchable) {
                    this.setText("");
                    if(searchKeyListener!=null) {
                        searchKeyListener.onSearchTextChanged("");
                    }
                }
                break;
        }
        // The event still reaches the superclass, so the normal EditText touch handling runs as
        // well.
        return super.onTouchEvent(event);
    }

    /**
     * 显示或隐藏右边的clean图标
     * @param visible
     */
    public void setClearDrawableVisible(boolean visible) {
        // Reuses the captured drawable with the bounds it already has, because
        // setCompoundDrawables draws drawables with their bounds as they are. The other three
        // sides are passed through unchanged.
        Drawable rightDrawable = visible? clearDrawable:null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                rightDrawable, getCompoundDrawables()[3]);
    }

    /**
     * 设置摇晃动画(摇晃5次)
     */
    public void setShakeAnimation() {
        this.setAnimation(createShakeAnimation(5));
    }

    /**
     * 创建摇晃动画, 实现间隔移动一段距离, 使用CycleInterpolator实现循环
     * @param counts        摇晃次数
     * @return
     */
    public Animation createShakeAnimation(int counts) {
        // Moves the view 10 px right and 10 px down. CycleInterpolator swings it back and forth
        // counts times within the 1000 ms, so 5 counts gives one swing every 200 ms.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 10);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    public void setReverseAnimation(){
        this.startAnimation(createReverseAnimation());
    }

    public Animation createReverseAnimation(){
        // Slides from x 150 to 350 at a fixed y of 50 over one second. A repeat count of -1 is
        // Animation.INFINITE, and REVERSE plays every other pass backwards, so the view moves back
        // and forth until the animation is cleared.
        TranslateAnimation translateAnimation = new TranslateAnimation(150, 350, 50, 50);
        translateAnimation.setDuration(1000);
        translateAnimation.setRepeatCount(-1);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        return translateAnimation;
    }

    /**
     * 设置监听使用的接口
     * @param statusListener
     */
    public void setOnStatusChangeListener(OnStatusChangeListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * 设置搜索使用的接口
     * @param onSearchKeyListener
     */
    public void setOnSearchKeyListener(OnSearchKeyListener onSearchKeyListener){
        this.searchKeyListener = onSearchKeyListener;
    }

    public void setSearchListAdapter(UserPickerDialog.SearchAdapter searchListAdapter){
        this.searchListAdapter = searchListAdapter;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the Enter key-down is consumed, which keeps it from reaching the view's own key
        // handling. Every other key, and the Enter key-up, returns false and passes through.
        if(keyCode== KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_DOWN){
            return true;
        }
        return false;
    }

    /**
     * 输入框文字改变
     */
    public interface OnStatusChangeListener {
        /**
         * inputStr is the whole current text, not only the part that changed.
         */
        public void onStatusChanged(boolean empty, String inputStr);
    }

    /**
     * 搜索文本框文字改变
     */
    public interface OnSearchKeyListener {
        /**
         * Receives the whole current text on each change, and an empty string when the clear icon
         * is tapped.
         */
        public void onSearchTextChanged(String newKey);
    }

    /**
     * 文字改变时通知监听器并过滤搜索列表; 文本不为空则显示clean的图标, 否则隐藏
     */
    public class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each of the three receivers is optional and is skipped when unset.
            if (statusListener != null) {
                statusListener.onStatusChanged(true, s.toString());
            }
            if(searchKeyListener!=null){
                searchKeyListener.onSearchTextChanged(s.toString());
            }
            if(searchListAdapter!=null){
                searchListAdapter.getFilter().filter(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, including setText. Clearing hides the icon and typing a first
            // character shows it, whether or not the view has focus.
            boolean isVisible = getText().toString().length() >= 1;
            setClearDrawableVisible(isVisible);
        }
    }

    private class FocusChangeListener implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On gaining focus the icon follows the text, as in afterTextChanged. On losing focus
            // it is hidden even if text remains.
            CleanableEditText.this.hasFocus = hasFocus;
            if (CleanableEditText.this.hasFocus) {
                boolean visibility = getText().toString().length() >= 1;
                setClearDrawableVisible(visibility);
            } else {
                setClearDrawableVisible(false);
            }
        }
    }

    /**
     * 修改光标颜色，反射TextView的mEdito属性，修改mCursorDrawable的值
     * @param editText
     * @param color
     */
    public void setCursorDrawableColor(EditText editText, int color) {
        // Reads the cursor resource id from the given EditText and builds two drawables from it.
        // Each is tinted with SRC_IN, which keeps the drawable's shape but paints it in color, and
        // both are stored in the editor's cursor array. Any failure is swallowed and leaves the
        // cursor as it was.
        try {
                /*获取TextView的mCursorDrawableRes字段*/
            Field mCursorDrawableRes = TextView.class
                    .getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            int mCursorDrawableResId = mCursorDrawableRes.getInt(editText);
            Field mEditor = TextView.class.getDeclaredField("mEditor");
            mEditor.setAccessible(true);
            Object obj = mEditor.get(editText);
            // The field is looked up on the editor object's runtime class, because it belongs to
            // the object TextView holds, not to TextView.
            Field mCursorDrawable = obj.getClass().getDeclaredField(
                    "mCursorDrawable");
            mCursorDrawable.setAccessible(true);
            Drawable[] drawables = new Drawable[2];
            drawables[0] = editText.getContext().getResources().getDrawable(
                    mCursorDrawableResId);
            drawables[1] = editText.getContext().getResources().getDrawable(
                    mCursorDrawableResId);
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            mCursorDrawable.set(obj, drawables);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Performs the same editor write as setCursorDrawableColor, but with untinted drawables, and
     * ignores all errors.
     */
    public void setCursorDrawable(EditText et, int drawableId) {
        try {
            Class<TextView> cls = TextView.class;
            Field field = cls.getDeclaredField("mEditor");
            field.setAccessible(true);
            Object obj = field.get(et);
            field = obj.getClass().getDeclaredField("mCursorDrawable");
            field.setAccessible(true);
            Drawable[] array = {et.getContext().getResources().getDrawable(drawableId),
                    et.getContext().getResources().getDrawable(drawableId)};
            field.set(obj, array);
        } catch (Throwable ignored) {
        }
    }

}
