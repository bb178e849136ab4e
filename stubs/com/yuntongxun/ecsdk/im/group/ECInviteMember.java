/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): one member of a batch invitation. */
package com.yuntongxun.ecsdk.im.group;

public class ECInviteMember {
    private final String member;
    private final String nickName;

    public ECInviteMember(String member, String nickName) {
        this.member = member;
        this.nickName = nickName;
    }

    public String getMember() { return member; }
    public String getNickName() { return nickName; }
}
