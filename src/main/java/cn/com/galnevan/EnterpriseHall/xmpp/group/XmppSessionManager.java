package cn.com.galnevan.EnterpriseHall.xmpp.group;

import android.content.Context;
import android.content.Intent;

import cn.com.galnevan.EnterpriseHall.xmpp.service.XXService;

/**
 * Ends the chat session of the signed-in user: the XMPP service is stopped.
 */
public class XmppSessionManager {

	private static XmppSessionManager instance;

	private final Context context;

	private XmppSessionManager(Context context) {
		this.context = appContext(context);
	}

	public static synchronized XmppSessionManager getInstance(Context context) {
		if (instance == null || instance.context != appContext(context)) {
			instance = new XmppSessionManager(context);
		}
		return instance;
	}

	public void onDestroy() {
		context.stopService(new Intent(context, XXService.class));
	}

	private static Context appContext(Context context) {
		return context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}
}
