package cn.com.galnevan.rcgl.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import cn.com.galnevan.rcgl.R;
import cn.com.galnevan.rcgl.fragment.MonthView2Fragment;
import cn.com.galnevan.rcgl.fragment.WeekView3Fragment;
import cn.com.galnevan.rcgl.fragment.WeekView4Fragment;
import cn.com.galnevan.rcgl.utils.BottomNavigationViewHelper;
import util.DateTimeUtils;

/**
 * The calendar's start: a bottom bar switching between the month view, the week view and the
 * swipeable weeks. It opens on the month of currentDate (today).
 */
public class MainActivity extends AppCompatActivity {
    /** The day the month view opens on, in DateTimeUtils.DATE_FORMAT. */
    public String currentDate;

    /** The views' back button leaves the calendar. */
    public final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcgl_activity_main);
        currentDate = DateTimeUtils.format(System.currentTimeMillis(), DateTimeUtils.DATE_FORMAT);
        BottomNavigationView navigation = findViewById(R.id.bnv_main);
        navigation.inflateMenu(R.menu.rcgl_bottom_nav);
        BottomNavigationViewHelper.disableShiftMode(navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                show(item.getItemId());
                return true;
            }
        });
        if (savedInstanceState == null) {
            show(R.id.rcgl_nav_month);
        }
    }

    private void show(int itemId) {
        Fragment fragment;
        if (itemId == R.id.rcgl_nav_week) {
            fragment = new WeekView3Fragment();
        } else if (itemId == R.id.rcgl_nav_weeks) {
            fragment = new WeekView4Fragment();
        } else {
            fragment = MonthView2Fragment.newInstance();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
    }
}
