package com.yuntongxun.plugin.im.net.model;

import java.util.List;

/**
 * Reply of GetIMHistoryMsg: status and the page of messages (texts Base64).
 */
public class GetClientHistroyMsgResponse {
    private String statusCode;
    private String statusMsg;
    private List<MessageHistroy> result;

    public String getStatusCode() {
        return statusCode;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public List<MessageHistroy> getResult() {
        return result;
    }

    /** One message of the history. */
    public static class MessageHistroy {
        private String msgId;
        private String msgSender;
        private String msgReceiver;
        private Integer msgType;
        private String msgContent;
        private String msgDomain;
        private String msgFileName;
        private String msgFileUrl;
        private String msgFileSize;
        private String msgDateCreated;
        private String extOpts;

        public String getMsgId() {
            return msgId;
        }

        public String getMsgSender() {
            return msgSender;
        }

        public String getMsgReceiver() {
            return msgReceiver;
        }

        public Integer getMsgType() {
            return msgType;
        }

        public String getMsgContent() {
            return msgContent;
        }

        public String getMsgDomain() {
            return msgDomain;
        }

        public String getMsgFileName() {
            return msgFileName;
        }

        public String getMsgFileUrl() {
            return msgFileUrl;
        }

        public String getMsgFileSize() {
            return msgFileSize;
        }

        public String getMsgDateCreated() {
            return msgDateCreated;
        }

        public String getExtOpts() {
            return extOpts;
        }
    }
}
