package com.yuntongxun.plugin.im.manager;

/**
 * The host fills the parameters of an official-account request.
 */
public interface OfficialAccountListener {
    String initOfficialAccountParam(String param, int type);
}
