// Stand-in for Samsung Knox's RCPPolicy (vendor SDK): the data-sharing policy of one container.
package com.sec.enterprise.knox.container;

public class RCPPolicy {

	private final int containerId;
	private boolean moveAppsAllowed;

	RCPPolicy(int containerId) {
		this.containerId = containerId;
	}

	public boolean allowMoveAppsToContainer(boolean allow) {
		moveAppsAllowed = allow;
		return containerId >= 0;
	}
}
