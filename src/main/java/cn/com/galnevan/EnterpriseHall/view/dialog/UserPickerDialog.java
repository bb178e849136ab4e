package cn.com.galnevan.EnterpriseHall.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Filterable;

/**
 * The search dialog over people, notices and sessions. Its list adapter filters on the text typed into
 * the search box.
 */
public class UserPickerDialog<T> extends Dialog {

    /** A list adapter whose filter follows the search text. */
    public static abstract class SearchAdapter extends BaseAdapter implements Filterable {
    }

    public UserPickerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
