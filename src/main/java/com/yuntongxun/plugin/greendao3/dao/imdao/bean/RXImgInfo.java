package com.yuntongxun.plugin.greendao3.dao.imdao.bean;

/**
 * The local files of an image message: the big picture and its thumbnail.
 */
public class RXImgInfo {

    private Long id;
    private String msgLocalId;
    private String bigImgPath;
    private String thumbImgPath;
    private String createTime;
    private int totalLen;
    private boolean isGif;
    private boolean originalImg;

    public RXImgInfo() {
    }

    public RXImgInfo(Long id, String msgLocalId, String bigImgPath, String thumbImgPath, String createTime, int totalLen, boolean isGif, boolean originalImg) {
        this.id = id;
        this.msgLocalId = msgLocalId;
        this.bigImgPath = bigImgPath;
        this.thumbImgPath = thumbImgPath;
        this.createTime = createTime;
        this.totalLen = totalLen;
        this.isGif = isGif;
        this.originalImg = originalImg;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMsgLocalId() {
        return msgLocalId;
    }

    public void setMsgLocalId(String msgLocalId) {
        this.msgLocalId = msgLocalId;
    }

    public String getBigImgPath() {
        return bigImgPath;
    }

    public void setBigImgPath(String bigImgPath) {
        this.bigImgPath = bigImgPath;
    }

    public String getThumbImgPath() {
        return thumbImgPath;
    }

    public void setThumbImgPath(String thumbImgPath) {
        this.thumbImgPath = thumbImgPath;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getTotalLen() {
        return totalLen;
    }

    public void setTotalLen(int totalLen) {
        this.totalLen = totalLen;
    }

    public boolean isIsGif() {
        return isGif;
    }

    public boolean getIsGif() {
        return isGif;
    }

    public void setIsGif(boolean isGif) {
        this.isGif = isGif;
    }

    public boolean isOriginalImg() {
        return originalImg;
    }

    public boolean getOriginalImg() {
        return originalImg;
    }

    public void setOriginalImg(boolean originalImg) {
        this.originalImg = originalImg;
    }
}
