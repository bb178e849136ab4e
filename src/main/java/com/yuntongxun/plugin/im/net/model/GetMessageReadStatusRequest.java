package com.yuntongxun.plugin.im.net.model;

import java.util.List;

/**
 * Reply of MessageReceipt: status, how many there are and the page of members with their times.
 */
public class GetMessageReadStatusRequest {
    private String statusCode;
    private String statusMsg;
    private int totalSize;
    private List<ResultBean> result;

    /** A member and when (ms) the receipt was made. */
    public static class ResultBean {
        private String useracc;
        private String time;

        public String getUseracc() {
            return useracc;
        }

        public String getTime() {
            return time;
        }
    }
}
