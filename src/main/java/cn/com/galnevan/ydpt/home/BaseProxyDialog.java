package cn.com.galnevan.ydpt.home;

import android.app.Activity;
import android.app.Dialog;

/**
 * Base of the platform home's dialogs, shown over the activity that opens them.
 */
public class BaseProxyDialog extends Dialog {

    public BaseProxyDialog(Activity context) {
        super(context);
    }

    public BaseProxyDialog(Activity context, int themeResId) {
        super(context, themeResId);
    }
}
