package cn.com.galnevan.EnterpriseHall.knox;

import android.content.Context;

/**
 * Text for Knox's and the licence service's error codes.
 */
public class KnoxErrors {

	public static String getErrorMessage(int code, Context context) {
		switch (code) {
		case 201:
			return "Knox许可证无效";
		case -1011:
			return "Knox容器不存在";
		case -1014:
			return "未激活Knox许可证";
		default:
			return "Knox操作失败（错误码：" + code + "）";
		}
	}
}
