package cn.com.galnevan.EnterpriseHall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;

/**
 * The views of the shared list row (layout eh_chat_row): a name badge, name, text, time, an
 * unread count and a check box.
 */
class RowViews {

    final View root;
    final TextView avatar;
    final TextView name;
    final TextView content;
    final TextView time;
    final TextView badge;
    final CheckBox check;

    private RowViews(View root) {
        this.root = root;
        avatar = (TextView) root.findViewById(R.id.row_avatar);
        name = (TextView) root.findViewById(R.id.row_name);
        content = (TextView) root.findViewById(R.id.row_content);
        time = (TextView) root.findViewById(R.id.row_time);
        badge = (TextView) root.findViewById(R.id.row_badge);
        check = (CheckBox) root.findViewById(R.id.row_check);
        root.setTag(this);
    }

    static RowViews of(Context context, View convertView, ViewGroup parent) {
        if (convertView != null && convertView.getTag() instanceof RowViews) {
            return (RowViews) convertView.getTag();
        }
        return new RowViews(LayoutInflater.from(context).inflate(R.layout.eh_chat_row, parent, false));
    }

    /** The badge shows the last character of a name. */
    static void setNameBadge(TextView avatar, String name) {
        avatar.setText(TextUtils.isEmpty(name) ? "?" : name.substring(name.length() - 1));
    }

    static void setCount(TextView badge, int count) {
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
    }
}
