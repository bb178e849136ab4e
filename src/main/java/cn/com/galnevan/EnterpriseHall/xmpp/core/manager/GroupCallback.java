package cn.com.galnevan.EnterpriseHall.xmpp.core.manager;

/**
 * Told when a group operation has finished.
 */
public interface GroupCallback {
    void onSuccess();
}
