package cn.com.galnevan.EnterpriseHall.knox;

/**
 * Results of the Knox container calls, as ContainerStatusReceiver gets them.
 */
public interface KnoxStateHolder {

	/** 1 when the container is to be turned on, -1 off. */
	void onKnoxActionResult(int action);

	/** A container was created (id >= 0) or an error code (< 0). */
	void onSelfUninstallResult(int containerId, int result);

	void onKnoxContainerFailed(String message);
}
