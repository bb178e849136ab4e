/*
 * Shares text, images, music, video and web pages through the WeChat SDK. init must run first: it
 * creates and registers the IWXAPI on the single shared instance, and until then every share
 * method logs an error and returns. Each share method wraps its content object in a
 * WXMediaMessage, adds a 100x100 PNG thumbnail when a bitmap is given, and sends a
 * SendMessageToWX.Req with the scene chosen by setScene. isWeChatAppInstalled asks the SDK first
 * and falls back to scanning installed packages.
 */
package com.yuntongxun.plugin.common.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * 微信第三方分享工具类
 */
public class WXShareUtils{

	private static final String TAG = LogUtil.getLogUtilsTag(WXShareUtils.class);
	private static WXShareUtils instance;
	
	private IWXAPI mWXApi;
	
	/**
	 * Defaults to a one-to-one chat. setScene accepts the SDK's scene constants, such as
	 * WXSceneTimeline for moments, and the value applies to every later share.
	 */
	private int scene = SendMessageToWX.Req.WXSceneSession;
	
	
	/** 设置分享到朋友圈还是微信会话 */
	public void setScene(int scene) {
		this.scene = scene;
	}
	
	private WXShareUtils(){};
	
	/**
	 * Stores the registered API on the shared instance. Calling it again replaces the API with one
	 * built for the new app id.
	 */
	public static void init(Context context,String appId){
		if (instance == null) {
			instance = getInstance();
		}
		instance.mWXApi = WXAPIFactory.createWXAPI(context, appId, true);
		instance.mWXApi.registerApp(appId);
	}
	
	public static WXShareUtils getInstance() {
		if (instance == null) {
			instance = new WXShareUtils();
		}
		return instance;
	}
	
	/***
	 * 分享一段文字到微信
	 * @param content 文字内容
	 */
	public  void shareText(String content){
		if(mWXApi == null) {
			LogUtil.e(TAG, "微信分享错误，请核对微信WX_APP_ID.");
			return;
		}
		WXTextObject textObj = new WXTextObject();
		textObj.text = content;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;

		msg.description = content;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction label is fixed for each kind of share, so every text share sends the
		// same label.
		req.transaction = String.valueOf("text");
		req.message = msg;
		req.scene = scene;

		mWXApi.sendReq(req);
	}
	
	/**
	 * 分享一张图片到微信界面
	 * @param bitmap 图片bitmap
	 */
	public void shareImage(Bitmap bitmap){
		if(mWXApi == null) {
			LogUtil.e(TAG, "微信分享错误，请核对微信WX_APP_ID.");
			return;
		}
		WXImageObject imageObject = new WXImageObject(bitmap);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imageObject;

		// The thumbnail is scaled from the source before the source is recycled, so the caller's
		// bitmap cannot be drawn after this call. bmpToByteArray then recycles thumbBmp as well.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
		bitmap.recycle();
		msg.thumbData = bmpToByteArray(thumbBmp);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf("image");
		req.message = msg;
		req.scene = scene;

		mWXApi.sendReq(req);
	}
	
	/**
	 * 分享一个音频节目地址到微信界面
	 * @param musicUrl 音频地址
	 * @param title  分享主题
	 * @param content 分享描述
	 * @param thumbImage 分享缩略图
	 */
	public void shareMusic(String musicUrl,String title,String content,Bitmap thumbImage){
		if(mWXApi == null) {
			LogUtil.e(TAG, "微信分享错误，请核对微信WX_APP_ID.");
			return;
		}
		WXMusicObject music = new WXMusicObject();
		music.musicUrl = musicUrl;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = music;
		msg.title = title;
		msg.description = content;
		// bmpToByteArray recycles thumbImage and returns null for a null or already recycled
		// bitmap, in which case the message goes out without a thumbnail.
		msg.thumbData = bmpToByteArray(thumbImage);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf("music");
		req.message = msg;
		req.scene = scene;

		mWXApi.sendReq(req);
	}
	
	/**
	 * 分享一个视频到微信界面
	 * @param videoUrl 视频地址
	 * @param title  分享主题
	 * @param content 分享描述
	 * @param thumbImage 分享缩略图
	 */
	public void shareVideo(String videoUrl,String title,String content,Bitmap thumbImage){
		if(mWXApi == null) {
			LogUtil.e(TAG, "微信分享错误，请核对微信WX_APP_ID.");
			return;
		}
		WXVideoObject video = new WXVideoObject();
		video.videoUrl = videoUrl;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = video;
		msg.title = title;
		msg.description = content;
		msg.thumbData = bmpToByteArray(thumbImage);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf("video");
		req.message = msg;
		req.scene = scene;

		mWXApi.sendReq(req);
	}
	
	/**
	 * 分享一个网站地址到微信界面
	 * @param webpageUrl 网站地址
	 * @param title  分享主题
	 * @param content 分享描述
	 * @param thumbImage 分享缩略图
	 */
	public void shareWebPage(String webpageUrl,String title,String content,Bitmap thumbImage){
		if(mWXApi == null) {
            LogUtil.e(TAG, "微信分享错误，请核对微信WX_APP_ID.");
            return;
        }
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webpageUrl;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;
		msg.title = title;
		msg.description = content;
		msg.thumbData = bmpToByteArray(thumbImage);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf("webpage");
		req.message = msg;
		req.scene = scene;

		mWXApi.sendReq(req);
	}
	
	/**
	 * Returns a 100x100 PNG of the bitmap, or null when the bitmap is null or recycled or
	 * compression fails. The input is recycled as a side effect, so each bitmap can be passed in
	 * only once.
	 */
	private byte[] bmpToByteArray(Bitmap bitmap){
		if(bitmap == null || bitmap.isRecycled() == true){
			return null;
		}
		byte[] retByte = null;
		try {
			ByteArrayOutputStream baos = null;
			baos = new ByteArrayOutputStream();

			Bitmap.createScaledBitmap(bitmap, 100, 100, true).compress(Bitmap.CompressFormat.PNG, 100, baos);
			bitmap.recycle();

	 		retByte = baos.toByteArray();

	 		baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return retByte;
	}

	/**
	 * 检测是否安装微信
	 * @param context
	 * @return true：安装微信 false：微信未安装
	 */
	public boolean isWeChatAppInstalled(Context context){
		// Uses the registered API when init has run, and otherwise a temporary API built with a
		// fixed id string.
		IWXAPI api = mWXApi != null ? mWXApi : WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");

		// If the SDK reports WeChat missing or its API unsupported, the installed packages are
		// scanned for com.tencent.mm ignoring case, so an installed WeChat still returns true even
		// when the SDK check failed.
		if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
			return true;
		} else {
			// 检查系统是否安装了微信
			List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
			boolean isWeiXinInstalled = false;
			if (pinfo != null) {
				for (int i = 0; i < pinfo.size(); i++) {
					String packageName = pinfo.get(i).packageName;
					if (packageName.equalsIgnoreCase("com.tencent.mm")) {
						isWeiXinInstalled = true;
						break;
					}
				}
			}
			if (isWeiXinInstalled) {
				return true;
			}
		}
		return false;
	}
}
