package cn.com.galnevan.ydpt.home.network.response;

/**
 * A FIDO step: the server status code (1200 is success) and the UAF request for the authenticator.
 */
public class FidoResponse {

    private int statusCode;

    private String uafRequest;

    private String message;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getUafRequest() {
        return uafRequest;
    }

    public void setUafRequest(String uafRequest) {
        this.uafRequest = uafRequest;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
