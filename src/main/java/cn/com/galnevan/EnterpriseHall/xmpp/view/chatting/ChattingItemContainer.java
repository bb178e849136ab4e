/*
 * Builds one chat list row as a RelativeLayout with three children, all created in the
 * constructor. A centred time label comes first, the caller's content layout is placed below it,
 * and a hidden mask view is stretched over the content's top and bottom edges. The children find
 * each other only through resource ids. The content is placed relative to chatting_time_tv and
 * chatting_checkbox, and the mask aligns to whatever id the content view ends up with.
 */
package cn.com.galnevan.EnterpriseHall.xmpp.view.chatting;

import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;

import in.srain.cube.util.CLog;

/**
 * Chatting Content Item
 */
public class ChattingItemContainer extends RelativeLayout {

    public static final String TAG = ChattingItemContainer.class.getSimpleName();

    private LayoutInflater mInflater;

    private int contentLayoutId;

    public ChattingItemContainer(LayoutInflater inflater, int contentLayoutId) {
        super(inflater.getContext());

        mInflater = inflater;
        this.contentLayoutId = contentLayoutId;

        // The label takes its look from the ChattingUISplit style through a themed context, then
        // gets a fixed 12dp text size set in code.
        TextView splitTextView = new TextView(new ContextThemeWrapper(getContext(), R.style.ChattingUISplit));
        splitTextView.setId(R.id.chatting_time_tv);
        splitTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

        LayoutParams splitLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        splitLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The same NormalPadding margin above and below keeps the label apart from the row above
        // and from the content below it.
        splitLp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.NormalPadding), 0,
                           getResources().getDimensionPixelSize(R.dimen.NormalPadding));
        addView(splitTextView, splitLp);

        // Inflated with a null parent, so layout attributes on the layout's root are not applied;
        // the params built below are used instead.
        View contentView = mInflater.inflate(contentLayoutId, null);

        int contentId = contentView.getId();
        // A content layout with no id of its own is given chatting_content_area, so the mask
        // always has an id to align to.
        if (contentId == View.NO_ID) {
            contentId = R.id.chatting_content_area;
            CLog.v(TAG, "content view has no id, use defaul id");
            contentView.setId(R.id.chatting_content_area);
        }

        LayoutParams contentViewLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentViewLp.addRule(RelativeLayout.BELOW, R.id.chatting_time_tv);
        // Keeps the content left of a sibling with id chatting_checkbox; RelativeLayout ignores
        // the rule when no such sibling is present.
        contentViewLp.addRule(RelativeLayout.LEFT_OF, R.id.chatting_checkbox);
        addView(contentView, contentViewLp);

        // The mask starts GONE. With MATCH_PARENT plus top and bottom alignment to the content,
        // once shown it covers the content's vertical span but not the time label.
        View maskView = new View(getContext());
        maskView.setId(R.id.chatting_mask_view);
        maskView.setVisibility(View.GONE);

        LayoutParams maskViewLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        maskViewLp.addRule(RelativeLayout.ALIGN_TOP, contentId);
        maskViewLp.addRule(RelativeLayout.ALIGN_BOTTOM, contentId);
        addView(maskView, maskViewLp);
    }

}
