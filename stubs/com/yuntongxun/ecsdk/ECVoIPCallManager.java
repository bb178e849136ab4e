/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): the call kinds a call record names (calls themselves are not made here). */
package com.yuntongxun.ecsdk;

public class ECVoIPCallManager {
    public enum CallType { VOICE, VIDEO, DIRECT }
}
