/*
 * Builds and parses the userData string attached to file messages. Each formatter puts fields into
 * a JSON object and then does one of three things: returns the JSON as is, Base64-encodes it, or
 * Base64-encodes it behind the "customtype=300," prefix. Any JSONException yields "".
 * isWorkOnlineFile and getFileName reverse those forms by taking the text after the first comma
 * and decoding it.
 */
package com.yuntongxun.plugin.common.common.helper;

import android.text.TextUtils;

import com.yuntongxun.plugin.common.common.utils.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class FileTransferHelper {
    private static FileTransferHelper instance;
    public final static String fileTransferAccount = "~ytxfa";

    public static FileTransferHelper getInstance() {
        if (instance == null) {
            instance = new FileTransferHelper();
        }
        return instance;
    }

    public String formatUserData() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("syncDeviceName", "Android");
            // The result is the prefix plus the encoded form of {"syncDeviceName":"Android"}.
            return "customtype=300," + Base64.encode(obj.toString().getBytes());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


    public String formatUserData(boolean workOnLineData, boolean needTransTerminal) {
        try {
            JSONObject obj = new JSONObject();
            if (needTransTerminal) {
                obj.put("syncDeviceName", "Android");
            }
            if (workOnLineData) {
                obj.put("fromWorkFileShare", "fromWorkFileShare");
            }
            // Only the needTransTerminal case is encoded: (true,false) returns plain
            // {"fromWorkFileShare":"fromWorkFileShare"} and (false,false) returns "{}".
            return needTransTerminal ? "customtype=300," + Base64.encode(obj.toString().getBytes()) : obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String formatNormalFileMessageUserData(String fileName, long fileSize, boolean needAppendSyncDeviceName, boolean isFromTerminalPC, String uuid) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("fileName", fileName);
            obj.put("length", fileSize);
            // org.json put with a null value removes the key, so a null uuid leaves HX_fileUuid
            // out of the object.
            obj.put("HX_fileUuid", uuid);
            if (needAppendSyncDeviceName) {
                obj.put("syncDeviceName", isFromTerminalPC ? "PC" : "Android");
                return "customtype=300," + Base64.encode(obj.toString().getBytes());
            } else {
                // Without the sync device name the output is bare Base64 with no prefix or comma.
                return Base64.encode(obj.toString().getBytes());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String formatNormalFileMessageUserData(String fileName, boolean needAppendSyncDeviceName, boolean isFromTerminalPC) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("fileName", fileName);
            if (needAppendSyncDeviceName) {
                obj.put("syncDeviceName", isFromTerminalPC ? "PC" : "Android");
                return "customtype=300," + Base64.encode(obj.toString().getBytes());
            } else {
                return Base64.encode(obj.toString().getBytes());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 判断字符串userData是否为工作在线文件传输特定的格式
     *
     * @return true为工作在线文件传输特定的格式
     */
    public boolean isWorkOnlineFile(String userData) {
        if (TextUtils.isEmpty(userData)) {
            return false;
        }
        // Only prefixed text is decoded; if decoding throws, userData keeps the Base64 text and
        // the search below runs on that.
        if (userData.contains("customtype=300")) {
            userData = userData.substring(userData.indexOf(",") + 1, userData.length());
            try {
                userData = new String(Base64.decode(userData));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            userData = new String(userData);
            // Plain JSON from formatUserData(true, false) reaches this check undecoded and still
            // matches.
            if (userData.contains("fromWorkFileShare")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 取逗号之后、第一个引号之前的Base64内容，解码后读出文件名
     */
    public String getFileName(String userData) {
        try {
            // With no comma indexOf returns -1, so the substring starts at 0 and bare Base64 from
            // the unprefixed formatters is decoded whole.
            String result = userData.substring(userData.indexOf(",") + 1, userData.length());
            if (result.contains("\"")) {
                result = result.substring(0, result.indexOf("\""));
            }
            result = new String(Base64.decode(result));
            JSONObject json = new JSONObject(result);
            if (json.has("fileName")) {
                result = json.getString("fileName");
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
