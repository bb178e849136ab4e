package cn.com.galnevan.ydpt.home.network.response;

/**
 * A successful hall login: the user and their token.
 */
public class LoginResponse {

    private String userId;

    private String account;

    private String userName;

    private String token;

    private long expireTime;

    private int isInitPassword;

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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public int getIsInitPassword() {
        return isInitPassword;
    }

    public void setIsInitPassword(int isInitPassword) {
        this.isInitPassword = isInitPassword;
    }
}
