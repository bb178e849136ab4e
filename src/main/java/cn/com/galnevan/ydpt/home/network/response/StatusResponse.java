package cn.com.galnevan.ydpt.home.network.response;

/**
 * A status (1 success, 0 failure).
 */
public class StatusResponse {

    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
