package com.yuntongxun.plugin.im.ui.chatting.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.utils.ECPreferenceSettings;
import com.yuntongxun.plugin.common.common.utils.ECPreferences;
import com.yuntongxun.plugin.common.common.utils.FileUtils;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.MediaPlayTools;
import com.yuntongxun.plugin.common.ui.CCPFragment;
import com.yuntongxun.plugin.gallery.PhotoPicker;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXConversation;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXConversationTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;
import com.yuntongxun.plugin.im.manager.IMPluginManager;
import com.yuntongxun.plugin.im.presentercore.presenter.ChattingPresenter;
import com.yuntongxun.plugin.im.presentercore.view.IChattingView;
import com.yuntongxun.plugin.im.ui.ChattingContextMenuId;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.AppPanelControl;
import com.yuntongxun.plugin.im.ui.chatting.ChattingFooterMoreBtnBar;
import com.yuntongxun.plugin.im.ui.chatting.ChattingListAdapter;
import com.yuntongxun.plugin.im.ui.chatting.ChattingMoreBtnBarHelper;
import com.yuntongxun.plugin.im.ui.chatting.ChattingSearchAdapter;
import com.yuntongxun.plugin.im.ui.chatting.ChattingsRowUtils;
import com.yuntongxun.plugin.im.ui.chatting.helper.IMChattingHelper;
import com.yuntongxun.plugin.im.ui.chatting.model.BaseChattingRow;
import com.yuntongxun.plugin.im.ui.chatting.model.ViewHolderTag;
import com.yuntongxun.plugin.im.ui.chatting.view.CCPChattingFooter2;
import com.yuntongxun.plugin.im.ui.chatting.view.CCPChattingFooterBar;
import com.yuntongxun.plugin.im.ui.transmit.ForwardHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen of one conversation (the "recipients" argument: an account, or a group id).
 * Title with name and peer state, the message list (paged from the local store, newest at the
 * bottom), the footer (text, emoji, voice, app panel), the long-press menu, multi-select and the
 * in-chat search. Messages go out through ChattingPresenter; what arrives or changes in the store
 * is shown by ChattingListAdapter, which watches the store while the screen is resumed.
 */
public class ChattingFragment extends CCPFragment<IChattingView, ChattingPresenter>
        implements IChattingView, MessagePageAble, ChattingListAdapter.OnChattingMsgListener,
        View.OnCreateContextMenuListener {

    private static final String TAG = "RongXin.ChattingFragment";

    /** Messages loaded per page when the list is scrolled to its top. */
    private static final int PAGE_SIZE = 18;
    /** Voice notes shorter than this are refused. */
    public static final int MIN_VOICE_DURATION = 1000;

    public static final int REQUEST_CODE_IMAGE = 0x11;
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x12;
    public static final int REQUEST_CODE_FILE = 0x13;
    public static final int REQUEST_CODE_LOCATION = 0x14;
    public static final int REQUEST_CODE_RICH_TEXT = 0x15;
    public static final int REQUEST_CODE_AT_SOMEONE = 0x16;
    public static final int REQUEST_CODE_SETTING = 0x17;

    /** Result code SendRichPhotoActivity answers with. */
    private static final int RESULT_RICH_TEXT = 9;

    /** Extra of the chat settings screens: the history was cleared, reload. */
    public static final String EXTRA_RELOAD = "com.yuntongxun.rongxin_reload";

    public static final String ACTION_CHAT_STATE = "com.yuntongxun.rongxin_chat_state";

    /** Set while a long press on an avatar inserts an @mention. */
    public boolean mAtSomeone;
    /** Set while text is being dragged in the input. */
    public boolean mIsDraging;

    public CCPChattingFooter2 mChattingFooter;
    public ChattingSearchAdapter mSearchAdapter;
    public ListView mSearchListView;

    private String mRecipients;
    private String mUsername;
    private boolean isFileTransfer;
    private boolean mBurnMode;
    private boolean mEnterSearchMode;
    private long mSearchThread = -1;

    private View mRootView;
    private ListView mListView;
    private TextView mTitleView;
    private TextView mSubTitleView;
    private View mNewMsgMask;
    private EditText mSearchEdit;
    private ChattingFooterMoreBtnBar mMoreBtnBar;
    private ChattingListAdapter mChattingAdapter;
    private ChattingMoreBtnBarHelper mMoreBtnBarHelper;
    private OnChattingAttachListener mAttachListener;

    private MediaRecorder mRecorder;
    private File mVoiceFile;
    private long mRecordStart;
    private String mCameraPath;
    private String mUserStateText;

    @Override
    public ChattingPresenter getPresenter() {
        return new ChattingPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ytx_chatting_fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnChattingAttachListener) {
            mAttachListener = (OnChattingAttachListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            mRecipients = args.getString("recipients");
            mUsername = args.getString("contact_user");
            isFileTransfer = args.getBoolean("is_file_transfer", false);
        }
        mRootView = inflater.inflate(getLayoutId(), container, false);
        initView(mRootView);
        return mRootView;
    }

    private void initView(View root) {
        mTitleView = (TextView) root.findViewById(R.id.ytx_chatting_title);
        mSubTitleView = (TextView) root.findViewById(R.id.ytx_chatting_sub_title);
        root.findViewById(R.id.ytx_chatting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveChatting();
            }
        });
        root.findViewById(R.id.ytx_chatting_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChattingSetting();
            }
        });
        mListView = (ListView) root.findViewById(R.id.ytx_chatting_list);
        mSearchListView = (ListView) root.findViewById(R.id.ytx_chatting_search_list);
        mSearchEdit = (EditText) root.findViewById(R.id.ytx_chatting_search_et);
        mNewMsgMask = root.findViewById(R.id.ytx_chatting_new_msg);
        mNewMsgMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNewMsgMask.setVisibility(View.GONE);
                scrollToBottom();
            }
        });
        mMoreBtnBar = (ChattingFooterMoreBtnBar) root.findViewById(R.id.ytx_chatting_more_bar);
        mChattingFooter = (CCPChattingFooter2) root.findViewById(R.id.ytx_chatting_footer);

        initTitle();

        mChattingAdapter = new ChattingListAdapter(this, mRecipients, -1, this, this);
        mChattingAdapter.setShowGroupMemberDisplayName(isPeerChat());
        mChattingAdapter.setUsername(mRecipients);
        mListView.setAdapter(mChattingAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0) {
                    loadMoreMessages();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    mNewMsgMask.setVisibility(View.GONE);
                }
            }
        });
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                hideBottom();
                return false;
            }
        });

        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RXMessage msg = (RXMessage) mSearchAdapter.getItem(position);
                if (msg == null) {
                    return;
                }
                if (mChattingAdapter.isChoiceModel()) {
                    mMoreBtnBarHelper.performSearchModeClick(msg);
                    return;
                }
                exitSearch();
                locateMessage(msg.getId());
            }
        });
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                doSearchTextChange(s.toString());
            }
        });

        mMoreBtnBarHelper = new ChattingMoreBtnBarHelper(this, mMoreBtnBar, mChattingAdapter, mChattingFooter);
        mMoreBtnBarHelper.setPresenter(mPresenter);

        initFooter();
    }

    private void initTitle() {
        String name = mUsername;
        if (isPeerChat()) {
            ECGroup group = DBECGroupTools.getInstance().getECGroup(mRecipients);
            if (group != null && !TextUtils.isEmpty(group.getName())) {
                name = group.getName();
            }
        } else if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(mRecipients)) {
            name = IMPluginHelper.initNickName(getActivity(), mRecipients);
        }
        if (TextUtils.isEmpty(name)) {
            name = mRecipients;
        }
        mTitleView.setText(name);
        mSubTitleView.setVisibility(View.GONE);
    }

    private void initFooter() {
        mChattingFooter.setActivity(getActivity());
        if (mAttachListener != null) {
            List<AppPanelControl.Item> items = mAttachListener.onGetPanelValue(false);
            if (items != null) {
                mChattingFooter.addItems(items);
            }
        }
        mChattingFooter.setOnChattingFooterLinstener(new CCPChattingFooterBar.OnChattingFooterListener() {
            @Override
            public void OnInEditMode() {
            }

            @Override
            public void OnUpdateTextOutBoxRequest(CharSequence message) {
            }

            @Override
            public void OnSendTextMessageRequest(CharSequence message) {
                sendTextMessage(message);
            }

            @Override
            public void OnSendCustomEmojiRequest(int emojiId, String emojiPrefix) {
            }

            @Override
            public void OnEmojiDelRequest() {
            }

            @Override
            public void release() {
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onChattingVoiceClick(boolean showKeyBord) {
            }

            @Override
            public void onChattingAttachClick(boolean showKeyBord) {
            }
        });
        mChattingFooter.setOnChattingPanelClickListener(new CCPChattingFooter2.OnChattingPanelClickListener() {
            @Override
            public void OnTakingPictureRequest() {
                takePicture();
            }

            @Override
            public void OnSelectImageReuqest() {
                PhotoPicker.builder().showCamera(false).start(getActivity(), ChattingFragment.this, REQUEST_CODE_IMAGE);
            }

            @Override
            public void OnSelectFileRequest() {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, REQUEST_CODE_FILE);
            }

            @Override
            public void OnSelectPhotoRequest() {
                takePicture();
            }

            @Override
            public void OnSendRichText() {
                Intent intent = new Intent();
                intent.setClassName(getActivity(), "com.yuntongxun.plugin.im.ui.chatting.SendRichPhotoActivity");
                startActivityForResult(intent, REQUEST_CODE_RICH_TEXT);
            }

            @Override
            public void OnChangeBurnMode() {
                setBurnMode(!mBurnMode);
            }

            @Override
            public void OnSelectLocationRequest() {
                Intent intent = new Intent();
                intent.setClassName(getActivity(), "com.yuntongxun.plugin.location.ui.RongXinProxyUI");
                startActivityForResult(intent, REQUEST_CODE_LOCATION);
            }

            @Override
            public boolean onPanleItemClick(int page, int position, String key) {
                return mAttachListener != null && mAttachListener.onPanelItemClick(page, position, key);
            }
        });
        mChattingFooter.setRecordVoiceListener(new CCPChattingFooterBar.OnRecordVoiceListener() {
            @Override
            public void onPrepareRecordVoice() {
                MediaPlayTools.getInstance().stop();
            }

            @Override
            public void onRecordVoiceInitRequest() {
                mChattingFooter.changeVoiceRecordMode(1);
                mChattingFooter.changeVoiceRecordMode(2);
            }

            @Override
            public void onRecordVoiceStartRequest() {
                startRecordVoice();
            }

            @Override
            public void onVoiceRecordStopRequest() {
                stopRecordVoice(false);
            }

            @Override
            public void onVoiceRecordCancelRequest() {
                stopRecordVoice(true);
            }
        });
        mChattingFooter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing an "@" in a group chat opens the member picker.
                if (isPeerChat() && count == 1 && s.length() > start && s.charAt(start) == '@' && !mAtSomeone) {
                    Intent intent = new Intent();
                    intent.setClassName(getActivity(), "com.yuntongxun.plugin.im.ui.contact.AtSomeoneUI");
                    intent.putExtra("extra_group_id", mRecipients);
                    intent.putExtra("extra_purpose_type", 0);
                    startActivityForResult(intent, REQUEST_CODE_AT_SOMEONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mPresenter != null && !isPeerChat() && s.length() > 0) {
                    mPresenter.handleSendUserStateMessage(String.valueOf(ChattingPresenter.ImUserState.WRITE.ordinal()), mRecipients);
                }
            }
        });
        // The draft of this conversation comes back into the input.
        RXConversation conversation = getConversation();
        if (conversation != null && !TextUtils.isEmpty(conversation.getDraft())) {
            mChattingFooter.setEditText(conversation.getDraft());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerReceiver(new String[]{ACTION_CHAT_STATE});
        if (mPresenter != null) {
            mPresenter.initUserState(mRecipients, isPeerChat(), false);
        }
    }

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        if (ACTION_CHAT_STATE.equals(intent.getAction())
                && TextUtils.equals(intent.getStringExtra("chat_state_from"), mRecipients)) {
            String state = intent.getStringExtra("chat_state");
            if (String.valueOf(ChattingPresenter.ImUserState.WRITE.ordinal()).equals(state)) {
                showSubTitle(getString(R.string.ytx_chatting_typing));
            } else if (String.valueOf(ChattingPresenter.ImUserState.RECORD_VOICE.ordinal()).equals(state)) {
                showSubTitle(getString(R.string.ytx_chatting_recording));
            } else {
                showSubTitle(mUserStateText);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IMChattingHelper.getInstance().setOnSendMessageListener(new IMChattingHelper.OnSendMessageListener() {
            @Override
            public void onProgress(String msgId, int totalByte, int progressByte) {
                mChattingAdapter.notifyDataProgress(msgId, totalByte, progressByte);
            }

            @Override
            public void onUpdateSpeed(String msgId, long speed) {
                mChattingAdapter.notifyDataSpeed(msgId, speed);
            }
        });
        mChattingAdapter.onResume();
        mListView.setSelection(mChattingAdapter.getCount() - 1);
        setChattingContact(mRecipients);
    }

    @Override
    public void onPause() {
        super.onPause();
        IMChattingHelper.getInstance().setOnSendMessageListener(null);
        mChattingAdapter.onPause();
        mChattingFooter.onPause();
        saveDraft();
        setChattingContact("");
    }

    @Override
    public void onDestroy() {
        stopRecordVoice(true);
        if (mChattingAdapter != null) {
            mChattingAdapter.onDestroy();
        }
        if (mSearchAdapter != null) {
            mSearchAdapter.closeCursor();
        }
        if (mChattingFooter != null) {
            mChattingFooter.onDestroy();
        }
        super.onDestroy();
    }

    /** Notifications are not shown for the conversation that is open. */
    private void setChattingContact(String contact) {
        ECPreferences.getSharedPreferences().edit()
                .putString(ECPreferenceSettings.SETTING_CHATTING_CONTACTID.getId(), contact).apply();
    }

    /** The text left in the input is kept as the conversation's draft; an empty input drops it. */
    private void saveDraft() {
        if (mChattingFooter == null || TextUtils.isEmpty(mRecipients)) {
            return;
        }
        RXConversation conversation = getConversation();
        if (conversation != null) {
            String text = mChattingFooter.getEditText();
            conversation.setDraft(TextUtils.isEmpty(text) ? null : text);
            DBRXConversationTools.getInstance().update(conversation);
        }
    }

    private RXConversation getConversation() {
        if (TextUtils.isEmpty(mRecipients)) {
            return null;
        }
        return DBRXConversationTools.getInstance().queryConversionBySessionId(isFileTransfer ? "~ytxfa" : mRecipients);
    }

    // ---------------------------------------------------------------- sending

    private void sendTextMessage(CharSequence text) {
        if (mPresenter == null || text == null || TextUtils.isEmpty(text.toString().trim())) {
            return;
        }
        String[] atMembers = mChattingFooter.getAtSomeBodyArray();
        mPresenter.handleSendTextMessage(text, mRecipients, mBurnMode, isFileTransfer, atMembers);
        mChattingFooter.clearSomeBody();
        scrollToBottom();
    }

    private void takePicture() {
        File file = PhotoPicker.createFile(getActivity());
        mCameraPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
    }

    /** Sends a picture file; caption non-empty makes it a rich-text message. */
    public void sendImage(String path, String caption) {
        if (mPresenter != null && !TextUtils.isEmpty(path)) {
            mPresenter.handleSendImageMessage(mRecipients, path, caption, mBurnMode, isFileTransfer, false);
        }
    }

    /** Sends a file picked or confirmed by the file preview: pictures and videos as such. */
    public void handleSelectedFileIntent(String filePath) {
        if (mPresenter == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        if (FileUtils.isPic(filePath)) {
            sendImage(filePath, null);
        } else if (FileUtils.isVideo(filePath)) {
            mPresenter.handleSendVideoAttachMessage(mRecipients, file.length(), filePath, isFileTransfer);
        } else {
            mPresenter.handleSendFileMessage(mRecipients, file.length(), filePath, isFileTransfer, null);
        }
    }

    private void setBurnMode(boolean burn) {
        // Burn after reading is for one-to-one chats only.
        if (isPeerChat() || isFileTransfer) {
            burn = false;
        }
        mBurnMode = burn;
        mChattingFooter.switc2BurnhMode(burn);
    }

    public boolean isBurnMode() {
        return mBurnMode;
    }

    private void startRecordVoice() {
        stopRecordVoice(true);
        try {
            File dir = new File(getActivity().getExternalCacheDir() != null
                    ? getActivity().getExternalCacheDir() : getActivity().getCacheDir(), "voice");
            dir.mkdirs();
            mVoiceFile = new File(dir, "voice_" + System.currentTimeMillis() + ".amr");
            mVoiceFile.createNewFile();
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mVoiceFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
            mRecordStart = SystemClock.elapsedRealtime();
            if (mPresenter != null) {
                mPresenter.handleSendUserStateMessage(String.valueOf(ChattingPresenter.ImUserState.RECORD_VOICE.ordinal()), mRecipients);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "start record voice failed " + e);
            releaseRecorder();
            mChattingFooter.changeVoiceRecordMode(5);
        }
    }

    /**
     * Ends the recording. Cancelled, or shorter than MIN_VOICE_DURATION, the file is thrown away
     * (too short is told to the user); otherwise it is sent as a voice message.
     */
    private void stopRecordVoice(boolean cancel) {
        if (mRecorder == null) {
            return;
        }
        long duration = SystemClock.elapsedRealtime() - mRecordStart;
        releaseRecorder();
        File file = mVoiceFile;
        mVoiceFile = null;
        if (mPresenter != null) {
            mPresenter.handleSendUserStateMessage(String.valueOf(ChattingPresenter.ImUserState.NONE.ordinal()), mRecipients);
        }
        if (cancel) {
            file.delete();
            if (mChattingFooter != null) {
                mChattingFooter.changeVoiceRecordMode(5);
            }
            return;
        }
        if (duration < MIN_VOICE_DURATION) {
            file.delete();
            mChattingFooter.changeVoiceRecordMode(4);
            return;
        }
        mChattingFooter.changeVoiceRecordMode(5);
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.VOICE);
        msg.setTo(mRecipients);
        msg.setSessionId(mRecipients);
        ECVoiceMessageBody body = new ECVoiceMessageBody(file, (int) Math.max(1, duration / 1000));
        msg.setBody(body);
        mPresenter.sendFileMsg(msg, mRecipients, mBurnMode, isFileTransfer, false);
        scrollToBottom();
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (Exception e) {
                LogUtil.e(TAG, "stop recorder " + e);
            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_RICH_TEXT && resultCode == RESULT_RICH_TEXT && data != null) {
            sendImage(data.getStringExtra("path"), data.getStringExtra("content"));
            return;
        }
        if (requestCode == REQUEST_CODE_SETTING && data != null && data.getBooleanExtra(EXTRA_RELOAD, false)) {
            mChattingAdapter.notifyChange();
            return;
        }
        if (resultCode != Activity.RESULT_OK && resultCode != com.yuntongxun.plugin.gallery.PickerActivity.RESULT_PICKED) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_IMAGE:
            case PhotoPicker.REQUEST_CODE:
                if (data == null) {
                    return;
                }
                for (String path : getPickedPaths(data)) {
                    sendImage(path, null);
                }
                break;
            case REQUEST_CODE_TAKE_PICTURE:
                sendImage(mCameraPath, null);
                break;
            case REQUEST_CODE_FILE:
                String picked = data == null ? null : copyPickedFile(data.getData());
                if (picked != null && mPresenter != null) {
                    mPresenter.handleSendFileAttachMessage(this, data.putExtra("choosed_file_path", picked));
                }
                break;
            case REQUEST_CODE_LOCATION:
                if (data != null && mPresenter != null) {
                    mPresenter.handleSendLocationMessage(mRecipients,
                            data.getStringExtra("com.yuntongxun.rongxin.location_addr"),
                            data.getFloatExtra("com.yuntongxun.rongxin.location_lat", 0),
                            data.getFloatExtra("com.yuntongxun.rongxin.location_lng", 0),
                            data.getStringExtra("com.yuntongxun.rongxin.location_shot_map"));
                }
                break;
            case REQUEST_CODE_AT_SOMEONE:
                if (data != null) {
                    String account = data.getStringExtra("select_conv_user");
                    if (!TextUtils.isEmpty(account)) {
                        mAtSomeone = true;
                        String text = mChattingFooter.getLastText();
                        if (text.endsWith("@")) {
                            text = text.substring(0, text.length() - 1);
                        }
                        String name = IMPluginHelper.initNickName(getActivity(), account);
                        mChattingFooter.setLastText(text + "@" + name + "\u2005");
                        mChattingFooter.putSomebody(account);
                        mAtSomeone = false;
                    }
                }
                break;
            default:
                break;
        }
    }

    /** The system picker's document as a file: a file Uri's path, else a copy in the cache under its name. */
    private String copyPickedFile(Uri uri) {
        if (uri == null || getActivity() == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = uri.getLastPathSegment();
        android.database.Cursor cursor = getActivity().getContentResolver().query(uri,
                new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        File file = new File(getActivity().getCacheDir(), new File(String.valueOf(name)).getName());
        try (java.io.InputStream in = getActivity().getContentResolver().openInputStream(uri);
             java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "picked file unreadable: " + e);
            return null;
        }
        return file.getAbsolutePath();
    }

    private List<String> getPickedPaths(Intent data) {
        List<String> paths = new ArrayList<>();
        int type = data.getIntExtra(PhotoPicker.MEDIA_TYPE, -1);
        if (type == PhotoPicker.MEDIA_PICTURE) {
            Uri uri = data.getParcelableExtra(PhotoPicker.OUT_PUT);
            if (uri != null) {
                paths.add(uri.getPath());
            }
        } else {
            ArrayList<Uri> uris = data.getParcelableArrayListExtra(PhotoPicker.OUT_PUT_IMAGES);
            if (uris != null) {
                for (Uri uri : uris) {
                    paths.add(uri.getPath());
                }
            }
        }
        return paths;
    }

    // ---------------------------------------------------------------- list

    private void loadMoreMessages() {
        if (mChattingAdapter.isTop()) {
            return;
        }
        int added = mChattingAdapter.initSize(PAGE_SIZE);
        mChattingAdapter.notifyChange();
        mListView.setSelection(added);
    }

    /** Shows the message with this local id (from search or history). */
    public void locateMessage(long msgId) {
        int selection = mChattingAdapter.getMessageCount(msgId, true);
        mChattingAdapter.notifyChange();
        mListView.setSelection(selection);
    }

    private void scrollToBottom() {
        if (mListView != null) {
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(mChattingAdapter.getCount() - 1);
                }
            });
        }
    }

    @Override
    public void onMsgChange(int count) {
        if (!mChattingAdapter.isReceviceMessage()) {
            scrollToBottom();
        }
    }

    @Override
    public void onMsgInit(int count) {
        scrollToBottom();
    }

    /** A new message came in while the list is scrolled up: show the "new messages" tip. */
    public void showMsgLayoutMask() {
        if (mListView.getLastVisiblePosition() < mChattingAdapter.getCount() - 2) {
            mNewMsgMask.setVisibility(View.VISIBLE);
        } else {
            scrollToBottom();
        }
    }

    // ---------------------------------------------------------------- long-press menu

    public void openContextMenu(View v) {
        getActivity().openContextMenu(v);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        ViewHolderTag tag = (ViewHolderTag) v.getTag();
        if (tag == null || tag.detail == null) {
            return;
        }
        RXMessage msg = tag.detail;
        BaseChattingRow row = getRow(msg);
        if (row != null) {
            row.onCreateRowContextMenu(menu, v, msg);
        }
        if (msg.getDirection() == ECMessage.Direction.SEND && msg.getMsgStatus() == ECMessage.MessageStatus.FAILED) {
            menu.add(tag.position, ChattingContextMenuId.MENU_ID_RESEND, menu.size(), R.string.ytx_resend);
        }
        menu.add(tag.position, ChattingContextMenuId.MENU_ID_COLLECT, menu.size(), R.string.app_favorite);
        menu.add(tag.position, ChattingContextMenuId.MENU_ID_DELETE, menu.size(), R.string.app_delete);
        menu.add(tag.position, ChattingContextMenuId.MENU_ID_MORE, menu.size(), R.string.ytx_more);
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return onContextItemSelected(item);
                }
            });
        }
    }

    private BaseChattingRow getRow(RXMessage msg) {
        int type = ChattingsRowUtils.getChattingMessageType(msg.getType(), msg);
        return mChattingAdapter.getBaseChattingRow(type, msg.getDirection() == ECMessage.Direction.SEND);
    }

    /** The menu item's group id is the list position of the message. */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final RXMessage msg = mChattingAdapter.getItem(item.getGroupId());
        if (msg == null) {
            return false;
        }
        switch (item.getItemId()) {
            case ChattingContextMenuId.MENU_ID_COPY:
                if (msg.getBody() instanceof ECTextMessageBody) {
                    ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText("message", ((ECTextMessageBody) msg.getBody()).getMessage()));
                }
                return true;
            case ChattingContextMenuId.MENU_ID_TRANSMIT:
                ForwardHelper.getInstance().startForwardSingleMessage(getActivity(), msg);
                return true;
            case ChattingContextMenuId.MENU_ID_RESEND:
                doResendMsgRetryTips(msg, item.getGroupId());
                return true;
            case ChattingContextMenuId.MENU_ID_COLLECT:
                IMPluginManager.getManager().favoriteECMessage(getActivity(), msg.toMessage());
                return true;
            case ChattingContextMenuId.MENU_ID_REVOKE:
                IMChattingHelper.getInstance().revokeMessage(msg, new ECChatManager.OnRevokeMessageListener() {
                    @Override
                    public void onRevokeMessage(ECError error, ECMessage message) {
                        if (error.errorCode == 200) {
                            // my own copy becomes the revoke notice, as a received revoke does
                            IMChattingHelper.insertRevokeNoticeMsg(msg);
                            DBECMessageTools.getInstance().updateRevoke(msg);
                            if (getActivity() != null) {
                                mChattingAdapter.notifyChange();
                            }
                        } else if (getActivity() != null) {
                            android.widget.Toast.makeText(getActivity(), R.string.ytx_revoke_failed, android.widget.Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                return true;
            case ChattingContextMenuId.MENU_ID_DELETE:
                DBECMessageTools.getInstance().delete(msg);
                return true;
            case ChattingContextMenuId.MENU_ID_MORE:
                mMoreBtnBarHelper.startMoreModel(msg);
                return true;
            default:
                return false;
        }
    }

    /** Asks whether to send a failed message again. */
    public void doResendMsgRetryTips(final RXMessage msg, int position) {
        if (getActivity() == null || msg == null) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.ytx_resend_tips)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.ytx_resend, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resendMessage(msg);
                    }
                })
                .show();
    }

    public void resendMessage(RXMessage msg) {
        if (msg.getType() == ECMessage.Type.TXT || mPresenter == null) {
            IMChattingHelper.getInstance().reSendECMessage(msg);
        } else {
            mPresenter.sendFileMsg(msg.toMessage(), mRecipients, false, isFileTransfer, true);
        }
    }

    // ---------------------------------------------------------------- multi-select and search

    public void switchFooter(boolean normal) {
        mChattingFooter.setVisibility(normal ? View.VISIBLE : View.GONE);
        if (!normal) {
            hideBottom();
        }
    }

    public void triggerActionMenu() {
        getActivity().invalidateOptionsMenu();
    }

    public void enterSearch() {
        mEnterSearchMode = true;
        mSearchEdit.setVisibility(View.VISIBLE);
    }

    public void exitSearch() {
        mEnterSearchMode = false;
        mSearchListView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    public void exitSearchMode() {
        exitSearch();
        mSearchEdit.setText("");
        mSearchEdit.setVisibility(View.GONE);
    }

    public boolean isEnterSearchMode() {
        return mEnterSearchMode;
    }

    /** Opens the search box over the list. */
    public void startSearch() {
        enterSearch();
        mSearchEdit.requestFocus();
    }

    public void doSearchTextChange(String text) {
        // The conversation may have been made after the screen opened, so the search follows it.
        long thread = mChattingAdapter.getThread();
        if (mSearchAdapter == null || mSearchThread != thread) {
            if (mSearchAdapter != null) {
                mSearchAdapter.closeCursor();
            }
            mSearchThread = thread;
            mSearchAdapter = new ChattingSearchAdapter(getActivity(), thread);
            mSearchListView.setAdapter(mSearchAdapter);
        }
        if (TextUtils.isEmpty(text)) {
            mSearchAdapter.query("");
            dealWithSearch(-1);
            return;
        }
        enterSearch();
        mSearchAdapter.query(text);
        dealWithSearch(mSearchAdapter.getCount());
    }

    /** count &lt; 0: no search running, the chat list shows; else the results list shows. */
    public void dealWithSearch(int count) {
        boolean searching = count >= 0;
        mSearchListView.setVisibility(searching ? View.VISIBLE : View.GONE);
        mListView.setVisibility(searching ? View.GONE : View.VISIBLE);
    }

    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && mRootView != null) {
            imm.hideSoftInputFromWindow(mRootView.getWindowToken(), 0);
        }
    }

    /** Folds the emoji or app panel away. */
    public void hideBottom() {
        if (mChattingFooter != null) {
            mChattingFooter.hideBottomPanel();
        }
    }

    @Override
    public void moreActionComplete() {
        if (mMoreBtnBarHelper != null && mMoreBtnBarHelper.isChattingMoreMode()) {
            mMoreBtnBarHelper.exitChattingMoreMode();
        }
    }

    // ---------------------------------------------------------------- title, leave, settings

    @Override
    public void onSyncUserState(String state) {
        mUserStateText = state;
        showSubTitle(state);
    }

    private void showSubTitle(String text) {
        if (mSubTitleView == null) {
            return;
        }
        mSubTitleView.setText(text);
        mSubTitleView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public CharSequence getSubTitle() {
        return mSubTitleView == null ? null : mSubTitleView.getText();
    }

    public CharSequence getTitle() {
        return mTitleView == null ? null : mTitleView.getText();
    }

    private void openChattingSetting() {
        Intent intent = new Intent();
        if (isPeerChat()) {
            intent.setClassName(getActivity(), "com.yuntongxun.plugin.im.ui.group.GroupInfoActivity");
            intent.putExtra("group_id", mRecipients);
        } else {
            intent.setClassName(getActivity(), "com.yuntongxun.plugin.im.ui.contact.SinglePersonInfo");
            intent.putExtra("recipients", mRecipients);
        }
        startActivityForResult(intent, REQUEST_CODE_SETTING);
    }

    /** Leaves the chat (the draft is kept by onPause) and goes back to the host. */
    private void leaveChatting() {
        hideSoftKeyboard();
        IMPluginManager.getManager().exitChattingActivity();
        getActivity().finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mMoreBtnBarHelper != null && mMoreBtnBarHelper.isChattingMoreMode()) {
                mMoreBtnBarHelper.exitChattingMoreMode();
                return true;
            }
            if (mEnterSearchMode) {
                exitSearchMode();
                return true;
            }
            if (mChattingFooter != null && mChattingFooter.isPanelVisible()) {
                hideBottom();
                return true;
            }
            leaveChatting();
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- accessors for rows and helpers

    public String getRecipients() {
        return mRecipients;
    }

    public String getUsername() {
        return mRecipients;
    }

    public boolean isFileTransfer() {
        return isFileTransfer;
    }

    public CCPChattingFooter2 getChattingFooter() {
        return mChattingFooter;
    }

    public ChattingListAdapter getChattingAdapter() {
        return mChattingAdapter;
    }

    @Override
    public ListView getListView() {
        return mListView;
    }

    @Override
    public boolean isPeerChat() {
        return BackwardSupportUtil.isPeerChat(mRecipients);
    }

    @Override
    public BaseAdapter getBaseAdapter() {
        return mChattingAdapter;
    }

    @Override
    public Activity getCurrentActivity() {
        return getActivity();
    }

    @Override
    public View.OnClickListener getOnClickListener() {
        return mChattingAdapter.getOnClickListener();
    }

    @Override
    public View.OnLongClickListener getOnLongClickListener() {
        return mChattingAdapter.getOnLongClickListener();
    }

    @Override
    public boolean isSelectMode() {
        return mChattingAdapter.isChoiceModel();
    }

    @Override
    public Context getCurrentContext() {
        return getActivity();
    }

    /** What the host activity supplies: the app-panel items and the handling of their taps. */
    public interface OnChattingAttachListener {
        List<AppPanelControl.Item> onGetPanelValue(boolean robot);

        boolean onPanelItemClick(int sectionId, int itemId, String text);
    }
}
