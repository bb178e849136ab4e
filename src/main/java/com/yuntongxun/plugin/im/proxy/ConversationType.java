package com.yuntongxun.plugin.im.proxy;

/**
 * Conversation kinds; NONE is listed first, so it takes ordinal zero, and the list above names
 * only some of the values.
 */
public enum  ConversationType {
    // 会话类型
    /**
     * <p>
     * <ul>
     * <li>{@link #SINGLE}</li>
     * <li>{@link #DISCUSS_GROUP}</li>
     * <li>{@link #GROUP}</li>
     * <li>{@link #CUSTOMER_SERVICE}</li>
     * <li>{@link #SYSTEM_NOTICE}</li>
     * <li>{@link #SERVICE_NUMBER}</li>
     * <li>{@code other}</li>
     * </ul>
     */
    NONE,
    SINGLE,
    DISCUSS_GROUP,//讨论组
    GROUP,//群组
    MEETING_NOTICE,//会议通知
    CUSTOMER_SERVICE,//客服
    SYSTEM_NOTICE,//系统提示消息
    APP_SERVICE,//应用号
    SERVICE_NUMBER,//服务号
    THIRD_PUSH,//第三方推送消息
    TRANSFER_ASSISTANT,
}
