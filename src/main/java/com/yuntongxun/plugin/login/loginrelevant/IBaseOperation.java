package com.yuntongxun.plugin.login.loginrelevant;

/**
 * Lets a helper drop its cached state. LoginEnrollHelper uses it to discard its singleton.
 */
public interface IBaseOperation {
    void clearConfig();
}
