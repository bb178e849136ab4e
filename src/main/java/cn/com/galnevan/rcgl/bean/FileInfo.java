package cn.com.galnevan.rcgl.bean;

import com.google.gson.annotations.SerializedName;

/**
 * An attachment of an event: the server's file id and name, and the local path of one to upload.
 */
public class FileInfo {
    @SerializedName("FileId")
    private String fileId;
    @SerializedName("FileName")
    private String fileName;
    @SerializedName("LocalPath")
    private String localPath;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
