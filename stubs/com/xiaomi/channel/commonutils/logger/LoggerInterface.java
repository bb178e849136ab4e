/* Stand-in for Xiaomi's push logger interface (com.xiaomi.channel.commonutils.logger.LoggerInterface). */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
