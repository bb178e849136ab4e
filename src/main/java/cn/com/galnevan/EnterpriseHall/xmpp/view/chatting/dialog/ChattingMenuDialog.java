package cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * A list of actions from a string array; a tap closes the dialog and reports the item's index.
 */
public class ChattingMenuDialog extends Dialog {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(Dialog dialog, int which);
    }

    private OnMenuItemClickListener listener;
    private final ListView listView;

    public ChattingMenuDialog(Context context, int itemsRes) {
        super(context);
        listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                context.getResources().getStringArray(itemsRes)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (listener != null) {
                    listener.onMenuItemClick(ChattingMenuDialog.this, position);
                }
            }
        });
        setContentView(listView);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public ListView getListView() {
        return listView;
    }
}
