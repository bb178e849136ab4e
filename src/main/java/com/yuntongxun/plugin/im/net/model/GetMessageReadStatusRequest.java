package com.yuntongxun.plugin.im.net.model;

import java.util.List;

/**
 * The IM REST answer of who read a message.
 */
public class GetMessageReadStatusRequest {

    private String statusCode;
    private String statusMsg;
    private int totalSize;
    private List<ResultBean> result;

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

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    public static class ResultBean {
        private String useracc;
        private String time;

        public String getUseracc() {
            return useracc;
        }

        public void setUseracc(String useracc) {
            this.useracc = useracc;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}
