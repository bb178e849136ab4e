/*
 * Settings row inflated from detaillist_item, with a title, an optional summary line, a new-update
 * bubble and an accessory chosen by type. The constructor reads four values from the setting_info
 * styleable by index and applies each through its setter. The accessory type then decides whether
 * setChecked and toggle do anything, since both act only on type 2. setSettingBackground wraps the
 * background in the stored insets when any is positive and keeps the current padding.
 */
package cn.com.galnevan.EnterpriseHall.xmpp.view.chatting;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;

/**
 * 描述：这是一个用来显示带 互动控件的 标题栏（title + content）+冒泡提示
 */
public class SettingItem extends RelativeLayout {

    private TextView summaryView;
    private ImageView accessoryImage;
    private CheckedTextView checkedTextView;
    private TextView titleView, newUpdateView;
    private LinearLayout contentLayout;

    private View bottomDivider;

    // Item attrs
    private String titleText;

    private String detailText;

    private int accessoryType;

    private boolean showDivider;


    // Background insets
    private int[] insets = new int[]{0, 0, 0, 0};

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Attached to this view while inflating, so the layout's children become children of this
        // RelativeLayout and root is this view itself.
        View root = inflater.inflate(R.layout.detaillist_item, this, true);

        contentLayout = (LinearLayout) root.findViewById(R.id.content);
        titleView = (TextView) root.findViewById(android.R.id.title);
        summaryView = (TextView) root.findViewById(android.R.id.summary);
        newUpdateView = (TextView) root.findViewById(R.id.text_tv_one);

        checkedTextView = (CheckedTextView) root.findViewById(R.id.accessory_checked);
        accessoryImage = (ImageView) root.findViewById(R.id.image_iv_one);
        bottomDivider = (View) root.findViewById(R.id.item_bottom_divider);

        // Indices follow the styleable's order: 0 title, 1 detail, 2 accessory type (default 0), 3
        // show divider (default true).
        TypedArray a = context.obtainStyledAttributes(attrs, cn.com.galnevan.EnterpriseHall.EmojiAttrs.Styleable.setting_info);
        setTitleText(a.getString(0));
        setDetailText(a.getString(1));
        setAccessoryType(a.getInt(2, 0));
        setShowDivider(a.getBoolean(3, true));
        // The TypedArray goes back to the pool here and must not be read afterwards.
        a.recycle();
        // The bubble starts hidden whatever the attributes say; setNewUpdateVisibility shows it.
        newUpdateView.setVisibility(View.GONE);
    }

    private void setShowDivider(boolean show) {
        showDivider = show;
        bottomDivider.setVisibility(showDivider ? VISIBLE : GONE);
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitleText(String title) {
        titleText = title;

        // A null title shows as empty text, while titleText keeps the null.
        if (title == null) {
            titleView.setText("");
        } else {
            titleView.setText(titleText);
        }
    }

    /**
     * 设置勾选项的文字
     *
     * @param title
     */
    public void setCheckText(String title) {
        if (title == null) {
            checkedTextView.setText("");
        } else {
            checkedTextView.setText(title);
        }
    }

    /**
     * 设置内容（title对应的内容）
     *
     * @param detail
     */
    public void setDetailText(String detail) {
        detailText = detail;

        // A null detail removes the summary line from layout. Any non-null detail, even an empty
        // one, makes it visible.
        if (detailText == null) {
            summaryView.setText("");
            summaryView.setVisibility(GONE);
        } else {
            summaryView.setText(detailText);
            summaryView.setVisibility(VISIBLE);
        }
    }

    /**
     * Setting a background can replace the padding with the drawable's own, so the four paddings
     * are saved first and put back at the end.
     */
    private void setSettingBackground(int backresId) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();

        // With any positive inset the drawable is wrapped in an InsetDrawable using insets in
        // left, top, right, bottom order; otherwise the resource is set directly.
        if (hasInsets()) {
            Context c = getContext();
            Resources r = c.getResources();
            Drawable d = r.getDrawable(backresId);

            InsetDrawable id = new InsetDrawable(d, insets[0], insets[1], insets[2], insets[3]);
            setBackgroundDrawable(id);
        } else {
            setBackgroundResource(backresId);
        }

        setPadding(left, top, right, bottom);
    }

    /**
     * 显示新更新的气泡提示
     *
     * @param state
     */
    public void setNewUpdateVisibility(boolean state) {
        // Guards against a layout that lacks the bubble view.
        if (newUpdateView != null) {
            newUpdateView.setVisibility(state ? VISIBLE : GONE);
        }
    }

    /**
     * True as soon as one of the four insets is above zero; zero and negative values count as no
     * inset.
     */
    private boolean hasInsets() {
        boolean hasInsets = false;
        for (int i = 0; i < insets.length; i++) {
            if (insets[i] > 0) {
                hasInsets = true;
                break;
            }
        }
        return hasInsets;
    }

    /**
     * Type 2 makes the checked text a switch: icon_switch becomes its check mark, its compound
     * drawables are cleared and setSettingBackground(0) runs, which clears the background when no
     * inset is set. Type 1 shows the image and hides the checked text. Any other value, including
     * the default 0, changes nothing and leaves accessoryType at 0, since this is only called from
     * the constructor.
     */
    private void setAccessoryType(int accType) {
        if (accType == 2) {
            accessoryType = 2;
            Drawable iconCheck = getContext().getResources().getDrawable(R.drawable.icon_switch);
            checkedTextView.setCheckMarkDrawable(iconCheck);
            checkedTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            setSettingBackground(0);
        } else if (accType == 1) {
            accessoryType = 1;
            accessoryImage.setVisibility(View.VISIBLE);
            checkedTextView.setVisibility(View.GONE);
        }
    }

    public CheckedTextView getCheckedTextView() {
        return checkedTextView;
    }

    public void setChecked(boolean checked) {
        // Ignored unless the accessory is the type 2 switch; toggle below follows the same rule.
        if (accessoryType == 2) {
            checkedTextView.setChecked(checked);
        }
    }

    public void toggle() {
        if (accessoryType == 2) {
            checkedTextView.toggle();
        }
    }

}
