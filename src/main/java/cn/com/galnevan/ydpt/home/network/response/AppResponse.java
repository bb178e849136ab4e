package cn.com.galnevan.ydpt.home.network.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One enterprise app of the hall.
 */
public class AppResponse implements Parcelable {

    private String appBundleId;

    private String appName;

    private String appType;

    private String accessType;

    private String appUrl;

    private String appVerId;

    private String iconUrl;

    private String requestParams;

    public AppResponse() {
    }

    protected AppResponse(Parcel in) {
        appBundleId = in.readString();
        appName = in.readString();
        appType = in.readString();
        accessType = in.readString();
        appUrl = in.readString();
        appVerId = in.readString();
        iconUrl = in.readString();
        requestParams = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appBundleId);
        dest.writeString(appName);
        dest.writeString(appType);
        dest.writeString(accessType);
        dest.writeString(appUrl);
        dest.writeString(appVerId);
        dest.writeString(iconUrl);
        dest.writeString(requestParams);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppResponse> CREATOR = new Creator<AppResponse>() {
        @Override
        public AppResponse createFromParcel(Parcel in) {
            return new AppResponse(in);
        }

        @Override
        public AppResponse[] newArray(int size) {
            return new AppResponse[size];
        }
    };

    public String getAppBundleId() {
        return appBundleId;
    }

    public void setAppBundleId(String appBundleId) {
        this.appBundleId = appBundleId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAccessType() {
        return accessType;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getAppVerId() {
        return appVerId;
    }

    public void setAppVerId(String appVerId) {
        this.appVerId = appVerId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(String requestParams) {
        this.requestParams = requestParams;
    }
}
