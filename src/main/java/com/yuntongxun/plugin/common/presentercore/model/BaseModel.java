package com.yuntongxun.plugin.common.presentercore.model;

/**
 * Marks the model half of a presenter pair (LoginModel and the like).
 */
public interface BaseModel {
}
