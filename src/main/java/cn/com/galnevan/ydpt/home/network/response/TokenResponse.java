package cn.com.galnevan.ydpt.home.network.response;

/**
 * An SSO token of an app; expireTime in seconds since the epoch.
 */
public class TokenResponse {

    private int status;

    private String token;

    private long expireTime;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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
}
