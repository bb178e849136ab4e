/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): a file body. On sending, the SDK uploads the file at
 * the local URL and sets the remote URL; on download it fetches the remote URL to the local one. */
package com.yuntongxun.ecsdk.im;

import com.yuntongxun.ecsdk.ECMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ECFileMessageBody extends ECMessageBody {
    private String fileName;
    private String fileExt;
    private String localUrl;
    private String remoteUrl;
    private long length;
    private long originFileLength;
    private boolean isCompress = true;

    public ECFileMessageBody() {
    }

    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getFileExt() { return fileExt; }
    public void setFileExt(String fileExt) { this.fileExt = fileExt; }
    public String getLocalUrl() { return localUrl; }
    public void setLocalUrl(String localUrl) { this.localUrl = localUrl; }
    public String getRemoteUrl() { return remoteUrl; }
    public void setRemoteUrl(String remoteUrl) { this.remoteUrl = remoteUrl; }
    public long getLength() { return length; }
    public void setLength(long length) { this.length = length; }
    public long getOriginFileLength() { return originFileLength; }
    public void setOriginFileLength(long originFileLength) { this.originFileLength = originFileLength; }
    public boolean isCompress() { return isCompress; }
    public void setIsCompress(boolean isCompress) { this.isCompress = isCompress; }

    @Override
    protected void write(JSONObject o) throws JSONException {
        o.put("fileName", fileName).put("fileExt", fileExt).put("localUrl", localUrl)
                .put("remoteUrl", remoteUrl).put("length", length)
                .put("originFileLength", originFileLength).put("isCompress", isCompress);
    }

    @Override
    protected void read(JSONObject o) {
        fileName = o.optString("fileName", null);
        fileExt = o.optString("fileExt", null);
        localUrl = o.optString("localUrl", null);
        remoteUrl = o.optString("remoteUrl", null);
        length = o.optLong("length");
        originFileLength = o.optLong("originFileLength");
        isCompress = o.optBoolean("isCompress", true);
    }
}
