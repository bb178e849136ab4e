/*
 * Plain holder that pairs a custom data string with a bundle id. Both are set through the
 * two-argument constructor or the setters, and neither value is checked or changed.
 */
package com.yuntongxun.plugin.im.proxy.custom;

//定义自定义消息类
public class CustomReminderMessage {

    private String CustomData;
    private String BundleId;

    public CustomReminderMessage() {
    }

    public CustomReminderMessage(String customData, String bundleId) {
        CustomData = customData;
        BundleId = bundleId;
    }

    public String getCustomData() {
        return CustomData;
    }

    public void setCustomData(String customData) {
        CustomData = customData;
    }

    public String getBundleId() {
        return BundleId;
    }

    public void setBundleId(String bundleId) {
        BundleId = bundleId;
    }
}
