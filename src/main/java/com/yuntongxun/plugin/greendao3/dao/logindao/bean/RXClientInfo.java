package com.yuntongxun.plugin.greendao3.dao.logindao.bean;

/**
 * The account of the logged-in client as the account server answered it.
 */
public class RXClientInfo implements java.io.Serializable {

    private Long id;
    private String clientPwd;
    private String appid;
    private String apptoken;
    private String subaccount;
    private String subtoken;
    private String voipaccount;
    private String voippasswd;
    private String companyInvite;
    private String companyid;
    private String companyname;
    private String restHost;
    private String nickname;
    private String photomd5;
    private String photourl;
    private String sex;
    private String signature;
    private String username;
    private String authtag;
    private String phonenum;
    private String account;
    private String tel;
    private String vidyoFQDN;
    private String roomId;
    private String roomUrl;
    private String confExten;
    private String entityId;
    private String staffNo;
    private String passmd5;
    private String depart_name;
    private String duty;
    private String user_pinyin;
    private String user_initial;
    private String isLeader;
    private String fmpasswd;
    private String fileCode;
    private String oaAccount;
    private String onlineState;
    private String level;
    private String userLevel;
    private String modifypasswd;
    private String DisplayNum;
    private String DisplayNumRemark;
    private String connectorStrs;
    private String lvsStrs;
    private String fileserverStrs;
    private String clientVerdesc;
    private String downloadAddr;
    private String clientUpdateTag;
    private String clientVersion;
    private String size;
    private String loginTokenMd5;

    public RXClientInfo() {
    }

    public RXClientInfo(Long id, String clientPwd, String appid, String apptoken, String subaccount, String subtoken, String voipaccount, String voippasswd, String companyInvite, String companyid, String companyname, String restHost, String nickname, String photomd5, String photourl, String sex, String signature, String username, String authtag, String phonenum, String account, String tel, String vidyoFQDN, String roomId, String roomUrl, String confExten, String entityId, String staffNo, String passmd5, String depart_name, String duty, String user_pinyin, String user_initial, String isLeader, String fmpasswd, String fileCode, String oaAccount, String onlineState, String level, String userLevel, String modifypasswd, String DisplayNum, String DisplayNumRemark, String connectorStrs, String lvsStrs, String fileserverStrs, String clientVerdesc, String downloadAddr, String clientUpdateTag, String clientVersion, String size, String loginTokenMd5) {
        this.id = id;
        this.clientPwd = clientPwd;
        this.appid = appid;
        this.apptoken = apptoken;
        this.subaccount = subaccount;
        this.subtoken = subtoken;
        this.voipaccount = voipaccount;
        this.voippasswd = voippasswd;
        this.companyInvite = companyInvite;
        this.companyid = companyid;
        this.companyname = companyname;
        this.restHost = restHost;
        this.nickname = nickname;
        this.photomd5 = photomd5;
        this.photourl = photourl;
        this.sex = sex;
        this.signature = signature;
        this.username = username;
        this.authtag = authtag;
        this.phonenum = phonenum;
        this.account = account;
        this.tel = tel;
        this.vidyoFQDN = vidyoFQDN;
        this.roomId = roomId;
        this.roomUrl = roomUrl;
        this.confExten = confExten;
        this.entityId = entityId;
        this.staffNo = staffNo;
        this.passmd5 = passmd5;
        this.depart_name = depart_name;
        this.duty = duty;
        this.user_pinyin = user_pinyin;
        this.user_initial = user_initial;
        this.isLeader = isLeader;
        this.fmpasswd = fmpasswd;
        this.fileCode = fileCode;
        this.oaAccount = oaAccount;
        this.onlineState = onlineState;
        this.level = level;
        this.userLevel = userLevel;
        this.modifypasswd = modifypasswd;
        this.DisplayNum = DisplayNum;
        this.DisplayNumRemark = DisplayNumRemark;
        this.connectorStrs = connectorStrs;
        this.lvsStrs = lvsStrs;
        this.fileserverStrs = fileserverStrs;
        this.clientVerdesc = clientVerdesc;
        this.downloadAddr = downloadAddr;
        this.clientUpdateTag = clientUpdateTag;
        this.clientVersion = clientVersion;
        this.size = size;
        this.loginTokenMd5 = loginTokenMd5;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getClientPwd() {
        return clientPwd;
    }

    public void setClientPwd(String clientPwd) {
        this.clientPwd = clientPwd;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getApptoken() {
        return apptoken;
    }

    public void setApptoken(String apptoken) {
        this.apptoken = apptoken;
    }

    public String getSubaccount() {
        return subaccount;
    }

    public void setSubaccount(String subaccount) {
        this.subaccount = subaccount;
    }

    public String getSubtoken() {
        return subtoken;
    }

    public void setSubtoken(String subtoken) {
        this.subtoken = subtoken;
    }

    public String getVoipaccount() {
        return voipaccount;
    }

    public void setVoipaccount(String voipaccount) {
        this.voipaccount = voipaccount;
    }

    public String getVoippasswd() {
        return voippasswd;
    }

    public void setVoippasswd(String voippasswd) {
        this.voippasswd = voippasswd;
    }

    public String getCompanyInvite() {
        return companyInvite;
    }

    public void setCompanyInvite(String companyInvite) {
        this.companyInvite = companyInvite;
    }

    public String getCompanyid() {
        return companyid;
    }

    public void setCompanyid(String companyid) {
        this.companyid = companyid;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getRestHost() {
        return restHost;
    }

    public void setRestHost(String restHost) {
        this.restHost = restHost;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhotomd5() {
        return photomd5;
    }

    public void setPhotomd5(String photomd5) {
        this.photomd5 = photomd5;
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAuthtag() {
        return authtag;
    }

    public void setAuthtag(String authtag) {
        this.authtag = authtag;
    }

    public String getPhonenum() {
        return phonenum;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getVidyoFQDN() {
        return vidyoFQDN;
    }

    public void setVidyoFQDN(String vidyoFQDN) {
        this.vidyoFQDN = vidyoFQDN;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomUrl() {
        return roomUrl;
    }

    public void setRoomUrl(String roomUrl) {
        this.roomUrl = roomUrl;
    }

    public String getConfExten() {
        return confExten;
    }

    public void setConfExten(String confExten) {
        this.confExten = confExten;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getStaffNo() {
        return staffNo;
    }

    public void setStaffNo(String staffNo) {
        this.staffNo = staffNo;
    }

    public String getPassmd5() {
        return passmd5;
    }

    public void setPassmd5(String passmd5) {
        this.passmd5 = passmd5;
    }

    public String getDepart_name() {
        return depart_name;
    }

    public void setDepart_name(String depart_name) {
        this.depart_name = depart_name;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public String getUser_pinyin() {
        return user_pinyin;
    }

    public void setUser_pinyin(String user_pinyin) {
        this.user_pinyin = user_pinyin;
    }

    public String getUser_initial() {
        return user_initial;
    }

    public void setUser_initial(String user_initial) {
        this.user_initial = user_initial;
    }

    public String getIsLeader() {
        return isLeader;
    }

    public void setIsLeader(String isLeader) {
        this.isLeader = isLeader;
    }

    public String getFmpasswd() {
        return fmpasswd;
    }

    public void setFmpasswd(String fmpasswd) {
        this.fmpasswd = fmpasswd;
    }

    public String getFileCode() {
        return fileCode;
    }

    public void setFileCode(String fileCode) {
        this.fileCode = fileCode;
    }

    public String getOaAccount() {
        return oaAccount;
    }

    public void setOaAccount(String oaAccount) {
        this.oaAccount = oaAccount;
    }

    public String getOnlineState() {
        return onlineState;
    }

    public void setOnlineState(String onlineState) {
        this.onlineState = onlineState;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public String getModifypasswd() {
        return modifypasswd;
    }

    public void setModifypasswd(String modifypasswd) {
        this.modifypasswd = modifypasswd;
    }

    public String getDisplayNum() {
        return DisplayNum;
    }

    public void setDisplayNum(String DisplayNum) {
        this.DisplayNum = DisplayNum;
    }

    public String getDisplayNumRemark() {
        return DisplayNumRemark;
    }

    public void setDisplayNumRemark(String DisplayNumRemark) {
        this.DisplayNumRemark = DisplayNumRemark;
    }

    public String getConnectorStrs() {
        return connectorStrs;
    }

    public void setConnectorStrs(String connectorStrs) {
        this.connectorStrs = connectorStrs;
    }

    public String getLvsStrs() {
        return lvsStrs;
    }

    public void setLvsStrs(String lvsStrs) {
        this.lvsStrs = lvsStrs;
    }

    public String getFileserverStrs() {
        return fileserverStrs;
    }

    public void setFileserverStrs(String fileserverStrs) {
        this.fileserverStrs = fileserverStrs;
    }

    public String getClientVerdesc() {
        return clientVerdesc;
    }

    public void setClientVerdesc(String clientVerdesc) {
        this.clientVerdesc = clientVerdesc;
    }

    public String getDownloadAddr() {
        return downloadAddr;
    }

    public void setDownloadAddr(String downloadAddr) {
        this.downloadAddr = downloadAddr;
    }

    public String getClientUpdateTag() {
        return clientUpdateTag;
    }

    public void setClientUpdateTag(String clientUpdateTag) {
        this.clientUpdateTag = clientUpdateTag;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getLoginTokenMd5() {
        return loginTokenMd5;
    }

    public void setLoginTokenMd5(String loginTokenMd5) {
        this.loginTokenMd5 = loginTokenMd5;
    }

    /** Makes this account the plug-ins' logged-in user. */
    public void initPluginUser() {
        com.yuntongxun.plugin.common.PluginUser user = new com.yuntongxun.plugin.common.PluginUser();
        user.setUserId(account);
        user.setUserName(username);
        user.setPassword(clientPwd);
        user.setUserPhone(phonenum);
        user.setOaAccount(oaAccount);
        user.setAppKey(appid);
        user.setAppToken(apptoken);
        user.setAuthtag(authtag);
        user.setFmpasswd(fmpasswd);
        user.setPassMd5(passmd5);
        user.setCompId(companyid);
        user.setLoginTokenMd5(loginTokenMd5);
        user.setStaffno(staffNo);
        com.yuntongxun.plugin.common.AppMgr.setPluginUser(user);
    }

    /** The server lists of the login answer (not stored; their JSON goes to the *Strs columns). */
    private java.util.List<String> connector;
    private java.util.List<String> lvs;
    private java.util.List<String> fileserver;
    private ConfMapBean confMap;

    public java.util.List<String> getConnector() {
        return connector;
    }

    public void setConnector(java.util.List<String> connector) {
        this.connector = connector;
    }

    public java.util.List<String> getLvs() {
        return lvs;
    }

    public void setLvs(java.util.List<String> lvs) {
        this.lvs = lvs;
    }

    public java.util.List<String> getFileserver() {
        return fileserver;
    }

    public void setFileserver(java.util.List<String> fileserver) {
        this.fileserver = fileserver;
    }

    public ConfMapBean getConfMap() {
        return confMap;
    }

    public void setConfMap(ConfMapBean confMap) {
        this.confMap = confMap;
    }

    /** The service addresses of the login answer. */
    public static class ConfMapBean implements java.io.Serializable {
        private String ClientAuthResp_friendGroup_Url;
        private String ClientAuthResp_redPacket_Url;
        private String ClientAuthResp_coo_Url;
        private String ClientAuthResp_cooAppId;
        private String ClientAuthResp_Approval_Url;
        private String ClientAuthResp_confNum_regex;

        public String getClientAuthResp_friendGroup_Url() {
            return ClientAuthResp_friendGroup_Url;
        }

        public void setClientAuthResp_friendGroup_Url(String v) {
            ClientAuthResp_friendGroup_Url = v;
        }

        public String getClientAuthResp_redPacket_Url() {
            return ClientAuthResp_redPacket_Url;
        }

        public void setClientAuthResp_redPacket_Url(String v) {
            ClientAuthResp_redPacket_Url = v;
        }

        public String getClientAuthResp_coo_Url() {
            return ClientAuthResp_coo_Url;
        }

        public void setClientAuthResp_coo_Url(String v) {
            ClientAuthResp_coo_Url = v;
        }

        public String getClientAuthResp_cooAppId() {
            return ClientAuthResp_cooAppId;
        }

        public void setClientAuthResp_cooAppId(String v) {
            ClientAuthResp_cooAppId = v;
        }

        public String getClientAuthResp_Approval_Url() {
            return ClientAuthResp_Approval_Url;
        }

        public void setClientAuthResp_Approval_Url(String v) {
            ClientAuthResp_Approval_Url = v;
        }

        public String getClientAuthResp_confNum_regex() {
            return ClientAuthResp_confNum_regex;
        }

        public void setClientAuthResp_confNum_regex(String v) {
            ClientAuthResp_confNum_regex = v;
        }
    }
}
