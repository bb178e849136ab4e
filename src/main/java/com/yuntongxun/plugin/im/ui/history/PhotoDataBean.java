/*
 * Pairs a message with a row type, either a media cell or a date title, as the data for grid
 * adapters.
 */
package com.yuntongxun.plugin.im.ui.history;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;

public class PhotoDataBean {

    public static final int TYPE_PHOTO = 0;//图片
    public static final int TYPE_TITLE = 1;//时间标题

    public RXMessage rxMessage;
    public int type = TYPE_PHOTO;

    public PhotoDataBean(RXMessage rxMessage,int type){
        this.rxMessage = rxMessage;
        this.type = type;
    }
}
