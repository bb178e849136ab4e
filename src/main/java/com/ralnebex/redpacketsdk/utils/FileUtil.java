package com.ralnebex.redpacketsdk.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.ralnebex.redpacketsdk.bean.ErrorLogBean;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The SDK's error log: one JSON line per error in rp_error.log of the app's files.
 */
public class FileUtil {
    private static FileUtil instance;
    private File logFile;

    public static synchronized void init(Context context) {
        getInstance().logFile = new File(context.getFilesDir(), "rp_error.log");
    }

    public static synchronized FileUtil getInstance() {
        if (instance == null) instance = new FileUtil();
        return instance;
    }

    public ErrorLogBean createObject(String tag, String url, String time, String error, String requestId) {
        ErrorLogBean bean = new ErrorLogBean();
        bean.tag = tag;
        bean.url = url;
        bean.time = time;
        bean.error = error;
        bean.requestId = requestId;
        return bean;
    }

    public void writeObjectToFile(ErrorLogBean bean) {
        if (logFile == null) return;
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(new Gson().toJson(bean) + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
