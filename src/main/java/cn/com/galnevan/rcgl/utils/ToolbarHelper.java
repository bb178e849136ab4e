/*
 * Configures a Toolbar with id toolbar, found in an Activity or in a fragment's view. The title
 * text goes into a separate TextView with id title, and the Toolbar's own title is cleared. The
 * overloads resolve string resources or fill in defaults, and all end in one of two full versions.
 * The Activity version installs the Toolbar as the support action bar with an optional back arrow;
 * the View version optionally inflates a menu and sets its item listener.
 */
package cn.com.galnevan.rcgl.utils;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.galnevan.rcgl.R;

public class ToolbarHelper {
    public static void initToolbar(final AppCompatActivity activity, int title_res_id, boolean showHomeAsUp) {
        String title = activity.getResources().getString(title_res_id);
        initToolbar(activity, title, showHomeAsUp);
    }

    /**
     * An empty title leaves the title TextView's current text unchanged, and no back arrow is
     * shown.
     */
    public static void initToolbar(final AppCompatActivity activity) {
        initToolbar(activity, "", false);
    }

    public static void initToolbar(final AppCompatActivity activity, String title, boolean showHomeAsUp) {
        initToolbar(activity, title, showHomeAsUp, null);
    }

    public static void initToolbar(final AppCompatActivity activity, String title, boolean showHomeAsUp, View.OnClickListener onHomeAsUpClickListener) {
        final Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // In a layout without a toolbar view this method does nothing.
        if (toolbar == null) {
            return;
        }
        if(!TextUtils.isEmpty(title)){
            TextView titleView = (TextView) activity.findViewById(R.id.title);
            if(titleView!=null){
                titleView.setText(title);
            }
        }

        // The built-in title is cleared before setSupportActionBar so the visible title comes only
        // from the title TextView.
        toolbar.setTitle("");
        activity.setSupportActionBar(toolbar);
        if (showHomeAsUp) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            // When no listener is supplied, the back arrow finishes the activity.
            if (onHomeAsUpClickListener == null) {
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                });
            } else {
                toolbar.setNavigationOnClickListener(onHomeAsUpClickListener);
            }
        }
    }

    public static void initFragmentToolbar(View view, int titleId) {
        String title = view.getContext().getResources().getString(titleId);
        initFragmentToolbar(view, title);
    }

    public static void initFragmentToolbar(View view, int titleId, int menuId, Toolbar.OnMenuItemClickListener listener) {
        String title = view.getContext().getResources().getString(titleId);
        initFragmentToolbar(view, title, menuId, listener);
    }

    public static void initFragmentToolbar(View view, String title) {
        // -1 fails the menuId > 0 check below, so no menu is inflated.
        initFragmentToolbar(view, title, -1,null);
    }

    public static void initFragmentToolbar(View view, String title, int menuId, Toolbar.OnMenuItemClickListener listener) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        if(!TextUtils.isEmpty(title)){
            TextView titleView = (TextView) view.findViewById(R.id.title);
            if(titleView!=null){
                titleView.setText(title);
            }
        }
        if(menuId>0){
            toolbar.inflateMenu(menuId);
        }
        if (listener != null) {
            toolbar.setOnMenuItemClickListener(listener);
        }
    }

    /**
     * Looks up the platform dimension status_bar_height and returns its pixel size, or 0 when the
     * resource id lookup finds nothing.
     */
    private static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int result = 0;

        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
