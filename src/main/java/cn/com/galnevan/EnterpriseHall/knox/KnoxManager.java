package cn.com.galnevan.EnterpriseHall.knox;

/**
 * Holds the screen that waits for Knox licence and container results.
 */
public class KnoxManager {

	private static final KnoxManager INSTANCE = new KnoxManager();

	private LicenseCallback licenseCallback;
	private KnoxStateHolder stateHolder;

	public static KnoxManager getInstance() {
		return INSTANCE;
	}

	public LicenseCallback getLicenseCallback() {
		return licenseCallback;
	}

	public void setLicenseCallback(LicenseCallback licenseCallback) {
		this.licenseCallback = licenseCallback;
	}

	public KnoxStateHolder getKnoxStateHolder() {
		return stateHolder;
	}

	public void setStateHolder(KnoxStateHolder stateHolder) {
		this.stateHolder = stateHolder;
	}
}
