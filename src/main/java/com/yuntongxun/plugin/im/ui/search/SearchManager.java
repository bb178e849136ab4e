/*
 * Runs the local database searches behind the search screens, and opens a chat at a found message.
 * Both search entry points build an RxJava Observable. It does the queries synchronously on the
 * caller's thread and hands the result to the listener through the Android main-thread scheduler.
 * searchGroup combines group-name hits with groups whose members match. searchChatHistory collects
 * recent sessions that contain matching text messages. A boolean selects either a capped preview
 * or the full list. locateChatHistory uses the session id, name and message id that a single-match
 * chat-history entry carries.
 */
package com.yuntongxun.plugin.im.ui.search;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.ECGroupDao;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXConversation;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroup;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessageDao;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXConversationTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXGroupMemberTools;
import com.yuntongxun.plugin.greendao3.helper.RXEmployeeDao;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;
import com.yuntongxun.plugin.im.ui.chatting.ChattingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SearchManager {
    /**
     * Fills map keys 1 and 2 with the group and chat-history previews; key 0 is never filled, so
     * the listener's contacts argument receives null from results.get(0).
     */
    public static void search(final String keyword, final OnSearchListener listener) {
        // Schedulers.immediate runs call() on the subscribing thread, so the queries block whoever
        // calls search; observeOn then delivers the map on the main thread.
        Observable.create(new Observable.OnSubscribe<HashMap<Integer, List<SearchResultEntry>>>() {
            @Override
            public void call(Subscriber<? super HashMap<Integer, List<SearchResultEntry>>> subscriber) {
                HashMap<Integer, List<SearchResultEntry>> result = new HashMap<>();
                result.put(1, searchGroup(keyword, false));
                result.put(2, searchChatHistory(keyword, false));
                subscriber.onNext(result);
            }
        }).subscribeOn(Schedulers.immediate()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HashMap<Integer, List<SearchResultEntry>>>() {
                    @Override
                    public void call(HashMap<Integer, List<SearchResultEntry>> results) {
                        if (listener != null) {
                            listener.onSearchComplete(results.get(0), results.get(1), results.get(2));
                        }
                    }
                });
    }

    /**
     * Single-category search over the full, uncapped lists; the type is passed back so the
     * listener can tell which list arrived.
     */
    public static void search(final String keyword, final SearchResultEntry.Type type, final OnFurtherSearchListener listener) {
        Observable.create(new Observable.OnSubscribe<List<SearchResultEntry>>() {
            @Override
            public void call(Subscriber<? super List<SearchResultEntry>> subscriber) {
                // Only GROUP and CHAT_HISTORY emit; any other type emits nothing, so the listener
                // is never called.
                switch (type) {
                    case GROUP:
                        subscriber.onNext(searchGroup(keyword, true));
                        break;
                    case CHAT_HISTORY:
                        subscriber.onNext(searchChatHistory(keyword, true));
                        break;
                }
            }
        }).subscribeOn(Schedulers.immediate()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<SearchResultEntry>>() {
                    @Override
                    public void call(List<SearchResultEntry> results) {
                        if (listener != null) {
                            listener.onSearchComplete(results, type);
                        }
                    }
                });
    }

    /**
     * With showAll false this builds the preview: name matches come first, then member matches
     * fill the remaining slots.
     */
    private static List<SearchResultEntry> searchGroup(String keyword, boolean showAll) {
        List<SearchResultEntry> groupEntries = new ArrayList<>();

        //搜索群组名
        Cursor groupCursor = DBECGroupTools.getInstance().getSearchResult(keyword, showAll ? -1 : 4);
        // The cap given to the group query is -1 when showing all and 4 otherwise; each row
        // becomes a GROUP entry with only an id and a name, and no description.
        if (groupCursor != null && groupCursor.getCount() > 0) {
            while (groupCursor.moveToNext()) {
                SearchResultEntry entry = new SearchResultEntry();
                entry.setId(groupCursor.getString(groupCursor.getColumnIndex(ECGroupDao.Properties.GroupId.columnName)));
                entry.setName(groupCursor.getString(groupCursor.getColumnIndex(ECGroupDao.Properties.Name.columnName)));
                entry.setType(SearchResultEntry.Type.GROUP);
                groupEntries.add(entry);
            }
        }
        // The cursor is closed whether or not any rows were read; only a null cursor is skipped.
        if (groupCursor != null) {
            groupCursor.close();
        }

        //搜索群内成员名片
        if (showAll || groupEntries.size() <= 3) {
            // Reached only when showing all or when there are three or fewer name hits, so the
            // limit 4 - size is at least 1; one name hit leaves a limit of 3, for four entries in
            // total. This matters because searchGroupMember treats a limit of 0 or below, like the
            // -1 used for show-all, as no cap.
            groupEntries.addAll(searchGroupMember(groupEntries, keyword, showAll ? -1 : 4 - groupEntries.size()));
        }
        return groupEntries;
    }

    /**
     * Scans every stored group, skipping those already in exceptEntries, and adds a group entry
     * whose description is the matched member's card text.
     */
    private static List<SearchResultEntry> searchGroupMember(List<SearchResultEntry> exceptEntries, String keyword, int limit) {
        List<SearchResultEntry> result = new ArrayList<>();
        List<RXGroup> ecGroupList = DBECGroupTools.getInstance().getAllECGroup();
        if (ecGroupList != null && ecGroupList.size() > 0) {
            for (RXGroup group : ecGroupList) {
                // Checked before each group, so the result never grows past a positive limit; a
                // limit of 0 or less never stops the loop.
                if (limit > 0 && result.size() >= limit) {
                    break;
                }
                //过滤排除列表中存在的
                if (exceptEntries.contains(new SearchResultEntry(group.getGroupId()))) {
                    continue;
                }
                Cursor cursor = DBRXGroupMemberTools.getInstance().getGroupMembersByCursorExceptSelf(group.getGroupId(), keyword);
                String cardKeyword = "";
                // Only the first member row returned for the group is used.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    cardKeyword = cursor.getString(cursor.getColumnIndex(RXEmployeeDao.Properties.Unm.columnName));
                    String mtel = cursor.getString(cursor.getColumnIndex(RXEmployeeDao.Properties.Mtel.columnName));
                    // When the member name is empty or lacks the keyword but the phone field
                    // contains it, the phone is appended in parentheses: name "ab", phone "12345"
                    // and keyword "234" give "ab(12345)", and an empty name gives "(12345)".
                    if (TextUtils.isEmpty(cardKeyword) || !cardKeyword.contains(keyword)) {
                        if (!TextUtils.isEmpty(mtel) && mtel.contains(keyword)) {
                            cardKeyword = cardKeyword + "(" + mtel + ")";
                        }
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                // An empty card text skips the group; this happens when there is no member row, or
                // an empty name with no phone match.
                if (TextUtils.isEmpty(cardKeyword)) {
                    continue;
                }
                SearchResultEntry entry = new SearchResultEntry();
                entry.setId(group.getGroupId());
                entry.setName(group.getName());
                entry.setDescription(cardKeyword);
                entry.setType(SearchResultEntry.Type.GROUP);
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * Walks the recent conversations in the order getRecentConversation returns them, and makes
     * one CHAT_HISTORY entry per session that has matching text messages.
     */
    private static List<SearchResultEntry> searchChatHistory(String keyword, boolean showAll) {
        List<SearchResultEntry> entries = new ArrayList<>();
        List<String> sessionIds = DBRXConversationTools.getInstance().getRecentConversation(false);
        for (String key : sessionIds) {
            // Preview mode stops once four sessions have matched; sessions without matches do not
            // count toward the four.
            if (!showAll && entries.size() >= 4) {
                break;
            }
            RXConversation conversation = DBRXConversationTools.getInstance().queryConversionBySessionId(key);
            // The session "rx5" is never searched.
            if ("rx5".equals(conversation.getSessionId())) {
                continue;
            }
            // Messages are looked up by the conversation's row id, while the entry keeps the
            // session id key.
            Cursor cursor = DBECMessageTools.getInstance().queryTextMessage(keyword, conversation.getId());
            if (cursor != null && cursor.getCount() > 0) {
                SearchResultEntry entry = new SearchResultEntry();
                entry.setId(key);
                // Only session ids starting with "g" get a name here, taken from the stored group
                // or, when none is stored, the id itself; other sessions leave the name unset, and
                // locateChatHistory later derives a nickname for them.
                if (key.startsWith("g")) {
                    RXGroup group = DBECGroupTools.getInstance().getECGroup(key);
                    String name = key;
                    if (group != null) {
                        name = group.getName();
                    }
                    entry.setName(name);
                }
                entry.setType(SearchResultEntry.Type.CHAT_HISTORY);
                entry.setCount(cursor.getCount());
                // Text and message id are read only when there is exactly one match, giving
                // locateChatHistory a target; with more matches the screen opens a list instead
                // and these stay unset.
                if (cursor.getCount() == 1 && cursor.moveToFirst()) {
                    entry.setDescription(cursor.getString(cursor.getColumnIndex(RXMessageDao.Properties.Text.columnName)));
                    entry.setMsgId(cursor.getString(cursor.getColumnIndex(RXMessageDao.Properties.MsgId.columnName)));
                }
                entries.add(entry);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return entries;
    }

    /**
     * Opens ChattingActivity for the session and asks it to scroll to the message; a message id
     * not found in the database returns without starting anything.
     */
    public static void locateChatHistory(Context context, String sessionId, String chatName, String msgId) {
        RXMessage msg = DBECMessageTools.getInstance().getECMessage(msgId);
        if (msg == null) {
            return;
        }
        // An empty name, or one equal to the session id as searchChatHistory sets for groups it
        // could not find, is replaced by IMPluginHelper.initNickName.
        if (TextUtil.isEmpty(chatName) || chatName.equals(sessionId)) {
            chatName = IMPluginHelper.initNickName(context, sessionId);
        }
        Intent intent = new Intent(context, ChattingActivity.class);
        intent.putExtra("recipients", sessionId);
        intent.putExtra("contact_user", chatName);
        // The file-transfer flag is true only for the session id "~ytxfa".
        intent.putExtra("is_file_transfer", "~ytxfa".equals(sessionId));
        intent.putExtra("locate_msg_id", msg.getMsgId());
        context.startActivity(intent);
    }

    /**
     * Receives the three category previews from the two-argument search.
     */
    public interface OnSearchListener {
        void onSearchComplete(List<SearchResultEntry> contacts,
                              List<SearchResultEntry> groups,
                              List<SearchResultEntry> chatHistories);
    }

    /**
     * Receives one full category; type echoes the type that was requested.
     */
    public interface OnFurtherSearchListener {
        void onSearchComplete(List<SearchResultEntry> entries, SearchResultEntry.Type type);
    }
}
