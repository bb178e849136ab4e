/*
 * Receives connection messages from the security SDK. It logs each one, tagged with whether this
 * is a certificate (key) login or a password login. Status changes are saved to preferences as
 * KeyHasLogin or PswdHasLogin, and the same KeyHasLogin flag is read later by
 * KeyLoginManager.secLogout. Selected info messages and successful connections are turned into
 * broadcast intents that carry the isCertLogin flag.
 */
package cn.com.galnevan.ydpt.home.secure.listener;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.galnevan.utils.CLog;

import net.meldatec.sdk.callback.ISecConnMessage;

import galnevan.ydpt.base.frame.utils.PreferUtil;

/**
 * Security Connect Callback.
 */
public class SecConnectionCallback implements ISecConnMessage {
	public static final String TAG = SecConnectionCallback.class.getSimpleName();

	private boolean isCertLogin;
	private Context context;

	public SecConnectionCallback(Context context, boolean isCertLogin){
		this.context = context;
		this.isCertLogin = isCertLogin;
	}

	/**
	 * login type generate
	 */
	public String generateLoginType(){
		// The returned prefix is fixed by the constructor flag and is prepended to every log line.
		if (isCertLogin){//acess key login
			return "【加密机登录】 ";
		}else{//password login
			return "【口令登录】 ";
		}
	}

	//SDK设置的API接口
	@Override
	public void displaySecConnInfo(String s){
		CLog.d(TAG, generateLoginType()+"安全连接信息："+s);

		// broadcast error messages from Security platform such as "账号已在别处登录"/"登录已失效"
		if(!TextUtils.isEmpty(s)){
			Intent intent = null;
			// Matching is by substring. The login-expired phrase is checked first, so a message
			// containing both phrases sends only the login_unavailable broadcast. Any other text
			// sends no broadcast at all.
			if(s.contains("登录已失效")){
				intent = new Intent("cn.com.galnevan.sec.connection.login_unavailable");
			}else if(s.contains("账号已在别处登录")){
				intent = new Intent("cn.com.galnevan.sec.connection.multiLogin");
			}

			if(intent != null){
				// The original message goes out as errorMsg so that receivers can show it
				// unchanged.
				intent.putExtra("isCertLogin", isCertLogin);
				intent.putExtra("errorMsg", s);

				context.sendBroadcast(intent);
			}
		}
	}
	@Override
	public void displaySecConnErr(String s){
		CLog.d(TAG, generateLoginType()+"连接错误信息："+s);
	}
	@Override
	public void displaySecConnNotify(String s){
		CLog.d(TAG, generateLoginType()+"连接通知信息："+s);
	}

	@Override
	public void displaySecConnStatus(Boolean s){
		CLog.d(TAG, generateLoginType()+"连接状态切换信息："+s);
		// store login status
		if(isCertLogin){
			// Which flag is written depends only on the constructor's isCertLogin value.
			PreferUtil.putBoolean("KeyHasLogin", s);
		}else{
			PreferUtil.putBoolean("PswdHasLogin", s);
		}

		// Only a true status is broadcast. A false status updates the stored flag but notifies no
		// one.
		if(s){
			Intent intent = new Intent("cn.com.galnevan.sec.connection.login_success");
			intent.putExtra("isCertLogin", isCertLogin);
			context.sendBroadcast(intent);
		}
	}

	@Override
	public void cancleConnNotify(){
		CLog.i(TAG, generateLoginType()+"取消通知提醒连接信息");
	}
}
