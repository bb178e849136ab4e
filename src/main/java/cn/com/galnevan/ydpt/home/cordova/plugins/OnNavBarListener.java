package cn.com.galnevan.ydpt.home.cordova.plugins;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public interface OnNavBarListener {

    /**
     * 点击左侧按钮
     * @param callbackContext
     */
    void onClickLeftButton(CallbackContext callbackContext);

    /**
     * 点击右侧按钮
     * @param data
     * @param callbackContext
     */
    void onClickRightButton(JSONArray data, CallbackContext callbackContext);

    /**
     * 设置标题内容
     * @param data
     */
    void setTitleText(String data);

    /**
     * 点击右侧编辑按钮
     * @param data
     */
    void onEditRightButton(JSONArray data);

    /**
     * 退出当前APP
     */
    void onExitApp();
}
