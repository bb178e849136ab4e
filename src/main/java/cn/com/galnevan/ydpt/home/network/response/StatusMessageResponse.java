package cn.com.galnevan.ydpt.home.network.response;

/**
 * A status (1 success, 0 failure) with the server's message.
 */
public class StatusMessageResponse {

    private int status;

    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
