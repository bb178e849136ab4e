package cn.com.galnevan.ydpt.home.network.response;

/**
 * The result of a mobile number change.
 */
public class ChangeMobileResponse {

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
