package cn.com.galnevan.ydpt.home.network.response;

/**
 * An answer that carries one value.
 */
public class BaseGsonResponse {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
