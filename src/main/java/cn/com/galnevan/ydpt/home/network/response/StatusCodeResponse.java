package cn.com.galnevan.ydpt.home.network.response;

/**
 * A server status code (1200 is success).
 */
public class StatusCodeResponse {

    private int statusCode;

    private String message;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
