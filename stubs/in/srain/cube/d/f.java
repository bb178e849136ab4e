/*
 * Stand-in for the obfuscated name in.srain.cube.d.f of cube-sdk's in.srain.cube.request.FailData
 * (why a request failed); it wraps the served FailData.
 */
package in.srain.cube.d;

import in.srain.cube.request.FailData;

public class f {

    private final FailData data;

    public f(FailData data) {
        this.data = data;
    }

    public FailData getFailData() {
        return data;
    }

    /** FailData.getErrorType */
    public int getErrorType() {
        return data == null ? FailData.ERROR_UNKNOWN : data.getErrorType();
    }

    @Override
    public String toString() {
        return "FailData type " + getErrorType();
    }
}
