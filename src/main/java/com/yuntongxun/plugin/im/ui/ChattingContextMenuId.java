/*
 * Distinct integer ids, 1 through 7, for the entries of the chat message context menu, from copy
 * to more.
 */
package com.yuntongxun.plugin.im.ui;

public class ChattingContextMenuId {

    public final static int MENU_ID_COPY = 1;

    public final static int MENU_ID_TRANSMIT = 2;

    public final static int MENU_ID_RESEND = 3;

    public final static int MENU_ID_COLLECT = 4;

    public final static int MENU_ID_REVOKE = 5;

    public final static int MENU_ID_DELETE = 6;

    public final static int MENU_ID_MORE = 7;
}
