package cn.com.galnevan.ydpt.home.dao;

/**
 * The user last logged in on this device, as kept in the home's database.
 */
public class DeviceLoginUser {

    private String deviceId;
    private String userId;
    private String account;
    private String userName;
    private String portrail_id;
    private String secureParams;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPortrail_id() {
        return portrail_id;
    }

    public void setPortrail_id(String portrail_id) {
        this.portrail_id = portrail_id;
    }

    public String getSecureParams() {
        return secureParams;
    }

    public void setSecureParams(String secureParams) {
        this.secureParams = secureParams;
    }
}
