package cn.com.galnevan.EnterpriseHall.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.fragment.SelectUsersFragment;
import cn.com.galnevan.EnterpriseHall.model.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * The people picked so far: a tap removes one from the selection, the button confirms the
 * selection to the picker.
 */
public class SelectedUsersDialog extends Dialog {

    private SelectUsersFragment confirmListener;

    public SelectedUsersDialog(Context context, int theme, final List<Contact> contacts, final List<String> selectedIds) {
        super(context, theme);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        final ListView list = new ListView(context);
        final List<String> names = new ArrayList<String>();
        for (Contact c : contacts) {
            names.add(c.getName());
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Contact removed = contacts.remove(position);
                names.remove(position);
                adapter.notifyDataSetChanged();
                if (confirmListener != null) {
                    confirmListener.toggleUser(removed.getId(), null);
                } else {
                    selectedIds.remove(removed.getId());
                }
            }
        });
        Button ensure = new Button(context);
        ensure.setText(R.string.ensure);
        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (confirmListener != null) {
                    confirmListener.confirmSelection();
                }
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(ensure);
        setContentView(root);
    }

    public void setOnConfirmListener(SelectUsersFragment listener) {
        this.confirmListener = listener;
    }
}
