package cn.com.galnevan.EnterpriseHall.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The envelope of every back-end answer: {"Status":"Success"|"Fail","Code":n,"Message":"...","Data":...}.
 * Data is kept as JSON text.
 */
public class ApiResponse {

    public enum ApiResponseStatus {
        SUCCESS, FAILURE
    }

    /** Codes of a failed answer. */
    public enum ResultCode {
        SUCCESS(0),
        USER_VERIFY_FAIL(1001),
        USER_NO_COMPLETE(1002),
        PASSWORD_ERROR(1003),
        DEVICE_LOCKED(1004),
        TOKEN_INVALID(1005),
        CODE_ERROR(1006),
        PARAM_ERROR(1007);

        private final int code;

        ResultCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private ApiResponseStatus status;
    private int code;
    private String message;
    private String data;
    private int errorType;

    /** Null when the text is no JSON object. */
    public static ApiResponse parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            ApiResponse response = new ApiResponse();
            response.status = "Success".equalsIgnoreCase(json.optString("Status"))
                    ? ApiResponseStatus.SUCCESS : ApiResponseStatus.FAILURE;
            response.code = json.optInt("Code");
            response.message = json.optString("Message");
            response.errorType = json.optInt("ErrorType");
            Object data = json.opt("Data");
            response.data = data == null || data == JSONObject.NULL ? "" : data.toString();
            return response;
        } catch (JSONException e) {
            return null;
        }
    }

    public ApiResponseStatus getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return status == ApiResponseStatus.SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    /** For a failed login: 2 wrong password, 4 other, 5 the device is locked. */
    public int getErrorType() {
        return errorType;
    }
}
