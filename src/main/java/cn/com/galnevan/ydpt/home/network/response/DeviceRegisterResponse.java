package cn.com.galnevan.ydpt.home.network.response;

/**
 * A user as the hall knows them (by account or by device).
 */
public class DeviceRegisterResponse {

    private String userId;

    private String account;

    private String userName;

    private String mobilePhone;

    private String email;

    private String portrail_id;

    private String ouFullName;

    private String ouLevelCode;

    private int status;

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

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPortrail_id() {
        return portrail_id;
    }

    public void setPortrail_id(String portrail_id) {
        this.portrail_id = portrail_id;
    }

    public String getOuFullName() {
        return ouFullName;
    }

    public void setOuFullName(String ouFullName) {
        this.ouFullName = ouFullName;
    }

    public String getOuLevelCode() {
        return ouLevelCode;
    }

    public void setOuLevelCode(String ouLevelCode) {
        this.ouLevelCode = ouLevelCode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
