package com.yuntongxun.plugin.im.net.model;

import java.util.List;

/**
 * The IM REST answer with a chat's history.
 */
public class GetClientHistroyMsgResponse {

    private String statusCode;
    private String statusMsg;
    private List<MessageHistroy> result;

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public List<MessageHistroy> getResult() {
        return result;
    }

    public void setResult(List<MessageHistroy> result) {
        this.result = result;
    }

    public static class MessageHistroy {
        private String msgId;
        private String msgSender;
        private String msgReceiver;
        private String msgDomain;
        private String msgContent;
        private String msgFileName;
        private String msgFileUrl;
        private String msgFileSize;
        private String msgDateCreated;
        private String extOpts;
        private int msgType;

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public String getMsgSender() {
            return msgSender;
        }

        public void setMsgSender(String msgSender) {
            this.msgSender = msgSender;
        }

        public String getMsgReceiver() {
            return msgReceiver;
        }

        public void setMsgReceiver(String msgReceiver) {
            this.msgReceiver = msgReceiver;
        }

        public String getMsgDomain() {
            return msgDomain;
        }

        public void setMsgDomain(String msgDomain) {
            this.msgDomain = msgDomain;
        }

        public String getMsgContent() {
            return msgContent;
        }

        public void setMsgContent(String msgContent) {
            this.msgContent = msgContent;
        }

        public String getMsgFileName() {
            return msgFileName;
        }

        public void setMsgFileName(String msgFileName) {
            this.msgFileName = msgFileName;
        }

        public String getMsgFileUrl() {
            return msgFileUrl;
        }

        public void setMsgFileUrl(String msgFileUrl) {
            this.msgFileUrl = msgFileUrl;
        }

        public String getMsgFileSize() {
            return msgFileSize;
        }

        public void setMsgFileSize(String msgFileSize) {
            this.msgFileSize = msgFileSize;
        }

        public String getMsgDateCreated() {
            return msgDateCreated;
        }

        public void setMsgDateCreated(String msgDateCreated) {
            this.msgDateCreated = msgDateCreated;
        }

        public String getExtOpts() {
            return extOpts;
        }

        public void setExtOpts(String extOpts) {
            this.extOpts = extOpts;
        }

        public int getMsgType() {
            return msgType;
        }

        public void setMsgType(int msgType) {
            this.msgType = msgType;
        }
    }
}
