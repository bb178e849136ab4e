/*
 * Stand-in for the obfuscated name in.srain.cube.d.a_2 of cube-sdk's in.srain.cube.request.IRequest
 * (the handle of a sent request); it wraps the served request so that the caller can cancel it.
 */
package in.srain.cube.d;

import in.srain.cube.request.IRequest;

public class a_2<T> {

    private final IRequest<?> request;

    public a_2(IRequest<?> request) {
        this.request = request;
    }

    public IRequest<?> getRequest() {
        return request;
    }

    /** IRequest.cancelRequest */
    public void cancel() {
        request.cancelRequest();
    }
}
