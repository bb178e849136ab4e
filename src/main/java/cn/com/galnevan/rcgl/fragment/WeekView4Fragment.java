/*
 * Hosts a swipeable pager of weeks around a selected week, each page being a WeekView4ItemFragment
 * that loads its own events. startDate is the anchor: page CENTER_POSITION shows that week, and
 * every other page is offset by whole weeks through getWeekCalendar. Choosing a week in the picker
 * or tapping "to week" changes the anchor and calls setupPager, which installs a fresh adapter and
 * jumps back to the center page. Swiping updates the toolbar title from the selected page's week
 * start. A floating create button is shown or hidden according to AppSettings.
 */
package cn.com.galnevan.rcgl.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.DateTimeUtils;

import cn.com.galnevan.rcgl.AppSettings;
import cn.com.galnevan.rcgl.R;
import cn.com.galnevan.rcgl.activity.CreateEventActivity;
import cn.com.galnevan.rcgl.activity.SearchFilterActivity;
import cn.com.galnevan.rcgl.utils.ToolbarHelper;
import cn.com.galnevan.rcgl.base.BaseFragment;

import dialog.WeekRangeDialog;

import java.util.Calendar;

public class WeekView4Fragment extends BaseFragment {
    // Pager position that shows the currently selected week
    private static int CENTER_POSITION = 100;

    TextView mTitle;
    TextView leftText;
    ImageView arrowDown;
    Toolbar mToolbar;
    LinearLayout barLayout;
    FloatingActionButton addButton;
    ViewPager viewPager;
    public String title;

    /**
     * Start of the anchor week in epoch milliseconds; pages derive their ranges from this value
     * only and compute their own end dates.
     */
    private long startDate;
    private long endDate;
    private WeekPagerAdapter pagerAdapter;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_week4;
    }


    @Override
    protected void initViews(View rootView) {
        mTitle = (TextView) rootView.findViewById(R.id.title);
        leftText = (TextView) rootView.findViewById(R.id.tv_left);
        arrowDown = (ImageView) rootView.findViewById(R.id.iv_bar_arrow_down);
        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        barLayout = (LinearLayout) rootView.findViewById(R.id.ll_bar);
        addButton = (FloatingActionButton) rootView.findViewById(R.id.fab_add);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_content);
    }

    @Override
    protected void initData(View rootView) {
        startDate = DateTimeUtils.getWeekStart();
        endDate = DateTimeUtils.getWeekEnd();

        // The toolbar gets an empty title; the visible text is set on mTitle by updateTitle at the
        // end of initData.
        ToolbarHelper.initFragmentToolbar(rootView, "", R.menu.menu_week_fragment, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_search) {
                    Intent intent = new Intent(getContext(), SearchFilterActivity.class);
                    startActivity(intent);
                }
                return true;
            }
        });
        barLayout.setBackgroundColor(themeColor);
        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        arrowDown.setVisibility(View.VISIBLE);
        leftText.setVisibility(View.VISIBLE);
        leftText.setText(R.string.toWeek);
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updateTitle(System.currentTimeMillis());
                // The bounds must be reset before setupPager, because the new adapter reads
                // startDate when it builds pages.
                startDate = DateTimeUtils.getWeekStart();
                endDate = DateTimeUtils.getWeekEnd();
                setupPager();
            }
        });

        updateTitle(System.currentTimeMillis());

    }

    private void updateTitle(long time) {
        title = DateTimeUtils.formatWeekTitle(time);
        mTitle.setText(title);
    }


    private void showDatePicker() {
        final WeekRangeDialog dialog = new WeekRangeDialog(getActivity(), R.style.LoadingDialog);
        dialog.setStartDate(startDate);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                long start = dialog.getStartDate();
                long end = dialog.getEndDate();
                if (start != -1 && end != -1) {
                    endDate = end;
                    startDate = start;
                    mTitle.setText(DateTimeUtils.formatWeekTitle(startDate));
                    // Rebuilding the pager makes the center page show the chosen week, since
                    // getWeekCalendar reads the new startDate.
                    setupPager();
                }
            }
        });
        dialog.show();

    }

    private void setupPager() {
        // A new adapter each time means pages are built fresh, so every page fetches data for the
        // new anchor.
        pagerAdapter = new WeekPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Jumping to the center makes the visible page the anchor week itself.
        viewPager.setCurrentItem(CENTER_POSITION);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The title follows the week of the page swiped to; for example, position 99 gives
                // the week starting seven days before startDate.
                Calendar calendar = getWeekCalendar(position);
                updateTitle(calendar.getTimeInMillis());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @SuppressLint("RestrictedApi")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The create button appears only when AppSettings.enableAddEvent is set.
        if (AppSettings.enableAddEvent) {
            addButton.setVisibility(View.VISIBLE);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), CreateEventActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            addButton.setVisibility(View.GONE);
        }
        // The pager is first built here, after initData has already set startDate.
        setupPager();
    }


    /**
     * Builds one page per week index, and each page gets its own range through newInstance
     * arguments.
     */
    class WeekPagerAdapter extends FragmentStatePagerAdapter {

        public WeekPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Calendar calendar = getWeekCalendar(position);
            long startDate = calendar.getTimeInMillis();

            // The page range ends exactly seven days after its start, at the same time of day.
            calendar.add(Calendar.DAY_OF_MONTH, 7);
            long endDate = calendar.getTimeInMillis();
            return WeekView4ItemFragment.newInstance(startDate, endDate);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public int getCount() {
            // The count is effectively unbounded, so forward swiping never reaches an end in
            // practice.
            return Integer.MAX_VALUE;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager drop and recreate every page whenever this
            // adapter's notifyDataSetChanged is called.
            return POSITION_NONE;
        }
    }

    // Start of the week shown at the given pager position, relative to the selected week
    @NonNull
    private Calendar getWeekCalendar(int position) {
        // Example: position 102 gives differ 2, so the page week starts 14 days after startDate;
        // position 100 gives startDate itself.
        int differ = position - CENTER_POSITION;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startDate);
        calendar.add(Calendar.DAY_OF_MONTH, differ * 7);
        return calendar;
    }
}
