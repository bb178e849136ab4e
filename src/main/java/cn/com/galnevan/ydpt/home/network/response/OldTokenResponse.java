package cn.com.galnevan.ydpt.home.network.response;

/**
 * The token of the older platform, for inner apps.
 */
public class OldTokenResponse {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
