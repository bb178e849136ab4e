package cn.com.galnevan.ydpt.home.network.response;

/**
 * The device set-up: whether the device is registered and the server settings.
 */
public class InitResponse {

    private int isRegister;

    private String secAccessAddr;

    private String version;

    public int getIsRegister() {
        return isRegister;
    }

    public void setIsRegister(int isRegister) {
        this.isRegister = isRegister;
    }

    public String getSecAccessAddr() {
        return secAccessAddr;
    }

    public void setSecAccessAddr(String secAccessAddr) {
        this.secAccessAddr = secAccessAddr;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
