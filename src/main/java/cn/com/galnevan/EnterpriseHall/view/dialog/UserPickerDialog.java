package cn.com.galnevan.EnterpriseHall.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.db.OrgDao;
import cn.com.galnevan.EnterpriseHall.db.UserDao;
import cn.com.galnevan.EnterpriseHall.model.AppNotice;
import cn.com.galnevan.EnterpriseHall.model.Contact;
import cn.com.galnevan.EnterpriseHall.model.UserInfo;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.GroupDao;
import cn.com.galnevan.EnterpriseHall.xmpp.model.ChatSession;
import cn.com.galnevan.EnterpriseHall.xmpp.model.GroupInfo;
import cn.com.galnevan.EnterpriseHall.xmpp.model.ImNotice;

import java.util.ArrayList;
import java.util.List;

/**
 * The search dialog over people, notices and sessions. Its list adapter filters on the text typed into
 * the search box: people (the organisation cache) when no list is given, otherwise the given items.
 * A tap reports the item to the OnUserSelectListener.
 */
public class UserPickerDialog<T> extends Dialog {

    /** A list adapter whose filter follows the search text. */
    public static abstract class SearchAdapter extends BaseAdapter implements Filterable {
    }

    /** Told which item was picked (each screen implements the name it uses). */
    public interface OnUserSelectListener {
        default void onUserSelected(Object item) {
        }

        default void onSearchSelected(Object item) {
        }

        default void onItemSelected(Object item) {
        }
    }

    public enum SearchType { USERS, ALL }

    public enum Type { USERS, ALL }

    public enum Mode { USERS, ALL }

    private final List<Object> source;
    private final List<Object> shown = new ArrayList<Object>();
    private final EditText searchEdit;
    private final Button confirmButton;
    private final ItemAdapter adapter = new ItemAdapter();
    private OnUserSelectListener listener;
    private boolean multiSelect;
    private List<String> selectedIds = new ArrayList<String>();
    private String currentUserId;

    public UserPickerDialog(Context context, int themeResId) {
        this(context, themeResId, null);
    }

    public UserPickerDialog(Context context, int themeResId, List<Object> items) {
        super(context, themeResId);
        source = items;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        searchEdit = new EditText(context);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        confirmButton = new Button(context);
        confirmButton.setText(R.string.cancel);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(searchEdit);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(confirmButton);
        setContentView(root);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = shown.get(position);
                if (!multiSelect) {
                    dismiss();
                }
                if (listener != null) {
                    listener.onUserSelected(item);
                    listener.onSearchSelected(item);
                    listener.onItemSelected(item);
                }
            }
        });
    }

    public void setOnUserSelectListener(OnUserSelectListener listener) {
        this.listener = listener;
    }

    public void setShowSearch(boolean show) {
        searchEdit.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setSearchEnabled(boolean enabled) {
        setShowSearch(enabled);
    }

    public void setSearchable(boolean searchable) {
        setShowSearch(searchable);
    }

    /** People are searched when no list was given; the kind only names that. */
    public void setSearchType(SearchType type) {
    }

    public void setType(Type type) {
    }

    public void setMode(Mode mode) {
    }

    public void setFilterEnabled(boolean enabled) {
    }

    public void setHint(int resId) {
        searchEdit.setHint(resId);
    }

    public void setHintText(int resId) {
        setHint(resId);
    }

    public void setSearchHint(int resId) {
        setHint(resId);
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /** The ids already picked (marked in the list), shared with the caller. */
    public void setSelectedIds(List<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    /** The signed-in user, left out of the people found. */
    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public void setConfirmText(int resId) {
        confirmButton.setText(resId);
        adapter.notifyDataSetChanged();
    }

    /** The text a row shows for an item. */
    private String label(Object item) {
        if (item instanceof UserInfo) {
            return ((UserInfo) item).getName();
        } else if (item instanceof AppNotice) {
            return ((AppNotice) item).getTitle() + " " + ((AppNotice) item).getContent();
        } else if (item instanceof ImNotice) {
            return getContext().getString(R.string.notice_title) + " " + ((ImNotice) item).getContent();
        } else if (item instanceof ChatSession) {
            ChatSession session = (ChatSession) item;
            GroupInfo group = new GroupDao(getContext()).getGroup(session.getSessionId());
            String name = group != null ? group.getName()
                    : new UserDao(getContext()).getNameById(session.getSessionId().split("@")[0]);
            String last = session.getLastMessage() == null ? "" : " " + session.getLastMessage().getContent();
            return name + last;
        }
        return String.valueOf(item);
    }

    private List<Object> search(String text) {
        List<Object> found = new ArrayList<Object>();
        if (text.trim().isEmpty()) {
            return found;
        }
        if (source != null) {
            for (Object item : source) {
                if (label(item).toLowerCase().contains(text.toLowerCase())) {
                    found.add(item);
                }
            }
        } else {
            for (Contact c : new OrgDao(getContext()).searchUsers(text.trim())) {
                if (c.getId().equals(currentUserId)) {
                    continue;
                }
                UserInfo user = new UserInfo(c.getId(), c.getName());
                user.setImLoginId(c.getImLoginId());
                user.setAvatarId(c.getIconId());
                found.add(user);
            }
        }
        return found;
    }

    private class ItemAdapter extends SearchAdapter {

        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Object getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            row.setPadding(24, 24, 24, 24);
            Object item = shown.get(position);
            boolean picked = item instanceof UserInfo && selectedIds.contains(((UserInfo) item).getUserId());
            row.setText((picked ? "\u2713 " : "") + label(item));
            return row;
        }

        private Filter filter;

        @Override
        public Filter getFilter() {
            if (filter != null) {
                return filter;
            }
            return filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    List<Object> found = search(constraint == null ? "" : constraint.toString());
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    shown.clear();
                    shown.addAll((List<Object>) results.values);
                    notifyDataSetChanged();
                }
            };
        }
    }
}
