package galnevan.ydpt.base.frame.network.bean;

/**
 * The envelope of every hall API answer: {"result": "success" or "failure", "message": ..., "data": ...}.
 */
public class TDataBean<T> {

    public static final String RESULT_SUCCESS = "success";

    private String result;

    private String message;

    private T data;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return RESULT_SUCCESS.equals(result);
    }
}
