/*
 * Three operations on an app: uninstall, install and open.
 */
package cn.com.galnevan.ydpt.home.common.app;

public enum  OperationType {
    /**
     * 卸载应用
     */
    UNINSTALL,
    /**
     * 安装应用
     */
    INSTALL,
    /**
     * 打开应用
     */
    OPEN
}
