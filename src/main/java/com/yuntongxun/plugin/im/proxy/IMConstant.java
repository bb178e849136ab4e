package com.yuntongxun.plugin.im.proxy;

/**
 * 专属于IM 的 常量配置
 */
public class IMConstant {

    /**
     * Account prefix; every customer service id in CustomerServiceType begins with it.
     */
    public static final String PREFIX_ACCOUNT = "zsy"; // 账号前缀

}
