package cn.com.galnevan.EnterpriseHall.model;

import java.io.Serializable;

/**
 * One download of an app package: where it comes from, where it is saved and how far it got.
 */
public class DownloadFile implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored by ordinal, so the order must not change.
	 */
	public enum DownloadState {
		NONE, DOWNLOAD_START, DOWNLOAD_WAIT, DOWNLOAD_PROGRESS, DOWNLOAD_COMPLETED, DOWNLOAD_FAIL, DOWNLOAD_CANCEL
	}

	private String appId;
	private String fileName;
	private int progress;
	private String downloadPath;
	private String saveUri;
	private int status;
	private String appName;
	private int fileLength;

	public DownloadFile(String appId, String fileName, int progress, String downloadPath, String saveUri, int status,
			String appName) {
		this.appId = appId;
		this.fileName = fileName;
		this.progress = progress;
		this.downloadPath = downloadPath;
		this.saveUri = saveUri;
		this.status = status;
		this.appName = appName;
	}

	public String getAppId() {
		return appId;
	}

	public String getFileName() {
		return fileName;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public String getSaveUri() {
		return saveUri;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getAppName() {
		return appName;
	}

	public int getFileLength() {
		return fileLength;
	}

	public void setFileLength(int fileLength) {
		this.fileLength = fileLength;
	}
}
