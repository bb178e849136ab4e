package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import util.DateTimeUtils;

/**
 * Picks one week: the previous and next buttons step a week at a time, OK takes the week shown.
 * Until OK, both getters give -1, so a dialog closed otherwise leaves the caller's range alone.
 */
public class WeekRangeDialog extends Dialog {
    private long shownStart;
    private long startDate = -1;
    private long endDate = -1;
    private TextView rangeText;

    public WeekRangeDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        shownStart = DateTimeUtils.getWeekStart();
    }

    /** Opens on the week holding this time. */
    public void setStartDate(long start) {
        shownStart = DateTimeUtils.getWeekStart(start);
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(0xFFFFFFFF);
        Button previous = new Button(getContext());
        previous.setText("<");
        rangeText = new TextView(getContext());
        rangeText.setTextColor(0xFF333333);
        rangeText.setPadding(24, 0, 24, 0);
        Button next = new Button(getContext());
        next.setText(">");
        Button ok = new Button(getContext());
        ok.setText(android.R.string.ok);
        root.addView(previous);
        root.addView(rangeText);
        root.addView(next);
        root.addView(ok);
        setContentView(root);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step(-7);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step(7);
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDate = shownStart;
                endDate = DateTimeUtils.getWeekEnd(shownStart);
                dismiss();
            }
        });
        step(0);
    }

    private void step(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(shownStart);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        shownStart = calendar.getTimeInMillis();
        rangeText.setText(DateTimeUtils.formatWeekTitle(shownStart));
    }
}
