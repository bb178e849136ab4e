// Stand-in for Samsung Knox's EnterpriseKnoxManager (vendor device-management SDK): hands out the
// container managers; no Knox platform exists here.
package com.sec.enterprise.knox;

import android.content.Context;

import com.sec.enterprise.knox.container.KnoxContainerManager;

public class EnterpriseKnoxManager {

	private static final EnterpriseKnoxManager INSTANCE = new EnterpriseKnoxManager();

	public static EnterpriseKnoxManager getInstance() {
		return INSTANCE;
	}

	public KnoxContainerManager getKnoxContainerManager(Context context, int containerId) {
		return new KnoxContainerManager(containerId);
	}
}
