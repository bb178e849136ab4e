package cn.com.galnevan.EnterpriseHall.knox;

/**
 * Results of the Knox licence activations, as LicenseReceiver gets them.
 */
public interface LicenseCallback {

	/** Result of the Knox licence; 0 is success. */
	void onEnterpriseLicenseResult(int ret);

	/** Result of the enterprise (EDM) licence; 0 is success. */
	void onKnoxContainerCreated(int ret);

	void onLicenseStatusChanged(String intent, String actionType);
}
