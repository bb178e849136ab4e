/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): the kind of device an account is signed in on. */
package com.yuntongxun.ecsdk;

public enum ECDeviceType {
    UN_KNOW, ANDROID_PHONE, IPHONE, IPAD, ANDROID_PAD, PC, WEB, MAC
}
