package cn.com.galnevan.rcgl;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import cn.com.galnevan.rcgl.utils.EventLogicUtils;
import server.StubServer;
import start.CalendarLogin;

/**
 * Starts the calendar as its launcher does, signed in with a token of the stand-in server.
 */
final class CalendarHarness {
    private CalendarHarness() {
    }

    static void signIn(String token) throws Exception {
        System.setProperty("rcgl.api.url", StubServer.start().baseUrl() + "/ZEMMV2Api/api/");
        EventLogicUtils.cleanListener();
        CalendarLogin.signIn(token);
    }

    static AppCompatActivity start(String token) throws Exception {
        signIn(token);
        AppCompatActivity activity = (AppCompatActivity) Robolectric
                .buildActivity(CalendarLogin.launcher(), CalendarLogin.launchIntent()).setup().get();
        CalendarLogin.settle();
        return activity;
    }

    /** Texts of the shown TextViews under the view, in layout order; lists are laid out in full. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof RecyclerView) {
            v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 720, 20000);
        }
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
