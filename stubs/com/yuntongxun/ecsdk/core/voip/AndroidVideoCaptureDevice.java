/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): a camera the SDK can capture video from, kept in a cache file. */
package com.yuntongxun.ecsdk.core.voip;

import java.io.Serializable;

public class AndroidVideoCaptureDevice implements Serializable {
    private static final long serialVersionUID = 1L;
    public String deviceName;
    public int index;
}
