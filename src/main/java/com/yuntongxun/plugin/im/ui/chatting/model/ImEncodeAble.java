/*
 * Declares hooks its doc comments describe as encrypting content before sending, decrypting
 * received messages before local storage, encoding and decoding files, and handling group notices
 * and conversation opening. Extending the group manager's quit and delete listeners makes each
 * implementation receive those callbacks too.
 */
package com.yuntongxun.plugin.im.ui.chatting.model;

import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;

/**
 * 通用消息加解密扩展实现接口
 *
 */
public interface ImEncodeAble extends ECGroupManager.OnQuitGroupListener, ECGroupManager.OnDeleteGroupListener {
	/**
	 * 发送消息前对内容加密
	 */
	public String refactECMessageBeforeSend(RXMessage ecMessage);
	/**
	 * 接收端对接收的消息解密后再插入本地数据库
	 */
	public void refactECMessageBeforeInsertDB(RXMessage ecMessage, String from);

	/**
	 * 文件加解密处理
	 */
	public boolean encodeFile(RXMessage message);
	public boolean decodeFile(RXMessage message);
	/**
	 * This overload works on paths instead of a message, taking an input, an output and a new
	 * extension, and returns a boolean result.
	 */
	public boolean decodeFile(String input,String output,String newExt);
	public boolean deleteEncodeFile(RXMessage message);

	public void decodeTxtMsg(RXMessage ecMessage);
	public void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage msg);

	/**
	 * 打开此会话前回调
	 * @param session 会话地址
	 */
	public void beforestartConversation(String session);

}
