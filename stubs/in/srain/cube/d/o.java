/*
 * Stand-in for the obfuscated name in.srain.cube.d.o of cube-sdk's in.srain.cube.request.RequestHandler:
 * c = processOriginData (on the worker thread), e = onRequestFinish, a = onRequestFail (on the main thread).
 */
package in.srain.cube.d;

public interface o<T> {

    /** RequestHandler.processOriginData */
    Object c(j data);

    /** RequestFinishHandler.onRequestFinish */
    void e(T data);

    /** RequestHandler.onRequestFail */
    void a(f error);
}
