/*
 * Stand-in for the secure-gateway key SDK's login result (net.meldatec.sdk, not served).
 */
package net.meldatec.sdk.vo;

public class SecLoginInfo {

    private final int msgCode;
    private final String msgInfo;
    private final String portMsg;

    public SecLoginInfo(int msgCode, String msgInfo, String portMsg) {
        this.msgCode = msgCode;
        this.msgInfo = msgInfo;
        this.portMsg = portMsg;
    }

    public int getMsgCode() {
        return msgCode;
    }

    public String getMsgInfo() {
        return msgInfo;
    }

    public String getPortMsg() {
        return portMsg;
    }
}
