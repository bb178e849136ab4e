package cn.com.galnevan.EnterpriseHall.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.galnevan.EnterpriseHall.model.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Units and people of one level of the organisation tree; people have a check box (greyed for
 * excluded ids, e.g. existing group members). A tap is passed to the OnNodeClickListener.
 */
public class OrgNodeAdapter extends BaseAdapter {

    public interface OnNodeClickListener {
        void onNodeClick(Contact node, OrgNodeAdapter adapter);
    }

    private final Context context;
    private final List<Contact> nodes;
    private final List<String> selectedIds;
    private List<String> excludedIds = new ArrayList<String>();
    private OnNodeClickListener listener;

    public OrgNodeAdapter(Context context, List<Contact> nodes, List<String> selectedIds) {
        this.context = context;
        this.nodes = nodes;
        this.selectedIds = selectedIds;
    }

    public void setExcludedIds(ArrayList<String> excludedIds) {
        this.excludedIds = excludedIds == null ? new ArrayList<String>() : excludedIds;
    }

    public void setOnNodeClickListener(OnNodeClickListener listener) {
        this.listener = listener;
    }

    /** Selects or unselects a person; excluded people stay unselected. */
    public void toggleSelection(String userId) {
        if (excludedIds.contains(userId)) {
            return;
        }
        if (!selectedIds.remove(userId)) {
            selectedIds.add(userId);
        }
    }

    public Resources getResources() {
        return context.getResources();
    }

    @Override
    public int getCount() {
        return nodes.size();
    }

    @Override
    public Object getItem(int position) {
        return nodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowViews row = RowViews.of(context, convertView, parent);
        final Contact node = nodes.get(position);
        boolean unit = Contact.NodeType.PARENT_NODE.getType().equals(node.getNodeType());
        RowViews.setNameBadge(row.avatar, node.getName());
        row.name.setText(node.getName());
        row.content.setText(unit ? ">" : "");
        row.time.setText("");
        row.badge.setVisibility(View.GONE);
        row.check.setVisibility(unit ? View.GONE : View.VISIBLE);
        row.check.setClickable(false);
        row.check.setEnabled(!excludedIds.contains(node.getId()));
        row.check.setChecked(excludedIds.contains(node.getId()) || selectedIds.contains(node.getId()));
        row.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNodeClick(node, OrgNodeAdapter.this);
                }
            }
        });
        return row.root;
    }
}
