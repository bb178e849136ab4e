/*
 * Displays the contents of a merged multi-message passed in the intent. onCreate reads the
 * RXMessage, sets up a vertical list over multiMsgItems and asks the presenter to download the
 * merged content. The presenter answers through the IMultiMsgView callbacks, which refill the list
 * or open a downloaded video or file. Item views call the IMultiItemMsgView methods with a list
 * position. Those methods either open the item directly or show a progress dialog and hand off to
 * the presenter, whose completion or failure callback closes the dialog. Voice items share the
 * MediaPlayTools player, and onDestroy stops playback and removes any file that is still
 * downloading.
 */
package com.yuntongxun.plugin.im.ui.multi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.yuntongxun.plugin.common.common.utils.ECPreferenceSettings;
import com.yuntongxun.plugin.common.common.utils.ECPreferences;
import com.yuntongxun.plugin.common.common.utils.MediaPlayTools;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.common.ui.SuperPresenterActivity;
import com.yuntongxun.plugin.common.view.webview.WebOpenHelper;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;
import com.yuntongxun.plugin.im.presentercore.presenter.MultiMsgPresenter;
import com.yuntongxun.plugin.im.presentercore.view.IMultiMsgView;
import com.yuntongxun.plugin.im.ui.chatting.view.CCPAnimImageView;
import com.yuntongxun.plugin.im.ui.file.FileHelper;
import com.yuntongxun.plugin.im.ui.multi.adapter.IMultiItemMsgView;
import com.yuntongxun.plugin.im.ui.multi.adapter.MultiMessageAdapter;
import com.yuntongxun.plugin.im.ui.sight.SightPlayActivity;

import java.util.ArrayList;
import java.util.List;

public class MultiMessageInfoActivity extends SuperPresenterActivity<IMultiMsgView, MultiMsgPresenter> implements IMultiMsgView, IMultiItemMsgView {
    private RXMessage message;
    private RecyclerView mRecyclerView;
    private MultiMessageAdapter mAdapter;
    /**
     * The adapter holds this same list object, so it is only changed in place and never
     * reassigned.
     */
    private List<MultiMsgItem> multiMsgItems = new ArrayList<>();
    private MediaPlayTools instance;
    /**
     * Views of the voice item started last, kept so a later tap can reset them.
     */
    private CCPAnimImageView playingAnimView;
    private ImageView playingImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        message = getIntent().getParcelableExtra("MULTI_MESSAGE");
        // Without the message nothing can be shown, so the activity finishes before any view setup
        // or download starts.
        if (message == null) {
            finish();
            return;
        }
        initView();
        // Runs after initView because the load result is written into the list that mAdapter
        // shows.
        mPresenter.downLoadMultiMessageFile(this, message);
    }

    private void initView() {
        setActionBarTitle(getString(R.string.ytx_multi_message));
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new MultiMessageAdapter(this, multiMsgItems, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public MultiMsgPresenter getPresenter() {
        return new MultiMsgPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_multi_message_info;
    }

    @Override
    public void onDataLoadComplete(List<MultiMsgItem> itemsList) {
        // Clearing and refilling keeps the list object the adapter holds, then a full rebind shows
        // the new items.
        this.multiMsgItems.clear();
        this.multiMsgItems.addAll(itemsList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDataLoadFailed() {
    }

    @Override
    public void onVideoDownLoadComplete(String fileName, String localPath) {
        // Closes the dialog shown by onOpenVideo before starting playback.
        dismissDialog();
        Intent intent = new Intent(this, SightPlayActivity.class);
        intent.putExtra("localUrl", localPath);
        intent.putExtra("remoteUrl", fileName);
        startActivity(intent);
    }

    @Override
    public void onFileDownLoadComplete(String fileName, String localPath, String filemd5) {
        dismissDialog();
        FileHelper.getInstance().doViewFilePreviewIntent(this, fileName, localPath, filemd5);
    }

    @Override
    public void onFileDownLoadFailed() {
        // The dialog opened by onOpenVideo or onOpenFile is closed here on failure.
        ToastUtil.showMessage(R.string.ytx_tip_load_favorite_file_failed);
        dismissDialog();
    }

    /**
     * 点击进入名片
     */
    @Override
    public void onOpenPersonalCard(String userName) {
        IMPluginHelper.initAvatarClickListener(this, userName);
    }

    @Override
    public void onOpenOACard(String officialId) {
        Intent officialAccountInfo = new Intent();
        // The target is named only by a string. If that class is not in the app, startActivity
        // throws ActivityNotFoundException.
        officialAccountInfo.setClassName(this, "com.yuntongxun.plugin.officialaccount.ui.OfficialAccountInfoActivity");
        officialAccountInfo.putExtra("official_id", officialId);
        startActivity(officialAccountInfo);
    }

    /**
     * 点击查看图片
     */
    @Override
    public void onOpenImage(View imageView, int position) {
        mPresenter.startViewImage(this, imageView, multiMsgItems, position);
    }

    @Override
    public void onOpenUrl(String url) {
        WebOpenHelper.startOpenUrl(this, url);
    }

    @Override
    public void onOpenVideo(int position) {
        // Positions at or past the end of the list are ignored.
        if (position >= multiMsgItems.size()) {
            return;
        }
        MultiMsgItem item = multiMsgItems.get(position);
        // The dialog stays up until onVideoDownLoadComplete or onFileDownLoadFailed closes it.
        showPostingDialog(getString(R.string.ytx_load_video_file));
        mPresenter.startOpenVideo(this, item);
    }

    @Override
    public void onOpenFile(int position) {
        if (position >= multiMsgItems.size()) {
            return;
        }
        MultiMsgItem item = multiMsgItems.get(position);
        showPostingDialog(getString(R.string.ytx_load_file));
        mPresenter.startOpenFile(item);
    }

    @Override
    public void onOpenVoice(final CCPAnimImageView animImageView, final ImageView imageView, int position) {
        if (position >= multiMsgItems.size()) {
            return;
        }
        MultiMsgItem item = multiMsgItems.get(position);
        animImageView.setVoiceFrom(true);
        instance = MediaPlayTools.getInstance();
        // The listener is replaced on every tap, so when playback ends on its own, only the most
        // recently tapped item's views are reset.
        instance.setOnVoicePlayCompletionListener(new MediaPlayTools.OnVoicePlayCompletionListener() {
            @Override
            public void OnVoicePlayCompletion() {
                imageView.setVisibility(View.VISIBLE);
                animImageView.setVisibility(View.GONE);
                animImageView.stopVoiceAnimation();
            }
        });
        // A tap while anything is playing only stops playback. Example: voice A is playing and B
        // is tapped, so A's views are reset, B stays idle, and a second tap on B starts it.
        if (instance.isPlaying()) {
            instance.stop();
            // playingImageView is always set together with playingAnimView, so checking one covers
            // both.
            if (playingAnimView != null) {
                playingImageView.setVisibility(View.VISIBLE);
                playingAnimView.setVisibility(View.GONE);
                playingAnimView.stopVoiceAnimation();
            }
            imageView.setVisibility(View.VISIBLE);
            animImageView.setVisibility(View.GONE);
            animImageView.stopVoiceAnimation();
        } else {
            // Plays the item's merged local file, routed by the headset setting from isEarpiece.
            instance.play(item.getMerge_local_url(), isEarpiece(), 0);
            imageView.setVisibility(View.GONE);
            animImageView.setVisibility(View.VISIBLE);
            animImageView.startVoiceAnimation();
            // Remembers these views so the next stop can reset them even if another row is tapped.
            playingAnimView = animImageView;
            playingImageView = imageView;
        }
    }

    @Override
    public void onOpenLocation(int position) {
        if (position >= multiMsgItems.size()) {
            return;
        }
        MultiMsgItem item = multiMsgItems.get(position);
        MultiMsgPresenter.startOpenLocation(this, item);
    }

    /**
     * Reads the SETTINGS_USE_HEAD_SET preference and falls back to that setting's own default
     * value when it is missing.
     */
    private boolean isEarpiece() {
        SharedPreferences sp = ECPreferences.getSharedPreferences();
        boolean isEarpiece = sp.getBoolean(
                ECPreferenceSettings.SETTINGS_USE_HEAD_SET.getId(),
                (Boolean) ECPreferenceSettings.SETTINGS_USE_HEAD_SET
                        .getDefaultValue());
        return isEarpiece;
    }

    @Override
    protected void onDestroy() {
        // If a download is still running, the presenter deletes the incomplete file.
        if (mPresenter.isDownloadingFile) {
            mPresenter.deleteFileNotDownloaded();
        }
        if (instance != null) {
            // Detaches the listener first so the shared player no longer holds a callback that
            // touches this activity's views.
            instance.setOnVoicePlayCompletionListener(null);
            if (instance.isPlaying()) {
                instance.stop();
            }
        }
        super.onDestroy();
    }
}
