package cn.com.galnevan.ydpt.home.network.response;

/**
 * The secure gateway's address and port.
 */
public class SecAccessResponse {

    private String address;

    private int port;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
