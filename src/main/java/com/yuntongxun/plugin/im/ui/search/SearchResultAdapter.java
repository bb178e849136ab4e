/*
 * Feeds a RecyclerView with search results split into contact, group and chat-history sections,
 * each led by a title row and cut to three hits plus a "more" row. A caller fills the list through
 * one of the two notifyDataChanged overloads, which also store the keyword. The RecyclerView then
 * asks getItemViewType, onCreateViewHolder and onBindViewHolder for each row. Binding paints the
 * keyword's first match through setHighLight, and each row's click goes to the optional CallBack.
 */
package com.yuntongxun.plugin.im.ui.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.common.base.RongXinPortraitureUtils;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter {
    /**
     * Clicks are dropped while this is null, so rows shown before setCallBack is called do nothing
     * when tapped.
     */
    private CallBack callBack;
    private Context context;
    /**
     * Stays null until the first notifyDataChanged call; getItemCount reports 0 until then, so no
     * bind runs against it.
     */
    private List<SearchResultEntry> resultEntries;
    /**
     * Set by both notifyDataChanged overloads before they refresh, so every bind after a refresh
     * highlights the new search term.
     */
    private String keyword;

    public SearchResultAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // View types are the ordinals of SearchResultEntry.Type returned by getItemViewType, and
        // the three hit types share one row layout. Every other type gets the "more" layout, which
        // covers MORE_CONTACT, MORE_GROUP and MORE_CHAT_HISTORY.
        if (viewType == SearchResultEntry.Type.TITLE.ordinal()) {
            View searchTitleView = LayoutInflater.from(context).inflate(R.layout.ytx_layout_search_title, parent, false);
            return new SearchTitleViewHolder(searchTitleView);

        } else if (viewType == SearchResultEntry.Type.CONTACT.ordinal() || viewType == SearchResultEntry.Type.GROUP.ordinal() || viewType == SearchResultEntry.Type.CHAT_HISTORY.ordinal()) {
            View searchResultView = LayoutInflater.from(context).inflate(R.layout.ytx_layout_search_result_item, parent, false);
            return new SearchResultViewHolder(searchResultView);
        } else {
            View searchMoreView = LayoutInflater.from(context).inflate(R.layout.ytx_layout_search_more, parent, false);
            return new SearchMoreViewHolder(searchMoreView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts below rely on onCreateViewHolder having built the holder class that matches
        // this entry's type. Listeners are set again on each bind because holders are recycled,
        // and each one captures this row's final entry.
        final SearchResultEntry entry = resultEntries.get(position);
        switch (entry.getType()) {
            case TITLE:
                SearchTitleViewHolder sHolder = (SearchTitleViewHolder) holder;
                // Only the title at the top of the list hides its divider, so every later section
                // header gets a line that separates it from the section above.
                sHolder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                sHolder.searchTitleTv.setText(entry.getName());
                break;
            case CONTACT:
                SearchResultViewHolder searchResultViewHolder = (SearchResultViewHolder) holder;
                String name = entry.getName();
                // Falls back to a nickname lookup when the entry has no name or its name is just
                // the id.
                if (TextUtil.isEmpty(entry.getName()) || entry.getName().equals(entry.getId())) {
                    name = IMPluginHelper.initNickName(context, entry.getId());
                }
                IMPluginHelper.initAvatarBindCallBack(context, searchResultViewHolder.avatar, entry.getId());
                searchResultViewHolder.nameTV.setText(setHighLight(name));
                // The contact row forces the description visible because a recycled holder may
                // come from a group row that hid it.
                searchResultViewHolder.descriptionTv.setText(setHighLight(entry.getDepartmentName()));
                searchResultViewHolder.descriptionTv.setVisibility(View.VISIBLE);
                // Written on every contact bind, including the empty case, so a recycled row does
                // not keep an earlier contact's post text.
                searchResultViewHolder.postTV.setText(TextUtil.isEmpty(entry.getUp()) ? "" : " | " + entry.getUp());
                searchResultViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callBack != null) {
                            callBack.onContact(entry);
                        }
                    }
                });
                break;
            case GROUP:
                SearchResultViewHolder searchGroupViewHolder = (SearchResultViewHolder) holder;
                RongXinPortraitureUtils.initRongxinPortraiture(context, searchGroupViewHolder.avatar, entry.getId());
                searchGroupViewHolder.nameTV.setText(setHighLight(entry.getName()));
                // A group with no description hides the line; otherwise the member text is
                // prefixed with the localized label before highlighting.
                if (TextUtils.isEmpty(entry.getDescription())) {
                    searchGroupViewHolder.descriptionTv.setVisibility(View.GONE);
                } else {
                    searchGroupViewHolder.descriptionTv.setText(setHighLight(context.getString(R.string.ytx_contain_member) + entry.getDescription()));
                    searchGroupViewHolder.descriptionTv.setVisibility(View.VISIBLE);
                }
                searchGroupViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callBack != null) {
                            callBack.onGroup(entry);
                        }
                    }
                });
                break;
            case CHAT_HISTORY:
                SearchResultViewHolder searchChatHistoryViewHolder = (SearchResultViewHolder) holder;
                String chatHistoryName = entry.getName();
                if (TextUtil.isEmpty(entry.getName()) || entry.getName().equals(entry.getId())) {
                    chatHistoryName = IMPluginHelper.initNickName(context, entry.getId());
                }
                // "~ytxfa" is the id of the file transfer session
                searchChatHistoryViewHolder.nameTV.setText("~ytxfa".equals(entry.getId()) ? context.getString(R.string.transfer_file_name) : chatHistoryName);
                // The avatar source is picked by id: an id starting with "g" gets the group
                // portrait, the file-transfer id gets a fixed icon, and any other id gets a
                // contact avatar.
                if (entry.getId().startsWith("g")) {
                    RongXinPortraitureUtils.initRongxinPortraiture(context, searchChatHistoryViewHolder.avatar, entry.getId());
                } else if ("~ytxfa".equals(entry.getId())) {
                    searchChatHistoryViewHolder.avatar.setImageResource(R.drawable.transfer_file_icon);
                } else {
                    IMPluginHelper.initAvatarBindCallBack(context, searchChatHistoryViewHolder.avatar, entry.getId());
                }
                searchChatHistoryViewHolder.descriptionTv.setVisibility(View.VISIBLE);
                // A conversation with several hits shows a count instead of a snippet. For
                // example, a count of 5 formats the related-message string with 5, and a count of
                // 1 shows the highlighted matching text.
                if (entry.getCount() > 1) {
                    searchChatHistoryViewHolder.descriptionTv.setText(context.getString(R.string.ytx_related_message, entry.getCount()));
                } else {
                    searchChatHistoryViewHolder.descriptionTv.setText(setHighLight(entry.getDescription()));
                }
                searchChatHistoryViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callBack != null) {
                            callBack.onChatHistory(entry);
                        }
                    }
                });
                break;
            case MORE_CONTACT:
                SearchMoreViewHolder searchMoreViewHolder = (SearchMoreViewHolder) holder;
                searchMoreViewHolder.searchMoreTv.setText(R.string.ytx_contact_search_more);
                searchMoreViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callBack != null) {
                            // onMore receives the base section type, not the MORE_* type, so the
                            // receiver can reuse it with the single-type notifyDataChanged
                            // overload.
                            callBack.onMore(SearchResultEntry.Type.CONTACT);
                        }
                    }
                });
                break;
            case MORE_GROUP:
                SearchMoreViewHolder searchMoreGroupViewHolder = (SearchMoreViewHolder) holder;
                searchMoreGroupViewHolder.searchMoreTv.setText(R.string.ytx_group_search_more);
                searchMoreGroupViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callBack != null) {
                            callBack.onMore(SearchResultEntry.Type.GROUP);
                        }
                    }
                });
                break;
            case MORE_CHAT_HISTORY:
                SearchMoreViewHolder searchMoreChatHistoryViewHolder = (SearchMoreViewHolder) holder;
                searchMoreChatHistoryViewHolder.searchMoreTv.setText(R.string.ytx_chat_history_search_more);
                searchMoreChatHistoryViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callBack != null) {
                            callBack.onMore(SearchResultEntry.Type.CHAT_HISTORY);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal of the entry's type doubles as the view type consumed by onCreateViewHolder.
        return resultEntries.get(position).getType().ordinal();
    }

    @Override
    public int getItemCount() {
        return resultEntries == null ? 0 : resultEntries.size();
    }

    public class SearchTitleViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the same view that the superclass stores in its own itemView field.
         */
        public View itemView;
        private TextView searchTitleTv;
        private View divider;

        public SearchTitleViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            searchTitleTv = (TextView) this.itemView.findViewById(R.id.search_result_title_tv);
            divider = this.itemView.findViewById(R.id.divider);
        }
    }

    public class SearchResultViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ImageView avatar;
        public TextView nameTV;
        public TextView postTV;
        public TextView descriptionTv;

        public SearchResultViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            avatar = (ImageView) this.itemView.findViewById(R.id.avatar);
            nameTV = (TextView) this.itemView.findViewById(R.id.name_tv);
            descriptionTv = (TextView) this.itemView.findViewById(R.id.description_tv);
            postTV = (TextView) this.itemView.findViewById(R.id.post_tv);
        }
    }

    public class SearchMoreViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        private TextView searchMoreTv;

        public SearchMoreViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            searchMoreTv = (TextView) this.itemView.findViewById(R.id.search_more_tv);
        }
    }

    /**
     * Rebuilds the whole list in the order contacts, groups, chat history, and skips any null or
     * empty section entirely. For example, 5 contacts, 2 groups and no chat history give 8 rows: a
     * title, 3 contacts, MORE_CONTACT, then a title and 2 groups.
     */
    public void notifyDataChanged(String keyword, List<SearchResultEntry> contacts, List<SearchResultEntry> groups,
                                  List<SearchResultEntry> chatHistorys) {
        this.keyword = keyword;
        // The same list instance is reused and cleared rather than replaced.
        if (resultEntries == null) {
            resultEntries = new ArrayList<>();
        }
        resultEntries.clear();
        if (contacts != null && contacts.size() > 0) {
            resultEntries.add(new SearchResultEntry(context.getString(R.string.ytx_contact_search_title), SearchResultEntry.Type.TITLE));
            // Only sections with more than three hits get a "more" row; exactly three are added
            // whole with no "more" row.
            if (contacts.size() > 3) {
                // subList is a view over the caller's list, but addAll copies its element
                // references into resultEntries.
                resultEntries.addAll(contacts.subList(0, 3));
                resultEntries.add(new SearchResultEntry(SearchResultEntry.Type.MORE_CONTACT));
            } else {
                resultEntries.addAll(contacts);
            }
        }
        if (groups != null && groups.size() > 0) {
            resultEntries.add(new SearchResultEntry(context.getString(R.string.ytx_group_search_title), SearchResultEntry.Type.TITLE));
            if (groups.size() > 3) {
                resultEntries.addAll(groups.subList(0, 3));
                resultEntries.add(new SearchResultEntry(SearchResultEntry.Type.MORE_GROUP));
            } else {
                resultEntries.addAll(groups);
            }
        }
        if (chatHistorys != null && chatHistorys.size() > 0) {
            resultEntries.add(new SearchResultEntry(context.getString(R.string.ytx_chat_history_search_title), SearchResultEntry.Type.TITLE));
            if (chatHistorys.size() > 3) {
                resultEntries.addAll(chatHistorys.subList(0, 3));
                resultEntries.add(new SearchResultEntry(SearchResultEntry.Type.MORE_CHAT_HISTORY));
            } else {
                resultEntries.addAll(chatHistorys);
            }
        }
        LogUtil.d("SearchUI", "notifyDataChanged...     resultEntries.size()=" + resultEntries.size());
        notifyDataSetChanged();
    }

    /**
     * Fills the list with one section, used for the full result of a single type: one title
     * followed by every entry, with no cap and no "more" row. Null or empty data leaves the list
     * empty.
     */
    public void notifyDataChanged(String keyword, List<SearchResultEntry> datas, SearchResultEntry.Type type) {
        this.keyword = keyword;
        if (resultEntries == null) {
            resultEntries = new ArrayList<>();
        }
        resultEntries.clear();
        if (datas != null && datas.size() > 0) {
            switch (type) {
                case CONTACT:
                    resultEntries.add(new SearchResultEntry(context.getString(R.string.ytx_contact_search_title), SearchResultEntry.Type.TITLE));
                    break;
                case GROUP:
                    resultEntries.add(new SearchResultEntry(context.getString(R.string.ytx_group_search_title), SearchResultEntry.Type.TITLE));
                    break;
                case CHAT_HISTORY:
                    resultEntries.add(new SearchResultEntry(context.getString(R.string.ytx_chat_history_search_title), SearchResultEntry.Type.TITLE));
                    break;
                // Any type other than the three hit types falls back to the contact title.
                default:
                    resultEntries.add(new SearchResultEntry(context.getString(R.string.ytx_contact_search_title), SearchResultEntry.Type.TITLE));
                    break;
            }
            resultEntries.addAll(datas);
        }
        notifyDataSetChanged();
    }


    /**
     * Builds a styled copy of text that colours only the first case-sensitive occurrence of the
     * current keyword; with no keyword, or no match, the text is returned unstyled. For example,
     * text "Alice Wang" with keyword "Wang" gives indexStart 6 and indexEnd 10.
     */
    private SpannableStringBuilder setHighLight(String text) {

        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(text);
        if (keyword == null) {
            return style;
        }

        if (!text.contains(keyword)) {
            return style;
        }

        int indexStart = text.indexOf(keyword);
        int indexEnd = indexStart + keyword.length();
        // The exclusive-exclusive flag keeps the colour from spreading to characters inserted at
        // either edge of the match.
        style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.ytx_color)), indexStart, indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    /**
     * Receives row taps: the first three methods get the clicked hit, and onMore gets the section
     * whose full list was requested.
     */
    public interface CallBack {
        void onContact(SearchResultEntry entry);

        void onGroup(SearchResultEntry entry);

        void onChatHistory(SearchResultEntry entry);

        void onMore(SearchResultEntry.Type type);
    }

    /**
     * May be called at any time; the listeners read the field when clicked, so rows already bound
     * pick up the new callback.
     */
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
