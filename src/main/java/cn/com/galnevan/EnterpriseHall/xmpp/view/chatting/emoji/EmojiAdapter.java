package cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.emoji;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;

import java.util.ArrayList;

/**
 * The cells of an emoji page; one more cell than emojis, the last being the delete key.
 */
public class EmojiAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<EmojiItem> items = new ArrayList<EmojiItem>();

    public EmojiAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<EmojiItem> items) {
        this.items = items == null ? new ArrayList<EmojiItem>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(24);
        if (position < items.size()) {
            cell.setText(items.get(position).getPath());
        } else {
            cell.setTextSize(14);
            cell.setText(R.string.delete);
        }
        return cell;
    }

    public void release() {
        items = new ArrayList<EmojiItem>();
        context = null;
    }
}
