/*
 * Shows one conversation's file messages as a list where each file can be opened, downloaded or
 * deleted. The session id in the fragment arguments selects the conversation. Its file messages
 * are loaded from the local database and given to the nested adapter, which draws each row and
 * tracks which row shows which message id. Clicking a row opens the file and a long press asks to
 * delete it. A row's download button goes through a listener to downloadFile, which chooses a
 * target path and has the SDK chat manager fetch the file, while progress callbacks update that
 * row's progress ring.
 */
package com.yuntongxun.plugin.im.ui.history;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.dialog.RXAlertDialog;
import com.yuntongxun.plugin.common.common.utils.Base64;
import com.yuntongxun.plugin.common.common.utils.EasyPermissionsEx;
import com.yuntongxun.plugin.common.common.utils.FileAccessor;
import com.yuntongxun.plugin.common.common.utils.FileUtils;
import com.yuntongxun.plugin.common.common.utils.RongXinTimeUtils;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.common.presentercore.presenter.BasePresenter;
import com.yuntongxun.plugin.common.ui.UITabFragment;
import com.yuntongxun.plugin.common.ui.base.RXDialogMgr;
import com.yuntongxun.plugin.common.view.CircularProgressView;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXConversation;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXConversationTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;
import com.yuntongxun.plugin.im.ui.chatting.helper.IMChattingHelper;
import com.yuntongxun.plugin.im.ui.file.FileHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FileHistoryListFragment extends UITabFragment {

    private static final String TAG = "RongXin.ConversationListFragment";
    public static final String EXTRA_TALKER = "extra_talker";

    private ListView listView;
    private FileHistoryAdapter adapter;
    /**
     * Result of the last file-message query for the conversation; it is replaced after each delete
     * so the adapter can be refilled.
     */
    private List<RXMessage> list;
    /**
     * Kept after initView so a delete can query the same conversation's file messages again by its
     * id.
     */
    private RXConversation conversation;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here rather than earlier because initView looks up the list view inside the
        // fragment's inflated layout.
        initView();
    }

    /**
     * Stops early, leaving the list view without an adapter, when the session id is empty or no
     * stored conversation matches it.
     */
    private void initView() {
        String sessionId = getArguments().getString(EXTRA_TALKER);
        if (sessionId.isEmpty()) {
            return;
        }
        conversation = DBRXConversationTools.getInstance().queryConversionBySessionId(sessionId);
        if (conversation == null) {
            return;
        }
        list = DBECMessageTools.getInstance().queryFileMsgsCursor(conversation.getId());
        listView = (ListView) findViewById(R.id.listview);
        adapter = new FileHistoryAdapter(getActivity());
        adapter.setData(list);
        listView.setAdapter(adapter);
        adapter.setOnItemDownClickListener(new FileHistoryAdapter.onItemDownListener() {
            @Override
            public void onDownClick(int position) {
                RXMessage message = adapter.getItem(position);
                downloadFile(message);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RXMessage message = adapter.getItem(position);
                // Only received messages are marked read before the file is opened; sent ones go
                // straight to the file handler.
                if (message.getDirection() == ECMessage.Direction.RECEIVE) {
                    IMChattingHelper.getInstance().readMessage(message);
                }
                FileHelper.getInstance().handleClickFileMessage(getAbsRongXinActivity(), message);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RXMessage message = adapter.getItem(position);
                doDelMsgTips(message);
                // Returning true consumes the long press, so the ordinary item click does not also
                // open the file.
                return true;
            }
        });

    }

    /**
     * Asks for confirmation, then deletes the message record and its file and reloads the whole
     * list from the database. Messages without a message id are deleted by their row id, and the
     * others by message id. If the dialog manager returns no dialog, nothing is shown and nothing
     * is deleted.
     */
    public void doDelMsgTips(final RXMessage msg) {
        RXAlertDialog dialog = RXDialogMgr.showDialog(getActivity(), null, getString(R.string.app_delete_tips),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (BackwardSupportUtil.isNullOrNil(msg.getMsgId())) {
                            DBECMessageTools.getInstance().delMessage(msg.getId());
                        } else {
                            DBECMessageTools.getInstance().delMessage(msg.getMsgId());
                        }
                        DBECMessageTools.getInstance().deleteMessageFile(msg);
                        list = DBECMessageTools.getInstance().queryFileMsgsCursor(conversation.getId());
                        adapter.setData(list);
                        adapter.notifyDataSetChanged();
                    }
                }, null);
        if (dialog != null) {
            dialog.show();
        }
    }

    private void downloadFile(final RXMessage message) {
        if(message == null)
            return;
        // The body is taken from this converted message, so setting its local path below also sets
        // the path on the message passed to the download call.
        final ECMessage msg = message.toMessage();
        final ECFileMessageBody body = (ECFileMessageBody) msg.getBody();
        // A download target is only chosen when the message has no local path yet; otherwise the
        // existing path is reused.
        if (TextUtil.isEmpty(body.getLocalUrl())) {
            final File path = RXConfig.SEND_FILE_ENCREYPYTE ?
                    FileAccessor.getFileEncodePathName() : FileAccessor.getFilePathName();
            if (path != null) {
                // Only the last path segment of the message's file name is kept, so a name such as
                // "a/b.txt" becomes "b.txt" inside the download folder.
                final File targetFile = new File(path.getAbsolutePath(),
                        new File(body.getFileName()).getName());
                // Rejects the download with a toast when the resolved target does not lie inside
                // the chosen folder.
                if (!isInFolder(path, targetFile)) {
                    ToastUtil.showMessage(R.string.ytx_path_to_file);
                    return;
                }
                body.setLocalUrl(targetFile.getAbsolutePath());
            } else {
                // No download folder is available: without storage permission the user is asked
                // for it, and with permission a toast is shown instead. Either way the download is
                // not started.
                if (!EasyPermissionsEx.hasPermissions(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Ask for one permission
                    EasyPermissionsEx.requestPermissions(getActivity(),
                            getString(R.string.rationaleSDCard), 0x10,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    ToastUtil.showMessage(R.string.ytx_path_to_file);
                }
                return;
            }
        }

        final ECChatManager chatService = ECDevice.getECChatManager();
        if (chatService != null) {
            chatService.downloadMediaMessage(msg, new ECChatManager.OnDownloadMessageListener() {
                @Override
                public void onDownloadMessageComplete(ECError error, ECMessage ecMessage) {
                    // A non-null error whose code is anything but 200 counts as a failure. The
                    // list is still refreshed so the row can be redrawn, but no path is saved.
                    if (error != null && error.errorCode != 200) {
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    // Saving the local path under the message id lets getView find the file on
                    // disk and hide the download button after the refresh.
                    DBECMessageTools.getInstance().updateMediaPath(
                            message.getMsgId(), body.getLocalUrl());
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onProgress(final String msgId, final int total, final int progress) {
                    long s = progress * 100L / total;
                    adapter.notifyDataProgress(msgId, total, progress);
                }
            });
        }
    }

    /**
     * Compares canonical paths, which resolves ".." segments and links, and requires the file's
     * path to start with the folder's path plus a separator. Any IOException while resolving
     * counts as not inside.
     */
    private static boolean isInFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Each row shows a file type icon, the file name, and a line with the time, sender and size. A
     * download button appears only when the file is not on disk.
     */
    public static class FileHistoryAdapter extends ArrayAdapter<RXMessage> {

        private static final String TAG = "EnterpriseContactAdapter";
        /**
         * Maps a message id to the view holder currently showing it, so progress callbacks can
         * reach the visible row.
         */
        private HashMap<String, ViewHolder> mMessageRow = new HashMap<>();
        private final LayoutInflater mInflater;
        private Context mContext;

        public FileHistoryAdapter(Context context) {
            super(context, 0);
            mContext = context;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Change notification is turned off only for the clear, then turned back on so each add
         * notifies the list. A null list leaves the adapter empty.
         */
        public void setData(List<RXMessage> list) {
            setNotifyOnChange(false);
            clear();
            setNotifyOnChange(true);
            if (list != null) {
                for (RXMessage r : list) {
                    add(r);
                }
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.file_history_item, parent, false);
                holder = new ViewHolder();
                holder.mAvatar = (ImageView) convertView.findViewById(R.id.avatar_iv);
                holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
                holder.tip_tv = (TextView) convertView.findViewById(R.id.tip_tv);
                holder.downloadBtn = (RelativeLayout) convertView.findViewById(R.id.downloadBtn);
                holder.downing_cp = (CircularProgressView) convertView.findViewById(R.id.downing_cp);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final RXMessage item = getItem(position);
            if (item != null) {
                ECFileMessageBody fileBody = null;
                try {
                    String userData = item.getUserData();
                    fileBody = (ECFileMessageBody) item.getBody();
                    // A file counts as present only when a local path is set and a file exists at
                    // that path.
                    boolean hasFile = !TextUtils.isEmpty(fileBody.getLocalUrl())
                            && new File(fileBody.getLocalUrl()).exists();
                    int downloadVis = hasFile ? View.GONE : View.VISIBLE;
                    holder.downloadBtn.setVisibility(downloadVis);
                    // Size shown in the row: a "length" field decoded from the user data wins.
                    // Otherwise the original length is used, or the body length when that is zero,
                    // so an original length of 0 with a body length of 2048 shows 2048.
                    long originFileLength = 0;
                    if (!TextUtil.isEmpty(userData)) {
                        // custom type 300 carries a prefix before the encoded file info
                        if (item.getUserData().contains("customtype=300")) {
                            // Keeps the text after the first comma. With no comma, indexOf gives
                            // -1 and the whole string is kept.
                            userData = userData.substring(userData.indexOf(",") + 1, userData.length());
                        }
                        String originFileJson = new String(Base64.decode(userData));
                        JSONObject orgJson = new JSONObject(originFileJson);
                        if (orgJson.has("length")) {
                            originFileLength = orgJson.getLong("length");
                        } else {
                            originFileLength = fileBody.getOriginFileLength() == 0 ?
                                    fileBody.getLength()
                                    : fileBody.getOriginFileLength();
                        }
                    } else {
                        originFileLength = fileBody.getOriginFileLength() == 0 ?
                                fileBody.getLength() : fileBody.getOriginFileLength();
                    }
                    holder.mAvatar.setImageResource(FileUtils.getFileTypeRes(fileBody.getFileName()));
                    holder.name_tv.setText(IMPluginHelper.initNickName(mContext, fileBody.getFileName()));
                    // The detail line joins the message time, the sender's nickname and the
                    // formatted size, separated by three spaces.
                    holder.tip_tv.setText(RongXinTimeUtils.getChattingItemTime(mContext, item.getMsgTime(), true)
                            + "   " + IMPluginHelper.initNickName(mContext, item.getForm())
                            + "   " + FileUtils.formatFileLength(originFileLength));
                    holder.downloadBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener must have been set before any download button is
                            // clicked; the fragment sets it in initView.
                            mOnItemDownListener.onDownClick(position);
                        }
                    });
                } catch (Exception e) {
                    // Any failure while reading the body or the user data leaves the row with
                    // empty texts and a button that does nothing.
                    e.printStackTrace();
                    holder.name_tv.setText("");
                    holder.tip_tv.setText("");
                    holder.downloadBtn.setOnClickListener(null);
                }
            }
            // The recycled holder is first removed from whatever message id it showed before, so
            // progress for that old message no longer draws on this row.
            mMessageRow.values().remove(holder);
            mMessageRow.put(item.getMsgId(), holder);

            return convertView;
        }

        /**
         * Progress is shown as a fraction of the total, so 512 of 2048 gives 0.25. Messages with
         * no visible row are ignored.
         */
        public void notifyDataProgress(String msgId, int total, int progress) {
            ViewHolder holder = mMessageRow.get(msgId);
            if (holder != null) {
                holder.downing_cp.setProgress((float) progress/total);
            }
        }

        /**
         * Caches the row's child views, kept as the row's tag, so recycled rows skip the view
         * lookups.
         */
        class ViewHolder {
            ImageView mAvatar;
            TextView name_tv;
            TextView tip_tv;
            CircularProgressView downing_cp;
            RelativeLayout downloadBtn;
        }

        private onItemDownListener mOnItemDownListener;


        public void setOnItemDownClickListener(onItemDownListener l) {
            mOnItemDownListener = l;
        }


        public interface onItemDownListener{
            void onDownClick(int position);
        }

    }

    @Override
    public int getLayoutId() {
        // Layout inflated by the base tab fragment; it must contain the list view looked up in
        // initView.
        return R.layout.layout_file_history_fragment;
    }

    @Override
    public BasePresenter getPresenter() {
        // The fragment works without a presenter and calls the database and SDK helpers directly.
        return null;
    }

    @Override
    public void onTabFragmentClick() {

    }

    @Override
    public void onReleaseTabUI() {

    }
}
