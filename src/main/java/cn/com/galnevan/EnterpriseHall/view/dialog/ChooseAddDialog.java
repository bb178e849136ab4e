package cn.com.galnevan.EnterpriseHall.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.ChattingAct;
import cn.com.galnevan.EnterpriseHall.fragment.ChattingFragment;
import cn.com.galnevan.EnterpriseHall.fragment.ContactsFragment;
import cn.com.galnevan.EnterpriseHall.fragment.MyGroupsFragment;
import cn.com.galnevan.EnterpriseHall.util.IntentHelper;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.GroupDao;
import cn.com.galnevan.EnterpriseHall.xmpp.model.GroupInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches my groups by name; a chosen group's chat opens (beside the list on tablets, where the
 * host fragment is set).
 */
public class ChooseAddDialog extends Dialog {

    private MyGroupsFragment hostFragment;
    private final List<GroupInfo> groups;
    private final List<GroupInfo> shown = new ArrayList<GroupInfo>();
    private final ArrayAdapter<String> adapter;

    public ChooseAddDialog(Context context, int theme) {
        super(context, theme);
        groups = new GroupDao(context).queryGroups();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(context);
        search.setHint(R.string.search_contacts);
        ListView list = new ListView(context);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        root.addView(search);
        root.addView(list);
        setContentView(root);
        filter("");
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(shown.get(position));
            }
        });
    }

    public void setHostFragment(MyGroupsFragment hostFragment) {
        this.hostFragment = hostFragment;
    }

    private void filter(String query) {
        shown.clear();
        adapter.clear();
        for (GroupInfo g : groups) {
            String name = g.getName() == null ? "" : g.getName();
            if (name.toLowerCase().contains(query.toLowerCase())) {
                shown.add(g);
                adapter.add(name);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void open(GroupInfo group) {
        dismiss();
        if (hostFragment != null && hostFragment.getParentFragment() instanceof ContactsFragment) {
            Intent intent = new Intent();
            intent.putExtra("sessionId", group.getId());
            intent.putExtra("username", group.getName());
            ((ContactsFragment) hostFragment.getParentFragment()).switchFragment(R.id.fl_contacts_content,
                    ChattingFragment.class, intent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("sessionId", group.getId());
            bundle.putString("username", group.getName());
            IntentHelper.startActivity(getContext(), ChattingAct.class, bundle);
        }
    }
}
