package cn.com.galnevan.EnterpriseHall.mqtt;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;

public final class NotificationReceiver extends BroadcastReceiver {

    public DevicePolicyManager devicePolicyManager;
    private KeyguardManager keyguardManager;
    private PowerManager.WakeLock wakeLock;
    private static final String LOGTAG = NotificationReceiver.class
            .getSimpleName();
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	
        String action = intent.getAction();
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        if ("cn.com.galnevan.EnterpriseHall.SHOW_NOTIFICATION".equals(action)) {
        	
            String commandId = intent.getStringExtra("COMMAND_ID");
            String commandType = intent.getStringExtra("COMMAND_TYPE");
            
            String notificationTitle = intent.getStringExtra("NOTIFICATION_TITLE");
            String notificationMessage = intent.getStringExtra("NOTIFICATION_MESSAGE");
            String notificationParams = intent.getStringExtra("NOTIFICATION_PARAMS");
            String notificationType = intent.getStringExtra("NOTIFICATION_TYPE");
            String customData = intent.getStringExtra("CUSTOM_DATA");

            in.srain.cube.util.CLog.d(LOGTAG, "NotificationReceiver.onReceive()======>>\taction = " + action + ", commandType = " + commandType);

            if ("Notification".equalsIgnoreCase(commandType) 
            	|| "AddFriend".equalsIgnoreCase(commandType)
            	|| "ChatNotify".equalsIgnoreCase(commandType)
            	|| "GroupChatNotify".equalsIgnoreCase(commandType)
            	|| "AppNotification".equalsIgnoreCase(commandType) || "InstallApplication".equalsIgnoreCase(commandType)) {
            	
            	MqttConnector.getInstance(context).showNotification(commandId, commandType, customData, notificationTitle, notificationMessage, notificationParams, notificationType);
            	
            } else if ("DeviceLock".equalsIgnoreCase(commandType)) {
            	
            	lockDeviceWithPassword(TextUtils.isEmpty(notificationMessage) ? "88888888"
                        : notificationMessage);
            	
            }else if("EraseDevice".equalsIgnoreCase(commandType)) {
            	
                devicePolicyManager.wipeData(0);
                
            } else if ("ClearPasscode".equalsIgnoreCase(commandType)) {
            	
                if (keyguardManager.inKeyguardRestrictedInputMode()) {
                    clearPasscode(context);
                }
            }
        }
    }

	private void clearPasscode(Context parentContext) {
    	
        //Acquire a WakeLock that turns the screen on while the passcode is cleared
        PowerManager pm = (PowerManager) parentContext.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, LOGTAG);
        wakeLock.acquire();

        //This line unlocks the device by clearing the passcode
        devicePolicyManager.resetPassword("", 0);

        //Release the WakeLock
        wakeLock.release();
    }

    private void lockDeviceWithPassword(String pass) {
    	
        devicePolicyManager.resetPassword(pass, 0);
        devicePolicyManager.lockNow();
    }    
}
