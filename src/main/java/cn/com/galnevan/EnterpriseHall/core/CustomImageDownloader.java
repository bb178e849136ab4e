package cn.com.galnevan.EnterpriseHall.core;

import android.content.Context;

import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Image downloads from the back end carry the access token, since icons and pictures of apps are
 * only given to logged-in devices.
 */
public class CustomImageDownloader extends BaseImageDownloader {

    public CustomImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection connection = super.createConnection(url, extra);
        connection.setRequestProperty("Token", PreferenceUtils.getString(context, "AccessToken"));
        connection.setRequestProperty("DeviceSN", PreferenceUtils.getString(context, "DeviceSN"));
        return connection;
    }
}
