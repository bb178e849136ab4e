/*
 * Stores string keys in a private SharedPreferences file named by the caller, DES-encrypted with
 * this device's id as the key string, and decrypts them on read. Each save clears the file first,
 * so only the most recently saved tag survives.
 */
package net.meldatec.SM4SDK.tools;

import android.content.Context;
import android.content.SharedPreferences;

import net.meldatec.SM4SDK.crypto.des.DESUtil;

/**
 * <br>Title:密钥保存工具类</br>
 */
public class SoftKeyTools {
	SharedPreferences sp;
	SharedPreferences.Editor keyName;		//密钥
	Context context;						//密钥保存的上下文
	private String deviceId;				//本机设备唯一识别码

	public SoftKeyTools(Context context, String keyName1) {
		this.context = context;
		sp = context.getSharedPreferences(keyName1, Context.MODE_PRIVATE);
		deviceId = DeviceTools.getDeviceId(context);
		keyName = sp.edit();
	}

	// 保存密钥
	public void saveKey(String tag, String skey) {
		keyName = sp.edit();
		String ss1 = new DESUtil( deviceId).encryptStr(skey);//用设备识别码加密密钥
        // commit applies clear before the puts of the same editor, so the new value is kept.
        keyName.clear();
		keyName.putString(tag, ss1);
		keyName.commit();
	}

	// 读取密钥信息
	public String getKey(String tag) {
        // Returns null when the tag was never saved or was cleared.
        String skey = sp.getString(tag, null);
        if (skey != null) {  //之前存在key值
			skey = new DESUtil( deviceId).decryptStr(skey);
		}
		// 获取key
		return skey;
	}

	// 删除密钥信息
	public void delKey() {
        keyName = sp.edit();
        keyName.clear();
        keyName.commit();
	}
}
