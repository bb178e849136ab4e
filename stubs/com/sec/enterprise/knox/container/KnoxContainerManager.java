// Stand-in for Samsung Knox's KnoxContainerManager (vendor SDK). Containers need an activated
// Knox licence, which the licence stand-in never grants, so creating one fails and there is none
// to remove.
package com.sec.enterprise.knox.container;

public class KnoxContainerManager {

	/** Knox's error code when the caller holds no licence for the call. */
	public static final int ERROR_NO_LICENSE = -1014;
	/** Knox's error code for a container id that does not exist. */
	public static final int ERROR_INVALID_CONTAINER_ID = -1011;

	private final int containerId;

	public KnoxContainerManager(int containerId) {
		this.containerId = containerId;
	}

	/** Returns a request id, or a negative error code. */
	public static int createContainer(String type) {
		return ERROR_NO_LICENSE;
	}

	/** Returns 0 when removed, or a negative error code. */
	public static int removeContainer(int containerId) {
		return ERROR_INVALID_CONTAINER_ID;
	}

	/** Uninstalls the calling app from the personal side; refused without a container. */
	public static boolean doSelfUninstall() {
		return false;
	}

	public RCPPolicy getRCPPolicy() {
		return new RCPPolicy(containerId);
	}
}
