/*
 * Shows a file message's name, icon and size, downloads the file on request and then offers to
 * open it. onCreate reads the RXMessage from the "msg" intent extra. For forwarded files it fixes
 * the file name and remote URL, and it checks the local path to decide whether the file is already
 * on disk. initView and initData build the screen and register this activity as IMChattingHelper's
 * download listener. downloadFile picks a local target and starts the download, and the helper
 * reports back through onProgress and done, which switch between the download button, the progress
 * bar and the open button.
 */
package com.yuntongxun.plugin.im.ui.file;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.common.utils.EasyPermissionsEx;
import com.yuntongxun.plugin.common.common.utils.FileAccessor;
import com.yuntongxun.plugin.common.common.utils.FileUtils;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.common.presentercore.presenter.BasePresenter;
import com.yuntongxun.plugin.common.ui.SuperPresenterActivity;
import com.yuntongxun.plugin.common.view.ProgressBarDeterminate;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.chatting.helper.IMChattingHelper;

import java.io.File;

public class FileDownLoadActivity extends SuperPresenterActivity implements
		IMChattingHelper.OnDownLoadListener {
	private TextView fileNameTv;
	private ImageView fileIconIv;
	private Button downloadBtn;
	private TextView downloadRemindTips;
	private ProgressBarDeterminate progressDeterminate;
	private Button openBtn;
	private RXMessage message;
	/**
	 * Size shown on the download button: the origin file length, or the body length when the
	 * origin length is 0.
	 */
	private long length;
	private String fileName;
	private int imageResId;
	/**
	 * True when a local copy exists, either found in onCreate or set by a successful done
	 * callback.
	 */
	private boolean hasDownload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a "msg" extra onCreate returns before initView, so no views are bound and no
		// listener is registered.
		message = getIntent().getParcelableExtra("msg");
		if (message == null) {
			return;
		}
		ECFileMessageBody messageBody = (ECFileMessageBody) message.getBody();
		LogUtil.e("FileDownLoadActivity","body = "+ JSON.toJSONString(messageBody));
		this.fileName = messageBody.getFileName();
		String url = RXConfig.getExternalUrl(messageBody.getRemoteUrl());
		String msgUserData = message.getUserData();
		// Forwarded file messages carry their real name in user data, and when it differs it
		// replaces the name in the URL and the body; e.g. name a.txt with user-data fileName b.txt
		// turns ".../a.txt" into ".../b.txt".
		if (!TextUtil.isEmpty(msgUserData)
				&& UserData
						.getInstance()
						.getResultByKey(msgUserData,
								"com.yuntongxun.rongxin.message_type")
						.equals(UserData.messagType.Forward_filese.toString())) {
			String tempFileName = UserData.getInstance().getResultByKey(msgUserData, "fileName");
			if (!fileName.equals(tempFileName)) {
				url = url.replace(fileName, tempFileName);
				fileName = tempFileName;
				messageBody.setFileName(fileName);
			}
		}
		messageBody.setRemoteUrl(url);
		length = messageBody.getOriginFileLength() == 0?messageBody.getLength():messageBody.getOriginFileLength();
		imageResId = FileUtils.getFileTypeRes(messageBody.getFileName());
		// Counts as downloaded only if a local path is set and that file still exists, so a
		// deleted copy brings back the download button.
		hasDownload = !TextUtils.isEmpty(messageBody.getLocalUrl())
				&& new File(messageBody.getLocalUrl()).exists();
		initView();
		initData();
	}

	@SuppressLint("StringFormatInvalid")
	private void initView() {
		setActionBarTitle(R.string.view_documents);
		fileNameTv = (TextView) findViewById(R.id.fileName);
		fileIconIv = (ImageView) findViewById(R.id.fileIcon);
		downloadBtn = (Button) findViewById(R.id.downloadBtn);
		downloadBtn.setVisibility(hasDownload ? View.GONE : View.VISIBLE);
		downloadBtn.setText(getString(R.string.ytx_download_file,
				FileUtils.formatFileLength(length)));
		openBtn = (Button) findViewById(R.id.openBtn);
		progressDeterminate = (ProgressBarDeterminate) findViewById(R.id.progressDeterminate);
		// onProgress reports percentages, so the bar's maximum is 100.
		progressDeterminate.setMax(100);
		downloadRemindTips = (TextView) findViewById(R.id.downloadRemindTips);
	}

	private void initData() {
		fileNameTv.setText(fileName);
		fileIconIv.setImageResource(imageResId);

		if (hasDownload) {
			downloadBtn.setVisibility(View.GONE);
			openBtn.setVisibility(View.VISIBLE);
			progressDeterminate.setVisibility(View.GONE);
			downloadRemindTips.setVisibility(View.GONE);
		}

		downloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadFile();
			}
		});

		openBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FileHelper.getInstance().handleClickFileMessage(FileDownLoadActivity.this,message);
			}
		});
		// From here download progress and completion arrive on this activity until onDestroy
		// clears the listener.
		IMChattingHelper.getInstance().setOnDownLoadListener(this);
	}

	private void downloadFile() {
		// The local path chosen below is set on the body of the message that is passed to
		// downLoadFile.
		ECMessage ecMessage = message.toMessage();
		ECFileMessageBody messageBody = (ECFileMessageBody) ecMessage.getBody();
		if (TextUtil.isEmpty(messageBody.getLocalUrl())) {
			// The target directory depends on RXConfig.SEND_FILE_ENCREYPYTE. A null directory
			// stops the download: without write permission it is requested with request code 16,
			// otherwise a path error is shown.
			File sdcardTemp = RXConfig.SEND_FILE_ENCREYPYTE ?FileAccessor.getFileEncodePathName():FileAccessor.getFilePathName();
			if (sdcardTemp == null) {
				if (!EasyPermissionsEx.hasPermissions(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					EasyPermissionsEx.requestPermissions(this,
							getString(R.string.rationaleSDCard),
							16,
							Manifest.permission.WRITE_EXTERNAL_STORAGE);
				} else {
					ToastUtil.showMessage(R.string.ytx_path_to_file);
				}
				return;
			}else{
				// Only the last path segment of the name is used, as returned by localFileName.
				String newPathName = new File(sdcardTemp.getAbsolutePath(),
						localFileName(fileName)).getAbsolutePath();
				messageBody.setLocalUrl(newPathName);
			}
		}
		// The progress layout is shown before the download call, so the first onProgress update
		// lands on visible views.
		downloadBtn.setVisibility(View.GONE);
		progressDeterminate.setVisibility(View.VISIBLE);
		downloadRemindTips.setVisibility(View.VISIBLE);
		IMChattingHelper.getInstance().downLoadFile(ecMessage);
	}

	/**
	 * Reduces a name to its last path segment, e.g. "dir/../x.pdf" gives "x.pdf". A null, empty,
	 * "." or ".." result is replaced by the current time in milliseconds as digits.
	 */
	private static String localFileName(String name) {
		String baseName = TextUtils.isEmpty(name) ? null : new File(name).getName();
		if (TextUtils.isEmpty(baseName) || ".".equals(baseName) || "..".equals(baseName)) {
			return String.valueOf(System.currentTimeMillis());
		}
		return baseName;
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_download_file;
	}

	@Override
	protected void onDestroy() {
		// Unregisters first so that later download callbacks do not reach this finished activity's
		// views.
		IMChattingHelper.getInstance().setOnDownLoadListener(null);
		super.onDestroy();
	}

	@Override
	public void done(String fileId, boolean isSuccess,String localUrl) {
		// On success the new local path is stored by message id, so a later click on the message
		// opens the file directly. On failure the download button comes back so the user can
		// retry.
		if (isSuccess) {
			progressDeterminate.setVisibility(View.GONE);
			downloadRemindTips.setVisibility(View.GONE);
			openBtn.setVisibility(View.VISIBLE);
			DBECMessageTools.getInstance().updateMediaPath(message.getMsgId(), localUrl);
			hasDownload = true;
		} else {
			progressDeterminate.setVisibility(View.GONE);
			downloadRemindTips.setVisibility(View.GONE);
			downloadBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onProgress(String fileId, int allCount, int currentCount) {
		// The multiplication is done in long before dividing; e.g. 1,500,000 of 3,000,000 gives
		// 150,000,000 / 3,000,000 = 50, whereas int math would overflow once currentCount passes
		// about 21 million.
		long progress = currentCount * 100L / allCount;
		progressDeterminate.setProgress((int) progress);
		downloadRemindTips.setText(getString(R.string.ytx_download_progress,
				progress + "%"));
		// If progress arrives while the download button is still visible, the screen switches to
		// the progress layout.
		if (downloadBtn.getVisibility() == View.VISIBLE) {
			downloadBtn.setVisibility(View.GONE);
			progressDeterminate.setVisibility(View.VISIBLE);
			downloadRemindTips.setVisibility(View.VISIBLE);
		}
	}

	public interface OnDownMessageListener {
		void onProgress(String fileId, int allCount, int currentCount);
		void onUpdateSpeed(String fileId, long speed);
	}

}
