/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): a member who has (or has not) read a group message. */
package com.yuntongxun.ecsdk;

public class ECReadMessageMember {
    private final String account;
    private final String timestamp;

    public ECReadMessageMember(String account, String timestamp) {
        this.account = account;
        this.timestamp = timestamp;
    }

    public String getAccount() { return account; }
    public String getTimestamp() { return timestamp; }
}
