package cn.com.galnevan.EnterpriseHall.knox;

/**
 * Results of the Knox container calls, as ContainerStatusReceiver gets them.
 */
public interface KnoxStateHolder {

	/** A container was created (id >= 0) or an error code (< 0). */
	void onSelfUninstallResult(int containerId, int result);

	void onKnoxContainerFailed(String message);
}
